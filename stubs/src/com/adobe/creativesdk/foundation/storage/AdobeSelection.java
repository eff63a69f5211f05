// Stand-in for the Adobe Creative SDK: what the asset browser returns.
package com.adobe.creativesdk.foundation.storage;

public class AdobeSelection {
}
