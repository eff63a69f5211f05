// Stand-in for the Adobe Creative SDK: the signed-in user.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthUserProfile {
	private final String displayName;
	private final String email;

	public AdobeAuthUserProfile(String displayName, String email) {
		this.displayName = displayName;
		this.email = email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}
}
