// Stand-in for the Behance SDK: thrown when the image to publish cannot be read.
package com.behance.sdk.exception;

public class BehanceSDKInvalidImageException extends Exception {
	public BehanceSDKInvalidImageException(String message) {
		super(message);
	}
}
