// Stand-in for the Adobe Creative SDK: which file types the browser offers.
package com.adobe.creativesdk.foundation.storage;

import java.util.EnumSet;

public class AdobeAssetMIMETypeFilter {
	public final EnumSet<AdobeAssetMimeTypes> types;
	public final AdobeAssetMIMETypeFilterType filterType;

	private AdobeAssetMIMETypeFilter(EnumSet<AdobeAssetMimeTypes> types, AdobeAssetMIMETypeFilterType filterType) {
		this.types = types;
		this.filterType = filterType;
	}

	public static AdobeAssetMIMETypeFilter createFromMimeTypes(EnumSet<AdobeAssetMimeTypes> types, AdobeAssetMIMETypeFilterType filterType) {
		return new AdobeAssetMIMETypeFilter(types, filterType);
	}
}
