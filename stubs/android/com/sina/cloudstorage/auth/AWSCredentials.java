// Stand-in for the Sina cloud storage SDK's AWSCredentials: the access key pair a client signs with.
package com.sina.cloudstorage.auth;

public interface AWSCredentials {
}
