// Stand-in for socialauth-android (a sign-in service that is not rebuilt): the sign-in callback.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
