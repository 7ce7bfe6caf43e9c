// Stand-in for the Sina cloud storage SDK's BasicAWSCredentials: an access key and secret key.
package com.sina.cloudstorage.auth;

public class BasicAWSCredentials implements AWSCredentials {
	private final String accessKey;
	private final String secretKey;

	public BasicAWSCredentials(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}
}
