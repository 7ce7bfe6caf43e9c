/*
 * Holds a custom permission name as a string constant for use in code.
 */
package com.torbenor.hsh;

public final class Manifest {
    public static final class permission {
        public static final String hsh="getui.permission.GetuiService.com.torbenor.hsh";
    }
}
