/*
 * Shows search results as swipeable tab pages: a ViewPager backed by a TabsPagerAdapter, with a
 * PagerSlidingTabStrip bound to it. onCreate creates the adapter before calling handleIntent,
 * because handleIntent passes the query to the adapter and sets the toolbar title. onNewIntent
 * runs handleIntent again for each later search. Several views are published through static fields
 * so other code can reach them, and onDestroy clears each one only if it still belongs to this
 * instance.
 */
package com.jalrorix.search;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalrorix.adapters.TabsPagerAdapter;
import com.jalrorix.socialmatic_mob.R;

public class SearchResultActivity extends ActionBarActivity {
		
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	public static PagerSlidingTabStrip tabs;
	private String titleSection;
	
	public static TextView offer_badge;
	public static TextView event_badge;
	public static TextView photo_badge;
	public static TextView person_badge;
	public static RelativeLayout progressMainBar;	
	private Toolbar my_toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);		 
	     setContentView(R.layout.activity_search_result);
	     
	     viewPager = (ViewPager) findViewById(R.id.pager);
	     // Keeps up to three pages on each side of the current one alive, so moving between nearby
	     // tabs does not rebuild their pages.
	     viewPager.setOffscreenPageLimit(3);
	     tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	     progressMainBar = (RelativeLayout) findViewById(R.id.progressBarMain);
	     mAdapter = new TabsPagerAdapter(getSupportFragmentManager(),getLayoutInflater());	     	     	    
				
		handleIntent(getIntent());
		
		// A failure while binding the adapter or the tab strip is printed and swallowed, so the
		// screen stays open without tabs instead of crashing.
		try {
			viewPager.setAdapter(mAdapter);
			tabs.setViewPager(viewPager);
		} catch (Throwable t) {
			t.printStackTrace();
		}		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean res = false;
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				finish();
				// Called right after finish so the closing screen leaves with no animation.
				overridePendingTransition(0, 0);
				res = true;
				break;
				
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}

		return res;
	}
	
	@Override		
	protected void onNewIntent(final Intent intent) {		
	    // Replaces the stored intent so that later getIntent calls return this search, not the one
	    // that first launched the screen.
	    setIntent(intent);
        handleIntent(intent);                
	}
	
	private void handleIntent(Intent intent) {	
		// The toolbar is looked up and installed again on every call, so actionBar is set on both
		// the create path and the new-intent path.
		my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
    	setSupportActionBar(my_toolbar);    		    	
    	if(my_toolbar != null) {
    		    			
    		 my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
	     }
    	actionBar = getSupportActionBar();	
    	titleSection = getResources().getString(R.string.search_result_for_str);
    	// Both branches do the same work. htmlEncode escapes the query so only the added <b> tag
    	// is read as markup; for example "a&b" becomes "a&amp;b". String.valueOf turns a missing
    	// query into the text "null" in the title.
    	if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
	         String query = intent.getStringExtra(SearchManager.QUERY);
	         actionBar.setTitle(Html.fromHtml(titleSection+" <b>"+TextUtils.htmlEncode(String.valueOf(query))+"</b>"));		         
	         mAdapter.setQuery(query);		         
        } else {
	    	String query = intent.getStringExtra(SearchManager.QUERY);
	        actionBar.setTitle(Html.fromHtml(titleSection+" <b>"+TextUtils.htmlEncode(String.valueOf(query))+"</b>"));		         
	        mAdapter.setQuery(query);        
        }			 	        	       	       	            
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);		
	}
	
	@Override
	protected void onDestroy() {
		// Comparing each view's context with this keeps a newer instance's views from being
		// cleared when an older instance is destroyed after the newer one has replaced the static
		// fields.
		if (isOwnView(tabs)) tabs = null;
		if (isOwnView(offer_badge)) offer_badge = null;
		if (isOwnView(event_badge)) event_badge = null;
		if (isOwnView(photo_badge)) photo_badge = null;
		if (isOwnView(person_badge)) person_badge = null;
		if (isOwnView(progressMainBar)) progressMainBar = null;
		super.onDestroy();
	}
	
	private boolean isOwnView(View v) {
		return v != null && v.getContext() == this;
	}
}
