/*
 * Activity that shows one news item. The title and body arrive as string extras: the title goes to
 * the toolbar and the body to a TextView. The toolbar's back arrow and the device back button both
 * go through BackFunction, which finishes the activity.
 */
package com.jalrorix.socialmatic_mob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

public class ServiceNews extends ActionBarActivity  {
    /**
     * Intent extra keys a caller sets when launching this activity; a missing extra reads back as
     * null.
     */
    public static final String TITLE_SERVICE_KEY    = "TITLE_SERVICE_KEY";
    public static final String CONTENT_SERVICE_KEY  = "CONTENT_SERVICE_KEY";
    private ActionBar actionBar;
    private Toolbar my_toolbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_news);
        Intent i = getIntent();

        String title = i.getStringExtra(ServiceNews.TITLE_SERVICE_KEY);
        String content = i.getStringExtra(ServiceNews.CONTENT_SERVICE_KEY);
        TextView content_tv = (TextView) findViewById(R.id.content_news);



        my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);
        // The title is set only when the layout has a toolbar, and setSupportActionBar runs first
        // so getSupportActionBar is non-null here.
        if(my_toolbar != null){
            my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
            getSupportActionBar().setTitle(title);
        }
        actionBar = getSupportActionBar();

        content_tv.setText(content);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // android.R.id.home is the id the toolbar's navigation icon reports, so taps on the
            // back arrow end up here.
            case android.R.id.home:
            {
                BackFunction();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public void BackFunction() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        BackFunction();
    }
}
