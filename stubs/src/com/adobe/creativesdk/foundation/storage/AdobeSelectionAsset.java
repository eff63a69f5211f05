// Stand-in for the Adobe Creative SDK: a chosen storage file.
package com.adobe.creativesdk.foundation.storage;

public class AdobeSelectionAsset extends AdobeSelection {
	private final AdobeAsset item;

	public AdobeSelectionAsset(AdobeAsset item) {
		this.item = item;
	}

	public AdobeAsset getSelectedItem() {
		return item;
	}
}
