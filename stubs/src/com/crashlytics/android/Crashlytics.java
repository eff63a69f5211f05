// Stand-in for Crashlytics (a crash-report service that is not rebuilt): keys are kept in memory.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {
	private static final Map<String, String> keys = new HashMap<String, String>();

	public static void setString(String key, String value) {
		keys.put(key, value);
	}
}
