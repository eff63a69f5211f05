// Stand-in for Google Cloud Messaging (a push service that is not rebuilt): register hands out a
// registration id of its own and reports it to the app's GCMIntentService, as the service would.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("INVALID_SENDER");
		}
		String id = "local-" + UUID.randomUUID();
		GCMRegistrar.registered(context, id);
		return id;
	}
}
