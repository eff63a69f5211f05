/*
 * Supplies a view pager with four search-result pages (photos, people, offers, events) and a
 * custom tab view for each one. The constructor inflates the four tab views once and hands their
 * badge text views to static fields of SearchResultActivity. setQuery must be called before the
 * pager asks getItem for a page, because getItem URL-encodes the stored query and gives it to the
 * new fragment as its "query" argument.
 */
package com.jalrorix.adapters;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalrorix.search.EventTabFragment;
import com.jalrorix.search.OfferTabFragment;
import com.jalrorix.search.PersonTabFragment;
import com.jalrorix.search.PhotoTabFragment;
import com.jalrorix.search.SearchResultActivity;
import com.jalrorix.socialmatic_mob.R;

/**
 *         Class: TabsPagerAdapter
 *         Description: fragment adapter of tabs
 *         Methods:
 *         getItem(int fragment)    load fragment
 *         getCount()
 *         getPageView(int)         manage tab
 *
 */
public class TabsPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider{

    /**
     * Tab views indexed by page position 0 to 3. The array length is also the page count returned
     * by getCount.
     */
    private View TITLES[];
    /**
     * Set through setQuery. getItem both reads this field and overwrites it with the encoded form.
     */
    private String query;
    private ActionBar actionBar;

    @Override public Fragment getItem(int i) {

        Bundle extras = new Bundle();
        String searchKey=query;
        // Uri.encode turns every percent sign into %25. Unless the whole query is a single "%",
        // those are turned back into "%". For example, "50% off" encodes to "50%25%20off" and is
        // passed on as "50%%20off".
        query=Uri.encode(query);
        if(!searchKey.equals("%"))
        {
            query=query.replace("%25","%");
        }

        extras.putString("query",query);
        Fragment f=null;
        // Positions 0 to 3 give the photo, person, offer and event fragments, each with the same
        // arguments. Any other position returns null.
        switch(i){

            case 0:
                f = new PhotoTabFragment();
                f.setArguments(extras);
                break;
            case 1:

                    f = new PersonTabFragment();
                    f.setArguments(extras);

                break;
            case 2:

                    f = new OfferTabFragment();
                    f.setArguments(extras);

                break;
            case 3:

                    f = new EventTabFragment();
                    f.setArguments(extras);

                break;

             default:
                 break;
        }

        return f;

    }

    public TabsPagerAdapter(FragmentManager fm, LayoutInflater layoutInflater) {
        super(fm);
        actionBar=actionBar;
        // Fixed at four entries, matching the four cases in getItem.
        TITLES=new View[4];
        TITLES[0]= layoutInflater.inflate(R.layout.layout_tab_search1, null);
        TITLES[1]= layoutInflater.inflate(R.layout.layout_tab_search2, null);
        TITLES[2]= layoutInflater.inflate(R.layout.layout_tab_search3, null);
        TITLES[3]= layoutInflater.inflate(R.layout.layout_tab_search4, null);

        for(int i=0;i<TITLES.length;i++)
        {
            TITLES[i].setTag("SearchResultActivity");
        }

        // Each badge is looked up inside its own tab layout and published through a static field.
        // SearchResultActivity can then reach the badges without holding the adapter.
        SearchResultActivity.photo_badge=(TextView) TITLES[0].findViewById(R.id.photo_badge);
        SearchResultActivity.person_badge=(TextView) TITLES[1].findViewById(R.id.person_badge);
        SearchResultActivity.offer_badge=(TextView) TITLES[2].findViewById(R.id.offer_badge);
        SearchResultActivity.event_badge=(TextView) TITLES[3].findViewById(R.id.event_badge);
    }

    public void setQuery(String query) {

        this.query=query;
    }

    @Override
    public int getCount() {

        return TITLES.length;
    }

    @Override
    public View getPageView(int position) {
        return TITLES[position];
    }
}
