// Stand-in for the Adobe Creative SDK.
package com.adobe.creativesdk.foundation.storage;

public enum AdobeAssetMimeTypes { MIMETYPE_JPEG, MIMETYPE_PNG }
