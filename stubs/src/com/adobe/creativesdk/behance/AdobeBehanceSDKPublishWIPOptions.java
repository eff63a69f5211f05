// Stand-in for the Behance publish workflow of the Adobe Creative SDK.
package com.adobe.creativesdk.behance;

import java.io.File;

public class AdobeBehanceSDKPublishWIPOptions {
	final File image;

	public AdobeBehanceSDKPublishWIPOptions(File image) {
		this.image = image;
	}
}
