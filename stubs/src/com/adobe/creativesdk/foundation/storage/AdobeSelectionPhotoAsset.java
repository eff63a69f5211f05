// Stand-in for the Adobe Creative SDK: a chosen library photo.
package com.adobe.creativesdk.foundation.storage;

public class AdobeSelectionPhotoAsset extends AdobeSelection {
	private final AdobePhotoAsset item;

	public AdobeSelectionPhotoAsset(AdobePhotoAsset item) {
		this.item = item;
	}

	public AdobePhotoAsset getSelectedItem() {
		return item;
	}
}
