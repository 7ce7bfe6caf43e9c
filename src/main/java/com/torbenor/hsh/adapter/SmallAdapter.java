/*
 * An empty class with no members or behaviour.
 */
package com.torbenor.hsh.adapter;

public class SmallAdapter {
}
