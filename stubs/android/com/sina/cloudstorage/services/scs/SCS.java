// Stand-in for the Sina cloud storage SDK's SCS client interface (the app only constructs a client).
package com.sina.cloudstorage.services.scs;

public interface SCS {
}
