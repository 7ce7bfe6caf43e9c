// Stand-in for the Sina cloud storage SDK's SCSClient: a client holding its credentials (the app never calls it).
package com.sina.cloudstorage.services.scs;

import com.sina.cloudstorage.auth.AWSCredentials;

public class SCSClient implements SCS {
	private final AWSCredentials credentials;

	public SCSClient(AWSCredentials credentials) {
		this.credentials = credentials;
	}
}
