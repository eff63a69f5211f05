// Stand-in for the Adobe Creative SDK: a photo-library error.
package com.adobe.creativesdk.foundation.storage;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class AdobePhotoException extends AdobeCSDKException {
	public AdobePhotoException(String message) {
		super(message);
	}
}
