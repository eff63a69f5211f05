/*
 * Handles a back press in one of two ways. When the exit flag is false, it swaps a fresh
 * SMListFragment into R.id.container. Otherwise it shows the close-app dialog from Generics. The
 * flag is static, so every instance shares it, and each constructor call overwrites it. As a
 * result, the most recently built listener decides the behaviour for all of them.
 */
package com.jalrorix.listeners;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.jalrorix.flow.SMListFragment;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;

public class BaseBackPressedListener implements OnBackPressedListener {
    private final FragmentActivity activity;
	/**
	 * Static and shared by all instances, so it is not a per-listener setting.
	 */
	static private boolean flag_exit=false;
    public BaseBackPressedListener(final FragmentActivity activity) {
        if (DEBUG) Log.d(TAG, "Costruttore BaseBackPressedListener");
        this.activity = activity;
		flag_exit=false;
    }

    /**
     * exit_flag is unboxed on assignment, so passing null throws NullPointerException.
     */
    public BaseBackPressedListener(final FragmentActivity activity, Boolean exit_flag) {
        this.activity = activity;
		flag_exit=exit_flag;
    }

    @Override
    public void doBack() {
		if (DEBUG) Log.d(TAG, String.valueOf(flag_exit));

		if(!flag_exit) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			// replace removes whatever fragment sits in the container before adding the list.
			fragmentManager.beginTransaction().replace(R.id.container, new SMListFragment()).commit();
		}
		else {
			Generics.CloseAppDialog(activity,activity);
		}
    }

    private static final String TAG = "BaseBackPressedListener";
    private static final boolean DEBUG = true;
}
