// Stand-in for the Adobe Creative SDK: a sign-in error.
package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class AdobeAuthException extends AdobeCSDKException {
	public AdobeAuthException(String message) {
		super(message);
	}
}
