// Stand-in for the Adobe Creative SDK: the size a rendition is asked for.
package com.adobe.creativesdk.foundation.storage;

public class AdobeAssetImageDimensions {
	public final float width;
	public final float height;

	public AdobeAssetImageDimensions(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
