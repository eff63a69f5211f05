// Stand-in for the Adobe Creative SDK's asset browser, which is not rebuilt: popupFileBrowser
// starts a picker request for a result, and the result carries what a test's call chose.
package com.adobe.creativesdk.foundation.storage;

import android.app.Activity;
import android.content.Intent;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.util.ArrayList;

public class AdobeUXAssetBrowser {
	public static final String ACTION = "com.adobe.creativesdk.foundation.ASSET_BROWSER";
	private static final AdobeUXAssetBrowser shared = new AdobeUXAssetBrowser();
	private final ArrayList<AdobeSelection> chosen = new ArrayList<AdobeSelection>();

	public static AdobeUXAssetBrowser getSharedInstance() {
		return shared;
	}

	public void popupFileBrowser(Activity activity, int requestCode, AdobeUXAssetBrowserConfiguration configuration) throws AdobeCSDKException {
		if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
			throw new AdobeCSDKException("not signed in");
		}
		activity.startActivityForResult(new Intent(ACTION), requestCode);
	}

	/** For tests: what the user picks in the browser. */
	public void choose(AdobeSelection selection) {
		chosen.clear();
		chosen.add(selection);
	}

	public static class ResultProvider {
		private final ArrayList<AdobeSelection> selection;

		public ResultProvider(Intent data) {
			selection = new ArrayList<AdobeSelection>(shared.chosen);
		}

		public ArrayList<AdobeSelection> getSelectionAssetArray() {
			return selection;
		}
	}
}
