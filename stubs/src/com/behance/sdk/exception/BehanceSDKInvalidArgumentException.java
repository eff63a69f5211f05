// Stand-in for the Behance SDK: thrown when a publish request is malformed.
package com.behance.sdk.exception;

public class BehanceSDKInvalidArgumentException extends Exception {
	public BehanceSDKInvalidArgumentException(String message) {
		super(message);
	}
}
