// Stand-in for the Behance publish workflow of the Adobe Creative SDK (a service that is not
// rebuilt): it checks the sign-in and the image, then starts the publish screen's intent.
package com.adobe.creativesdk.behance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.behance.sdk.exception.BehanceSDKInvalidArgumentException;
import com.behance.sdk.exception.BehanceSDKInvalidImageException;
import com.behance.sdk.exception.BehanceSDKUserNotAuthenticatedException;
import com.behance.sdk.exception.BehanceSDKUserNotEntitledException;

public class AdobeUXBehanceWorkflow {
	public static final String ACTION = "com.adobe.creativesdk.behance.PUBLISH_WIP";

	public static void launchPublishWIP(AdobeBehanceSDKPublishWIPOptions options, Context context)
			throws BehanceSDKInvalidArgumentException, BehanceSDKInvalidImageException,
			BehanceSDKUserNotEntitledException, BehanceSDKUserNotAuthenticatedException {
		if (options == null || context == null) {
			throw new BehanceSDKInvalidArgumentException("options and context are required");
		}
		if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
			throw new BehanceSDKUserNotAuthenticatedException("not signed in");
		}
		if (options.image == null || !options.image.isFile()) {
			throw new BehanceSDKInvalidImageException("no image");
		}
		Intent intent = new Intent(ACTION, Uri.fromFile(options.image));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
