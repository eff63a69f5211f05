// Stand-in for the Adobe Creative SDK.
package com.adobe.creativesdk.foundation.storage;

public class AdobeUXAssetBrowserConfiguration {
	public AdobeAssetMIMETypeFilter mimeTypeFilter;
}
