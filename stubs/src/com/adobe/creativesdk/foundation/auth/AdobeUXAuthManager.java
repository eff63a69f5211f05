// Stand-in for the Adobe Creative SDK's sign-in service, which is not rebuilt: it answers
// signed-out until a test's own call to signIn; login() only records the request.
package com.adobe.creativesdk.foundation.auth;

public class AdobeUXAuthManager {
	private static final AdobeUXAuthManager shared = new AdobeUXAuthManager();
	private AdobeUXAuthManager() {
	}
	private AdobeAuthUserProfile profile;
	private AdobeAuthSessionLauncher lastLogin;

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
		lastLogin = launcher;
	}

	public AdobeAuthSessionLauncher getLastLogin() {
		return lastLogin;
	}

	public void logout() {
		profile = null;
	}

	/** For tests: the sign-in the real service would complete. */
	public void signIn(String displayName, String email) {
		profile = new AdobeAuthUserProfile(displayName, email);
	}
}
