// Stand-in for the Adobe Creative SDK: the base of its errors.
package com.adobe.creativesdk.foundation.internal.utils;

public class AdobeCSDKException extends Exception {
	public AdobeCSDKException(String message) {
		super(message);
	}
}
