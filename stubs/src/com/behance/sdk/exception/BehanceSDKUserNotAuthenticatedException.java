// Stand-in for the Behance SDK: thrown when nobody is signed in to Creative Cloud.
package com.behance.sdk.exception;

public class BehanceSDKUserNotAuthenticatedException extends Exception {
	public BehanceSDKUserNotAuthenticatedException(String message) {
		super(message);
	}
}
