// Stand-in for Fabric (a crash and sign-in service that is not rebuilt): it keeps the kits.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
	private static Fabric singleton;
	private final List<Kit> kits;

	private Fabric(List<Kit> kits) {
		this.kits = kits;
	}

	public static Fabric with(Context context, Kit... kits) {
		singleton = new Fabric(Arrays.asList(kits));
		return singleton;
	}
}
