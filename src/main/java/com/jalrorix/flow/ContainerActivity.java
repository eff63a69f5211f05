/*
 * Hosts the main screen: onCreate inflates the container layout and stores "index" and "top" as
 * "0" through User's encrypted store, and each navigation-drawer selection swaps a new
 * SMListFragment into the container view. Back presses go to a listener that other code can
 * register with setOnBackPressedListener, or else to Generics.CloseAppDialog. The options menu
 * always wires the search item to the SearchManager, and it adds the container menu only when
 * navigation_drawer is null or its drawer is closed. The static contx and activity fields point at
 * the latest instance, and onDestroy clears them only while they still point at this one.
 */
package com.jalrorix.flow;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.SearchView;

import com.jalrorix.listeners.OnBackPressedListener;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;

public class ContainerActivity extends ActionBarActivity implements 
      NavigationFragment.NavigationDrawerCallbacks
{
    private static final String TAG = "ContainerActivity";
    private static final String TAG_FRAGMENT = "task_fragment";
    /**
     * Both statics are overwritten by each new instance's constructor, so they refer to the
     * most recently created ContainerActivity until it is destroyed.
     */
    private static Context contx = null;
    private static Activity activity = null;
    public static final int COMMENT_CODE = 100;
    private static final boolean DEBUG = true;
         
    /**
     * When non-null, onBackPressed calls this listener's doBack instead of showing the close
     * dialog.
     */
    protected OnBackPressedListener onBackPressedListener = null;
    private ActionBar actionBar;
    private SearchView searchview;

    /**
     * The statics are set here, before onCreate, so contx already refers to this instance when
     * onCreate passes it to User.
     */
    public ContainerActivity() {
        contx = this;
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, so the activity keeps running with
        // whatever setup it reached.
        try {
            if (DEBUG) Log.d(TAG, "onCreate ");
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_container);
            
            // This runs on every onCreate, so both stored values start again from "0" each time an
            // instance is created.
            User.SetDataWithKeyAndEncrypt(contx, "index", "0");
            User.SetDataWithKeyAndEncrypt(contx, "top", "0");
            
        } catch (Exception e) {
            Log.e(TAG, "Errore nel onCreate (" + e.toString() + ")");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DEBUG) Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The identity checks stop an older instance that is destroyed late from clearing
        // references that a newer instance has set.
        if (contx == this) contx = null;
        if (activity == this) activity = null;
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) 
            onBackPressedListener.doBack();
        else {
            Generics.CloseAppDialog(contx, this);
        }
    }

    private NavigationFragment navigation_drawer;
    private CharSequence titolo = "";
    private FragmentManager fragmentManager = null;  

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (DEBUG)
            Log.d(TAG, "onNavigationDrawerItemSelected");
        try {
            getSharedPreferences("ContainerActivity", MODE_PRIVATE);
            fragmentManager = getSupportFragmentManager();
            
            // replace drops whatever fragment the container holds, and every selection builds a
            // new SMListFragment whatever the position is; commit applies the change
            // asynchronously.
            fragmentManager
            .beginTransaction()
            .replace(R.id.container,
                    new SMListFragment())
            .commit();

        } catch (Exception e) {
            Log.e(TAG, "Errore nel onNavigationDrawerItemSelected (" + e.toString() + ")");
        }
    }

    public void onSectionAttached(int number) {
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ris = false;
        try {
            
            getMenuInflater().inflate(R.menu.options_menu_search, menu);
            
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // If the action view is not an android.widget.SearchView, the cast throws, the catch
            // logs it, and the method returns false.
            searchview = (SearchView) searchItem.getActionView();
            SearchManager searchManager = (SearchManager) 
                    getSystemService(Context.SEARCH_SERVICE); 
            searchview.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
             
            FrameLayout frame_layout = (FrameLayout)findViewById(R.id.container);
            frame_layout.isEnabled();
            
            if (DEBUG) Log.d(TAG, "onCreateOptionsMenu");
            // In both branches the search item inflated above stays in the menu; only the
            // container menu depends on the drawer state.
            if (navigation_drawer == null || !navigation_drawer.isDrawerOpen()) {
                // Only show items in the action bar relevant to this
                // screen
                // if the drawer is not showing. Otherwise, let the drawer
                // decide what to show in the action bar.
                getMenuInflater().inflate(R.menu.container, menu);
                ris = true;
            } else
            {
                frame_layout.setEnabled(false);
                ris = super.onCreateOptionsMenu(menu);
            }
        } catch (Exception e) {
            Log.e(TAG, "Errore nel onCreateOptionsMenu (" + e.toString() + ")");
        }
        // Android hides the menu when this is false, which is what happens after an exception.
        return ris;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ris = false;
        try {
            // The settings item is consumed without any action; every other item goes to the
            // superclass.
            if (item.getItemId() == R.id.action_settings)
              ris = true;
            else
            ris = super.onOptionsItemSelected(item);
        } catch (Exception e) {
            Log.e(TAG, "Errore nel onOptionsItemSelected (" + e.toString() + ")");
        }
        return ris;
    }

    /**
     * Passing null restores the default close-app dialog on back.
     */
    public void setOnBackPressedListener(OnBackPressedListener backPressedListener) {
        this.onBackPressedListener = backPressedListener;
    }
}
