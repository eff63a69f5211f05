// Stand-in for the Adobe Creative SDK: what a sign-in request is started from.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;

public class AdobeAuthSessionLauncher {
	final Activity activity;
	final int requestCode;

	AdobeAuthSessionLauncher(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public static class Builder {
		private Activity activity;
		private int requestCode;

		public Builder withActivity(Activity activity) {
			this.activity = activity;
			return this;
		}

		public Builder withRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public AdobeAuthSessionLauncher build() {
			return new AdobeAuthSessionLauncher(activity, requestCode);
		}
	}
}
