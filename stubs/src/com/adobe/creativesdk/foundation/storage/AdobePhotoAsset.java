// Stand-in for the Adobe Creative SDK: a photo of the cloud photo library.
package com.adobe.creativesdk.foundation.storage;

public class AdobePhotoAsset extends AdobeAsset {
	public AdobePhotoAsset(String name, byte[] data) {
		super(name, data);
	}

	public byte[] getData() {
		return data;
	}
}
