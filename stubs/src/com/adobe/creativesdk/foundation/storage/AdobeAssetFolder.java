// Stand-in for the Adobe Creative SDK: a cloud folder kept in memory.
package com.adobe.creativesdk.foundation.storage;

import java.util.ArrayList;
import java.util.List;

public class AdobeAssetFolder extends AdobeAsset {
	private static final AdobeAssetFolder root = new AdobeAssetFolder();
	public final List<AdobeAssetFile> files = new ArrayList<AdobeAssetFile>();

	private AdobeAssetFolder() {
		super("/", null);
	}

	public static AdobeAssetFolder getRoot() {
		return root;
	}
}
