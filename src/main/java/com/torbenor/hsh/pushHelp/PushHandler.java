/*
 * One action run for a received push; ADHandler opens the launch screen.
 */
package com.torbenor.hsh.pushHelp;

public interface PushHandler {
	public void handle();
}
