// Stand-in for the Adobe Creative SDK.
package com.adobe.creativesdk.foundation.storage;

public enum AdobeAssetMIMETypeFilterType { ADOBE_ASSET_MIMETYPE_FILTERTYPE_INCLUSION, ADOBE_ASSET_MIMETYPE_FILTERTYPE_EXCLUSION }
