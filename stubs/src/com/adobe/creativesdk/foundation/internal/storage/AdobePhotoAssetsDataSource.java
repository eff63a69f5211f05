// Stand-in for the Adobe Creative SDK: hands back the bytes of a library photo.
package com.adobe.creativesdk.foundation.internal.storage;

import com.adobe.creativesdk.foundation.storage.AdobePhotoAsset;
import com.adobe.creativesdk.foundation.storage.AdobePhotoException;
import com.adobe.creativesdk.foundation.storage.IAdobeGenericRequestCallback;

public class AdobePhotoAssetsDataSource {
	public static void getRenditionForAsset(AdobePhotoAsset asset, IAdobeGenericRequestCallback<byte[], AdobePhotoException> callback) {
		if (asset.getData() == null) {
			callback.onError(new AdobePhotoException("no data"));
		} else {
			callback.onCompletion(asset.getData());
		}
	}
}
