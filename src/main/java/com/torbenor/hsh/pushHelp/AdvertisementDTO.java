/*
 * Holds the push type that Gson reads from an advertisement payload; it is 0 by default.
 */
package com.torbenor.hsh.pushHelp;

public class AdvertisementDTO {
	private int pushType = 0;
	public int getPushType() {
		return pushType;
	}
	public void setPushType(int pushType) {
		this.pushType = pushType;
	}
}
