// Stand-in for the Adobe Creative SDK (a sign-in and cloud service that is not rebuilt here).
package com.adobe.creativesdk.foundation;

import android.content.Context;

public class AdobeCSDKFoundation {
	public static void initializeCSDKFoundation(Context context) {
	}
}
