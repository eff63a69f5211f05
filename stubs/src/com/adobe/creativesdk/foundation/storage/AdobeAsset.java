// Stand-in for the Adobe Creative SDK: an item of the cloud storage.
package com.adobe.creativesdk.foundation.storage;

public class AdobeAsset {
	final String name;
	final byte[] data;

	public AdobeAsset(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
