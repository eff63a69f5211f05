// Stand-in for the Adobe Creative SDK.
package com.adobe.creativesdk.foundation.storage;

public enum AdobeAssetFileRenditionType { ADOBE_ASSET_FILE_RENDITION_TYPE_JPEG, ADOBE_ASSET_FILE_RENDITION_TYPE_PNG }
