// Stand-in for the Adobe Creative SDK: forwards the activity's life cycle and reports the
// sign-in state to the callback when the screen resumes.
package com.adobe.creativesdk.foundation.auth;

import android.content.Intent;
import android.os.Bundle;

public class AdobeAuthSessionHelper {

	public enum AdobeAuthStatus { AdobeAuthLoggedIn, AdobeAuthLoggedOut }

	public interface IAdobeAuthStatusCallback {
		void call(AdobeAuthStatus status, AdobeAuthException error);
	}

	private final IAdobeAuthStatusCallback callback;

	public AdobeAuthSessionHelper(IAdobeAuthStatusCallback callback) {
		this.callback = callback;
	}

	private void report() {
		callback.call(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()
				? AdobeAuthStatus.AdobeAuthLoggedIn : AdobeAuthStatus.AdobeAuthLoggedOut, null);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
		report();
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		report();
	}
}
