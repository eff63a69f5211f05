// Stand-in for the Aviary photo editor SDK: the credentials the application hands it.
package com.aviary.android.feather.sdk;

public interface IAviaryClientCredentials {
	String getBillingKey();

	String getClientID();

	String getClientSecret();
}
