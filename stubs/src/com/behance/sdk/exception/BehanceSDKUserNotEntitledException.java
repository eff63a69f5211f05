// Stand-in for the Behance SDK: thrown when the account may not publish.
package com.behance.sdk.exception;

public class BehanceSDKUserNotEntitledException extends Exception {
	public BehanceSDKUserNotEntitledException(String message) {
		super(message);
	}
}
