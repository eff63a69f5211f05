// Stand-in for the Adobe Creative SDK's sign-in service, which is not rebuilt: it answers
// signed-out until a test's own call to signIn; login() starts the sign-in screen's intent for a
// result, as the SDK does, and nothing answers it but a test.
package com.adobe.creativesdk.foundation.auth;

import android.content.Intent;

public class AdobeUXAuthManager {
	public static final String ACTION_LOGIN = "com.adobe.creativesdk.foundation.auth.LOGIN";
	private static final AdobeUXAuthManager shared = new AdobeUXAuthManager();
	private AdobeAuthUserProfile profile;

	private AdobeUXAuthManager() {
	}

	public static AdobeUXAuthManager getSharedAuthManager() {
		return shared;
	}

	public boolean isAuthenticated() {
		return profile != null;
	}

	public AdobeAuthUserProfile getUserProfile() {
		return profile;
	}

	public void login(AdobeAuthSessionLauncher launcher) {
		launcher.activity.startActivityForResult(new Intent(ACTION_LOGIN), launcher.requestCode);
	}

	public void logout() {
		profile = null;
	}

	/** For tests: the sign-in the real service would complete. */
	public void signIn(String displayName, String email) {
		profile = new AdobeAuthUserProfile(displayName, email);
	}
}
