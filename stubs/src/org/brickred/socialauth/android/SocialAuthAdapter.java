// Stand-in for socialauth-android (a sign-in service that is not rebuilt): it keeps the providers
// the app adds and their icons.
package org.brickred.socialauth.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocialAuthAdapter {

	public enum Provider { FACEBOOK, TWITTER, LINKEDIN, GOOGLE }

	protected final DialogListener listener;
	protected final Map<Provider, Integer> providers = new LinkedHashMap<Provider, Integer>();

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void addProvider(Provider provider, int logo) {
		providers.put(provider, logo);
	}
}
