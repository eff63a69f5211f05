/*
 * Supplies the main screen's pager with six pages and a custom header view for each tab. The
 * constructor inflates the six tab views once and keeps them in TABS; PagerSlidingTabStrip asks
 * getPageView for a header by position, while the pager asks getItem for a page fragment and
 * getCount for how many positions exist. The constructor also hands views inside the tabs to
 * static fields of MainActivity, so those fields point at the views of whichever adapter was built
 * last.
 */
package com.jalrorix.adapters;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalrorix.event.EventsListFragment;
import com.jalrorix.flow.SMListFragment;
import com.jalrorix.follow.FollowListFragment;
import com.jalrorix.messages.ConversationsListFragment;
import com.jalrorix.offers.OffersListFragment;
import com.jalrorix.photonotification.PhotoNotificationFragment;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

public class MainTabPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.ViewTabProvider  {
	private View[] TABS;
    private Activity activity;
    private Context contx;
    private ActionBar actionBar;

	public MainTabPagerAdapter(FragmentManager fm, Context contx, Activity activity, LayoutInflater li) {
        super(fm);
        this.actionBar = actionBar;
        this.activity=activity;
        this.contx=contx;
        // The array length is what getCount returns, so the strip and getItem only see positions 0
        // to 5. Adding a tab means growing this array, inflating its layout and adding a matching
        // case in getItem, all together.
        TABS = new View[6];
        TABS[0] = (View) li.inflate(R.layout.layout_tab_message1, null);
        TABS[1] = (View) li.inflate(R.layout.layout_tab_message2, null);
        TABS[2] = (View) li.inflate(R.layout.layout_tab_message3, null);
        TABS[3] = (View) li.inflate(R.layout.layout_tab_message4, null);
        TABS[4] = (View) li.inflate(R.layout.layout_tab_message5, null);
        TABS[5] = (View) li.inflate(R.layout.layout_tab_message6, null);
        for (int i=0; i<6;i++){
        	// Every tab view gets the same tag, so code reading the tag cannot tell the tabs apart
        	// by it.
        	TABS[i].setTag("MainActivity");
        }
        
        //inizializzazione degli item relativi al SMList
        MainActivity.imagebutton_smlist_scroll=(ImageButton) TABS[0].findViewById(R.id.image_scroll);
        // This id comes from another library's R class, so the lookup only finds a view if the
        // first tab's layout uses that shared id.
        MainActivity.imagebutton_smlist=(ImageButton) TABS[0].findViewById(com.behance.sdk.R.id.image);
		// Only tabs 1, 2 and 5 carry a badge view; tabs 3 and 4 expose nothing to MainActivity.
		MainActivity.follow_notify_badge=(TextView) TABS[1].findViewById(R.id.follow_notify_badge);
		MainActivity.message_notify_badge=(TextView) TABS[2].findViewById(R.id.message_notify_badge);
		MainActivity.photo_notify_badge=(TextView) TABS[5].findViewById(R.id.photo_notify_badge);
    }

    @Override
    public View getPageView(int position) {
        // Returns the same inflated view on every call; a position outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return TABS[position];
    }

    @Override
    public Fragment getItem(int index) {

        Fragment f = null;
        // The case order must match the tab layouts in TABS. Each call builds a new fragment,
        // because FragmentStatePagerAdapter asks for one only when it holds none for that
        // position.
        switch (index) {
        case 0:
            f = new SMListFragment();
            break;
        case 1:
            f = new FollowListFragment();
            break;
        case 2:
            f = new ConversationsListFragment();
            break;  
        case 3:
            f = new OffersListFragment();
            break;
        case 4:
            f = new EventsListFragment();
            break;
        case 5:
        	  // Photo notification view
            f = new PhotoNotificationFragment();
            break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return TABS.length;
    }
}
