/*
 * Shows the photos of one event in a paged grid, with the event id and title taken from the
 * starting Intent. Each page is requested from the web service with limit and offset.
 * OnWSRequestComplete stores the page in photoArr, and CreatePhotoListView appends it to items,
 * which FileAdapter renders. The grid's scroll listener drives the paging. It is removed while a
 * request is in flight and put back only when a non-empty page arrives, so an empty page ends
 * paging. Tapping a cell opens PhotoDetailActivity for that photo's id.
 */
package com.jalrorix.event;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.PhotoEventAlbum;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.WebServiceUtilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventPhotoGallery extends ActionBarActivity implements WebService.WebServiceCallbackInterface,
AbsListView.OnScrollListener {

    /**
     * Backing list for FileAdapter, only ever appended to, so a grid position is also an index
     * here; fileListener relies on that.
     */
    private ArrayList<ItemPhotoAlbum> items = new ArrayList<ItemPhotoAlbum>();
    private String eventID;
    private ActionBar actionBar;
    private GridView gridView;
    private Toolbar my_toolbar;

    /**
     * Holds only the most recent page from the service; CreatePhotoListView reads entries 0..dim-1
     * from it.
     */
    private PhotoEventAlbum[] photoArr;
    private FileAdapter adapter; // The main adapter that fills the grid
    private TextView noItemsTextView;
    /**
     * Page size sent to the service; offset advances by the number of photos actually received, so
     * after two full pages of 32 the next request asks for offset=64.
     */
    private int limit = 32;
    private int offset = 0;
    private int colonne = 4;
    private ProgressBar pb;
    private RelativeLayout progressBarSMLocale;

    public class ItemPhotoAlbum {
        public final String absolutePath;
        public final String photoTitle;
        public final String urlOriginal;
        public final String  photo_id;
        public final String  orientation;

        public ItemPhotoAlbum(String absolutePath, String photoTitle, String urlOriginal, String PhotoId, String orientation) {
            super();
            this.absolutePath = absolutePath;
            this.photoTitle = photoTitle;
            this.urlOriginal = urlOriginal;
            this.photo_id=PhotoId;
            this.orientation=orientation;
        }

    }
    /**
     * Cached child views of one grid cell, stored as the cell's tag so a recycled cell skips the
     * findViewById calls.
     */
    private static class ViewHolder {
        ImageView img;
        TextView name;
        RelativeLayout container_bg;
        ProgressBar pb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.event_photo_gallery);

        final Intent intent = getIntent();
        eventID = intent.getStringExtra("EVENT_ID_UPLOAD_PHOTO");
        String titolo =  intent.getStringExtra("EVENT_TITLE");

        my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        progressBarSMLocale=(RelativeLayout) findViewById(R.id.progressBarSMLocale);
        // The loading overlay stays up until OnWSRequestComplete hides it after the first response
        // of any status.
        progressBarSMLocale.setVisibility(View.VISIBLE);

        setSupportActionBar(my_toolbar);
        if(my_toolbar!=null){
            my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector); 
            getSupportActionBar().setTitle(titolo);
        }
        actionBar=getSupportActionBar();
        setupViews();
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // No other code calls GetPhotoFromWS, so the first page also comes from this check: with
        // an empty grid 0+0 >= 0 holds on the first scroll callback once the adapter is set.
        if (view.getAdapter() != null) {
            // Load the next page once the end of the grid is reached
            if(firstVisibleItem+visibleItemCount >= totalItemCount && isConnected){
                // Detaching the listener stops repeated requests while the grid stays at its end;
                // OnWSRequestComplete reattaches it only after a non-empty page.
                gridView.setOnScrollListener(null);
                GetPhotoFromWS();

            }   
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
            overridePendingTransition( 0 ,0);
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }


    private class fileListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> paramAdapterView, View view, int paramInt, long paramLong) {
            // The grid has no header cells, so the clicked position indexes items directly.
            ItemPhotoAlbum item = items.get(paramInt);
            Intent i = new Intent(EventPhotoGallery.this,PhotoDetailActivity.class);
            i.putExtra("titolo",item.photoTitle);
            i.putExtra("item_id", item.photo_id);
            i.putExtra("object_type", "album_photo");
            startActivity(i);
            overridePendingTransition( 0 ,0);
        }
    }
    /**
     * dim must not exceed photoArr.length. A throwing entry, such as a null orientation, is
     * skipped. The other entries are still added, and the adapter is notified.
     */
    private void CreatePhotoListView(int dim){	
        try{
            for (int i = 0; i < dim; i++) {
                try{
                    String currUrlThumb = photoArr[i].photo_url_thumb;
                    String currUrlOriginal = photoArr[i].photo_url_full;
                    String PhotoId=photoArr[i].photo_id;

                    // Only the thumbnail URL gets its https scheme rewritten to http, and it is
                    // stored as absolutePath; the full URL is kept as received.
                    items.add(new ItemPhotoAlbum(
                            currUrlThumb.replace("https:", "http:"),
                            photoArr[i].photo_description,
                            currUrlOriginal,
                            PhotoId,
                            photoArr[i].image_orientation.toString()
                    ));
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            // Runs once after the whole page is appended, so the grid refreshes a single time per
            // page.
            adapter.notifyDataSetChanged();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public class FileAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View v, ViewGroup viewGroup) {
            final ItemPhotoAlbum item = items.get(position);
            final ViewHolder holder;
            // A new cell gets its holder here; the shared setTag below attaches it, so both
            // branches leave the tag in place.
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.gridview_item, viewGroup, false);
                holder.img = (ImageView) v.findViewById(R.id.picture);
                holder.name = (TextView) v.findViewById(com.behance.sdk.R.id.text);
                holder.container_bg = (RelativeLayout) v.findViewById(R.id.container_bg);
                holder.pb = (ProgressBar) v.findViewById(R.id.photopicker_progressbar);
            }
            else{
                holder = (ViewHolder) v.getTag();
                // Clears the recycled cell's previous photo so it is not seen while Picasso loads
                // the new one.
                holder.img.setImageResource(android.R.color.transparent);
            }
            String titolo = item.photoTitle;
            String image_url = item.urlOriginal;

            image_url.replace("https:", "http:");

            holder.name.setText(titolo);
            v.setTag(holder);

            // The cell shows the full-size URL, scaled by fit and centerCrop to fill the cell
            // without distortion.
            Picasso.with(EventPhotoGallery.this).load(image_url)
            .fit()
            .centerCrop()
            .noFade()
            .into(holder.img);

            holder.img.setPadding(0, 1, 1, 1);
			
            return v;
        }
    }
    private void setupViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        // The scroll listener is set here once; afterwards onScroll and OnWSRequestComplete take
        // it off and put it back.
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(new fileListener());

        adapter = new FileAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        gridView.setNumColumns(colonne);
        noItemsTextView = (TextView) findViewById(R.id.noItemsTextView);
        // Re-reads the layout's text as HTML; the cast expects the text set in the layout to be a
        // plain String.
        noItemsTextView.setText(Html.fromHtml((String)noItemsTextView.getText()));
    }

    private void GetPhotoFromWS(){
		
        try{
            String url=getString(R.string.socialmatic_base_url)+getString(R.string.get_event_album_url); 
            // The query carries the current offset, which only OnWSRequestComplete advances.
            WebServiceUtilities.callClassicalGetMethod(this, null,"get_event_album" , this,url,"eventID="+eventID+"&limit="+limit+"&offset="+offset);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after super.onBackPressed, and the transition is set to none so the
        // screen closes without animation.
        this.finish();
        overridePendingTransition( 0 ,0);
    }
    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        try{
            // A 404 status is treated as an album with no photos; the scroll listener is not
            // reattached, so paging stops.
            if(status==404){
                noItemsTextView.setVisibility(View.VISIBLE);
            }
            else{
                photoArr= res.eventAlbum;

                int dimReceivedNow= photoArr.length;
                // A zero-length page leaves the listener detached, so no further pages are
                // requested.
                if(dimReceivedNow>0){
                    CreatePhotoListView(dimReceivedNow);
                    offset+=dimReceivedNow;
                    gridView.setOnScrollListener(this);
                    noItemsTextView.setVisibility(View.GONE);
                }
                else{
                    gridView.setOnScrollListener(null);
                }

            }
            progressBarSMLocale.setVisibility(View.GONE);
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
            String action, String action_id) {

    }

}
