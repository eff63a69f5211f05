// Stand-in for the Adobe Creative SDK: a storage error.
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class AdobeAssetException extends AdobeCSDKException {
	public AdobeAssetException(String message) {
		super(message);
	}
}
