/*
 * Shows the device's photos in a grid and lets the user pick one, either from that grid or from a
 * cloud asset browser, then passes the chosen image to CropperActivity. init reads the launch
 * extras and calls moveToScreen, which builds the home screen. On that screen setupViews wires the
 * grid and FileAdapter, and initLoader starts PhotoGalleryAsyncLoader, whose result onLoadFinished
 * copies into both mPhotoListItem and the adapter. The asset-browser button sets the state and
 * logs in; the auth status callback then calls moveToScreen, which opens the browser. The picked
 * asset comes back through onActivityResult, is downloaded as a JPEG into DCIM/temp, and that file
 * is handed to the cropper. mCurrentState drives both moveToScreen and onBackPressed.
 */
package com.jalrorix.gallery;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.storage.AdobePhotoAssetsDataSource;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.storage.AdobeAsset;
import com.adobe.creativesdk.foundation.storage.AdobeAssetException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFileRenditionType;
import com.adobe.creativesdk.foundation.storage.AdobeAssetImageDimensions;
import com.adobe.creativesdk.foundation.storage.AdobeAssetMIMETypeFilter;
import com.adobe.creativesdk.foundation.storage.AdobeAssetMIMETypeFilterType;
import com.adobe.creativesdk.foundation.storage.AdobeAssetMimeTypes;
import com.adobe.creativesdk.foundation.storage.AdobePhotoAsset;
import com.adobe.creativesdk.foundation.storage.AdobePhotoException;
import com.adobe.creativesdk.foundation.storage.AdobeSelection;
import com.adobe.creativesdk.foundation.storage.AdobeSelectionAsset;
import com.adobe.creativesdk.foundation.storage.AdobeSelectionPhotoAsset;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowser;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowserConfiguration;
import com.adobe.creativesdk.foundation.storage.IAdobeGenericRequestCallback;
import com.jalrorix.cropper.CropperActivity;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.socialmatic_mob.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Implements the loader callbacks so the activity itself receives the photo list from the loader
 * started with id 0 in gotoHomeScreen.
 */
public class SocialmaticLocaleGallery extends ActionBarActivity implements LoaderManager.LoaderCallbacks<List<PhotoItem>> {

    /**
     * Request code given to the login launcher; its result reaches the auth helper through
     * onActivityResult and is not matched anywhere else here.
     */
    private static final int DEFAULT_LOGIN_ACTIVITY_REQUEST_CODE = 202;

    /**
     * Request code for the asset browser popup; onActivityResult matches it to handle either a
     * selection or a cancellation.
     */
    private static final int ASSET_REQUEST_CODE = 200;

    /**
     * Screen states stored in mCurrentState. moveToScreen acts only on HOME and ASSET_BROWSER, and
     * onBackPressed steps back from the two grid states.
     */
    private static final int STATE_HOME = 0;
    private static final int STATE_ASSET_BROWSER = 1;
    private static final int STATE_ASSET_GRIDVIEW = 2;
    private static final int STATE_ASSET_GRIDVIEW_IMAGE_DETAIL = 3;

    private ImageButton adobeButton;
    /**
     * Last tapped thumbnail: onItemClick dims it to alpha 180 out of 255, and onResume restores it
     * to 255 when the user returns from the cropper.
     */
    private ImageView imgView;
    private FileAdapter adapter;
    private String eventID = null;

    /**
     * Drawable name prefix; gotoHomeScreen appends "_" plus the locale string to find a localized
     * button background.
     */
    private final String selector = "button_adobe_creative_cloud";
    private Graphics graph;
    private GridView gridView;
    private Activity activity = null;
    /**
     * Grid column count: 4 in portrait and 8 in landscape, set by init and onConfigurationChanged.
     */
    private int colonne = 4;
    /**
     * These keys are read from the incoming intent and reused as extra names on the intent sent to
     * the cropper.
     */
    private final String TYPE_TO_CROP = "TYPE_TO_CROP";
    private final String CAN_AVIARY = "CanAviary";
    private final String PATH = "PATH";
    private final String ACTIVITY = "ACTIVITY";
    private final String TITOLO = "TITOLO";
    private Typeface lucidaRegular;
    private RelativeLayout progressBarSMLocale;
    private RelativeLayout boxSearchSmGallery;
    private RelativeLayout progressBar;
    /**
     * Mirrors the adapter's list, filled in the same order by onLoadFinished.
     */
    protected ArrayList<PhotoItem> mPhotoListItem;
    /**
     * Defaults to "Camera" and is replaced when the launching intent carries a PATH extra.
     */
    private String path_camera = "Camera";
    private String titolo = "";
    /**
     * Becomes true when a CAN_AVIARY extra is present, whatever its value, and is forwarded to the
     * cropper as "ok".
     */
    private boolean canAviary = false;
    private String typeCrop = "";
    /**
     * When this equals "RegisterActivity", grid taps start the cropper for a result so the chosen
     * image can be relayed back to the caller.
     */
    private String activityCall = "";
    private Toolbar my_toolbar;
    private int mCurrentState;
    public static final int PHOTOMESSAGE_REQUEST = 99;
    /**
     * Request code for a cropper started from the grid; its result is relayed to this activity's
     * caller.
     */
    private static final int PICK_AVATAR_IMAGE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init builds the home screen and starts the loader before the auth helper exists.
        // _statusCallback is already set as a field initializer.
        init();


        // The helper wraps _statusCallback and is forwarded every lifecycle call below, so login
        // status changes reach the callback.
        _authSessionHelper = new AdobeAuthSessionHelper(_statusCallback);
        _authSessionHelper.onCreate(savedInstanceState);


    }

    @Override
    protected void onStart() {
        super.onStart();
        _authSessionHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks the VM for a garbage collection before resuming; this is only a hint to the
        // runtime.
        System.gc();
        _authSessionHelper.onResume();
        // imgView stays null until the first grid tap, so nothing is restored on the first resume.
        if (imgView != null) {
        	imgView.setAlpha(255);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        _authSessionHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        _authSessionHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _authSessionHelper.onDestroy();
        // Hides the loading overlay if it is still showing; cancelProgressDialog tolerates views
        // that were never set up.
        cancelProgressDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded first so the auth helper sees results for its own login request code.
        _authSessionHelper.onActivityResult(requestCode, resultCode, data);

        System.gc();

        // A successful browse returns to HOME without rebuilding, because the browser was opened
        // over the existing home layout.
        if (requestCode == ASSET_REQUEST_CODE && resultCode == activity.RESULT_OK && data != null) {
            // Get result
            AdobeUXAssetBrowser.ResultProvider assetBrowserResult = new AdobeUXAssetBrowser.ResultProvider(data);
            ArrayList<AdobeSelection> listOfSelectedAssetFiles = assetBrowserResult.getSelectionAssetArray();
            // Only the first entry of the selection list is handled.
            AdobeSelection selectionObj = listOfSelectedAssetFiles.get(0);
            setCurrentState(STATE_HOME);
            // Cloud files go through attachImage and photo assets through attachPhoto; any other
            // selection type is ignored.
            if (selectionObj instanceof AdobeSelectionAsset) {
                attachImage( ((AdobeSelectionAsset)selectionObj).getSelectedItem());
            }
            else if (selectionObj instanceof AdobeSelectionPhotoAsset) {
                attachPhoto(((AdobeSelectionPhotoAsset) selectionObj).getSelectedItem());
            }
        } else if (requestCode == ASSET_REQUEST_CODE && resultCode == activity.RESULT_CANCELED) {
            setCurrentState(STATE_HOME);
            moveToScreen();
        }

        // The cropper returns COORD and an image URI; both are copied into a new result for this
        // activity's caller, and this activity then finishes.
        if(requestCode == PICK_AVATAR_IMAGE && resultCode== RESULT_OK) {

            Intent result = new Intent();
            result.putExtra("COORD", data.getStringExtra("COORD"));
            result.setData(data.getData());

            setResult(activity.RESULT_OK, result);

            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    // *************
    // Back Pressed
    // *************
    @Override
    public void onBackPressed() {
        // Back from the cloud grid rebuilds home, and back from the image detail returns to the
        // cloud grid; any other state leaves the activity with no exit animation.
        switch(mCurrentState) {
            case STATE_ASSET_GRIDVIEW:
                setCurrentState(STATE_HOME);
                gotoHomeScreen();
                break;
            case STATE_ASSET_GRIDVIEW_IMAGE_DETAIL:
                setCurrentState(STATE_ASSET_GRIDVIEW);
                break;
            default:
                super.onBackPressed();
                finish();
                activity.overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar navigation icon behaves like the back button, so it follows the same
            // state rules.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-setting the adapter after changing setNumColumns redraws the cells for the new column
        // count. The platform only calls this method when the activity handles configuration
        // changes itself.
        gridView = (GridView) findViewById(R.id.gridview);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            colonne = 8;
        } else {
            colonne = 4;
        }
        gridView.setNumColumns(colonne);
        gridView.setAdapter(adapter);
    }

    // ***************
    // Private Methods
    // ***************
    private void init() {
        activity = this;
        // Sets the starting column count; portrait keeps the default 4.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            colonne = 8;
        }
        AdobeUXAuthManager.getSharedAuthManager();
        titolo = this.getResources().getString(R.string.local_gallery);

    	graph = new Graphics(activity);

        lucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras != null) {
            // Each extra is optional; a missing one leaves its field at its default.
            if (i.hasExtra("EVENT_ID_UPLOAD_PHOTO")) {
                eventID = i.getStringExtra("EVENT_ID_UPLOAD_PHOTO");
            }

            String tmpPATH = i.getStringExtra(PATH);
            if (tmpPATH != null) {
                path_camera = tmpPATH;
            }

            // Any non-null value enables the flag, including an empty string.
            String tmp_aviary = i.getStringExtra(CAN_AVIARY);
            if (tmp_aviary != null) {
                canAviary = true;
            }

            String tmpActivityCall = i.getStringExtra(ACTIVITY);
            // typeCrop is read only when ACTIVITY is present; otherwise it stays "".
            if (tmpActivityCall != null) {
                activityCall = i.getStringExtra(ACTIVITY);
                typeCrop = i.getStringExtra(TYPE_TO_CROP);
            }
        }

        // Starting in HOME makes moveToScreen inflate the grid layout and start the photo loader.
        setCurrentState(STATE_HOME);
        moveToScreen();
    }

    private void attachImage(AdobeAsset asset) {

        // Assets that are not AdobeAssetFile instances are ignored.
        if (asset instanceof AdobeAssetFile) {
            AdobeAssetFile aFile = (AdobeAssetFile) asset;
            // Requests a JPEG rendition with dimensions 900 by 600. Only onCompletion acts; on
            // error or cancellation nothing happens and the user stays on the current screen.
            aFile.getRenditionWithType(AdobeAssetFileRenditionType.ADOBE_ASSET_FILE_RENDITION_TYPE_JPEG, new AdobeAssetImageDimensions(900,600), new IAdobeGenericRequestCallback<byte[], AdobeAssetException>() {
                @Override
                public void onCompletion(byte[] data) {
                    InputStream inData = new ByteArrayInputStream(data);
                    Bitmap image = BitmapFactory.decodeStream(inData);
                    // The name is the current time in milliseconds, e.g. 12345.jpg, so successive
                    // picks get distinct files unless two land in the same millisecond.
                    String fileName = System.currentTimeMillis() + ".jpg";

                    saveBitmap("temp/",fileName,image);
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File fileToCrop = new File(path, "temp/" + fileName);

                    Intent i = new Intent(activity, CropperActivity.class);
                    i.putExtra("ImageURI", "file://" + fileToCrop.getPath());
                    i.putExtra("titolo", titolo);
                    i.putExtra(ACTIVITY, activityCall);
                    i.putExtra(TYPE_TO_CROP, typeCrop);
                    if (eventID != null) {
                        i.putExtra("EVENT_ID_UPLOAD_PHOTO", eventID);
                    }

                    if (canAviary)
                        i.putExtra(CAN_AVIARY,"ok");

                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                @Override
                public void onError(AdobeAssetException exception) {
                }

                @Override
                public void onCancellation() {
                }

                @Override
                public void onProgress(double value) {
                }
            });

        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to DCIM/folderName+fileName. Failures are only
     * printed, so the caller goes on to open the cropper even when no file was written.
     */
    private void saveBitmap(String folderName,String fileName, Bitmap bmp) {

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(path, folderName + fileName);
        FileOutputStream fout = null;
        try {
            // Creates DCIM/temp the first time; mkdirs returns false when the folder already
            // exists, and that result is ignored.
            file.getParentFile().mkdirs();
            fout = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally so the stream is released even when compress or flush
            // throws.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same flow as attachImage, but downloads a photo asset through the photo data
     * source, which chooses the rendition size.
     */
    private void attachPhoto(AdobePhotoAsset asset) {
        IAdobeGenericRequestCallback<byte[], AdobePhotoException> downloadCallback = new IAdobeGenericRequestCallback<byte[], AdobePhotoException>() {
            @Override
            public void onCompletion(byte[] data) {
                InputStream inData = new ByteArrayInputStream(data);
                Bitmap image = BitmapFactory.decodeStream(inData);
                String fileName = System.currentTimeMillis() + ".jpg";
                saveBitmap("temp/", fileName, image);
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File fileToCrop = new File(path, "temp/" + fileName);

                Intent i = new Intent(activity, CropperActivity.class);
                i.putExtra("ImageURI", "file://" + fileToCrop.getPath());
                i.putExtra("titolo", titolo);
                i.putExtra(ACTIVITY, activityCall);
                i.putExtra(TYPE_TO_CROP, typeCrop);
                if (eventID != null) {
                    i.putExtra("EVENT_ID_UPLOAD_PHOTO", eventID);
                }

                if (canAviary)
                    i.putExtra(CAN_AVIARY, "ok");

                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public void onError(AdobePhotoException exception) {

            }

            @Override
            public void onCancellation() {

            }

            @Override
            public void onProgress(double value) {

            }
        };

        // Starts the download; everything after it happens inside downloadCallback.
        AdobePhotoAssetsDataSource.getRenditionForAsset(asset, downloadCallback);
    }


    /**
     * Only records the state; screens change when moveToScreen, onBackPressed or the auth callback
     * act on it.
     */
    private void setCurrentState(int state) {

        mCurrentState = state;
    }

    // *********************
    // Properties & Fields
    // *********************
    private AdobeAuthSessionHelper _authSessionHelper = null;

    private void gotoHomeScreen() {
        // setContentView replaces the whole view tree, so setupViews must look up every view again
        // and build a new adapter.
        setContentView(R.layout._fragment_my_gallery);

        my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);

        if(my_toolbar != null) {
            my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
            getSupportActionBar().setTitle(titolo);
        }

        this.setupViews();

        // With id 0 already active, initLoader reuses that loader and redelivers its last data;
        // otherwise onCreateLoader creates a PhotoGalleryAsyncLoader.
        this.getLoaderManager().initLoader(0, null, this);

        // Localized background for the Adobe button, if a drawable exists for the current locale
        String drawable_name = selector + "_" + getResources().getString(R.string.locale);
        // For example, a locale string "it" gives "button_adobe_creative_cloud_it". getIdentifier
        // returns 0 when no such drawable exists, and the layout's default background then stays.
        int id = getResources().getIdentifier(drawable_name, "drawable", getPackageName());

        if (id != 0) {
            Drawable buttonDrawable = getResources().getDrawable(id);
            adobeButton.setBackgroundDrawable(buttonDrawable);
        }
    }

    private void setupViews() {

        gridView = (GridView)findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new FileListener());

        progressBarSMLocale = (RelativeLayout) findViewById(R.id.progressBarSMLocale);
        boxSearchSmGallery = (RelativeLayout) findViewById(R.id.boxSearchSmGallery);
        // The search box and second progress bar are hidden; progressBarSMLocale is shown
        // separately by onCreateLoader.
        boxSearchSmGallery.setVisibility(View.GONE);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // A fresh list on every home rebuild; onLoadFinished fills it again.
        mPhotoListItem = new ArrayList<>();

        // Custom Adapter for gridView
        adapter = new FileAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
        gridView.setNumColumns(colonne);

        adobeButton = (ImageButton) this.findViewById(R.id.adobe_title_lab);
        adobeButton.setOnClickListener(new AdobeBtnListener());

    }

    private void moveToScreen() {
        // Only HOME and ASSET_BROWSER change the screen; the grid states are left as they are.
        switch (mCurrentState) {
            case STATE_HOME:
                gotoHomeScreen();
                break;
            case STATE_ASSET_BROWSER:
                gotoAssetBrowserScreen();
                break;
            case STATE_ASSET_GRIDVIEW:
                break;
            case STATE_ASSET_GRIDVIEW_IMAGE_DETAIL:
                default:
                break;
        }
    }

    // ***
    // Login
    // ***
    public void startAssetBrowser() {

        // The state is set before login so that, once the auth callback reports a login,
        // moveToScreen opens the browser instead of rebuilding home.
        setCurrentState(STATE_ASSET_BROWSER);
        this.login();
    }

    private void login() {
        AdobeUXAuthManager sharedAuthManager = AdobeUXAuthManager.getSharedAuthManager();
        // Opens the login UI with the request code; its result returns through onActivityResult to
        // the auth helper.
        sharedAuthManager.login( new AdobeAuthSessionLauncher.Builder()
                .withActivity(this)
                .withRequestCode(DEFAULT_LOGIN_ACTIVITY_REQUEST_CODE) /* Optional */
                .build() );
    }

    // ***
    // Asset Browser
    // ***
    private void gotoAssetBrowserScreen() {
        AdobeUXAssetBrowser sharedAssetBrowserInstance = AdobeUXAssetBrowser.getSharedInstance();
        AdobeUXAssetBrowserConfiguration browserConfiguration = new AdobeUXAssetBrowserConfiguration();
        // The browser lists only JPEG and PNG files.
        browserConfiguration.mimeTypeFilter = AdobeAssetMIMETypeFilter.createFromMimeTypes(EnumSet.of(AdobeAssetMimeTypes.MIMETYPE_JPEG, AdobeAssetMimeTypes.MIMETYPE_PNG), AdobeAssetMIMETypeFilterType.ADOBE_ASSET_MIMETYPE_FILTERTYPE_INCLUSION);

        try {
            // The chosen asset returns through onActivityResult with ASSET_REQUEST_CODE; an SDK
            // exception here is only printed.
            sharedAssetBrowserInstance.popupFileBrowser(this, ASSET_REQUEST_CODE, browserConfiguration);
        } catch (AdobeCSDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to a logged-in status; other statuses are ignored. If a login is reported while
     * the state is HOME, moveToScreen rebuilds the home screen.
     */
    private AdobeAuthSessionHelper.IAdobeAuthStatusCallback _statusCallback = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {
        @Override
        public void call(AdobeAuthSessionHelper.AdobeAuthStatus status, AdobeAuthException error) {
            if (AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn == status) {
                moveToScreen();
            }
        }
    };

    /**
     * Opens the cropper on the tapped photo, forwarding the same extras this activity received.
     */
    private class FileListener implements android.widget.AdapterView.OnItemClickListener {
        private boolean returnInfoPhotoClicked = false;

        public FileListener() {
        }

        public FileListener(boolean returnInfoPhotoClicked) {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            PhotoItem loadedImage = (PhotoItem)gridView.getItemAtPosition(position);

            String url = loadedImage.getFullImageUri().toString();

            // Saving current clicked view to restore alpha change when come back from cropper view
	        imgView = (ImageView) ((ViewGroup) view).getChildAt(0);
	        if (imgView != null) {
	        	imgView.setAlpha(180);
	        }

            Intent i = new Intent(activity, CropperActivity.class);
            i.putExtra("ImageURI", "file://" + url);
            i.putExtra("titolo", titolo);
            i.putExtra(ACTIVITY, activityCall);
            i.putExtra(TYPE_TO_CROP, typeCrop);
            if (eventID != null) {
                i.putExtra("EVENT_ID_UPLOAD_PHOTO", eventID);
            }

            if (canAviary)
                i.putExtra(CAN_AVIARY,"ok");

            // Only a "RegisterActivity" caller gets a result back, through PICK_AVATAR_IMAGE in
            // onActivityResult; any other caller starts the cropper without waiting for a result.
            if (activityCall.equals("RegisterActivity")) {
                activity.startActivityForResult(i, PICK_AVATAR_IMAGE);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            else {
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Starts the cloud flow: sets the browser state, then logs in.
     */
    private class AdobeBtnListener implements ImageButton.OnClickListener {
        @Override
            public void onClick(View v) {
                Log.e("LocalAndCloudGallery", "ADOBE BUTTON onClick");
                startAssetBrowser();
            }
        }

    /**
     * Caches each grid cell's image view so recycled cells skip findViewById.
     */
    private static class ViewHolder
    {
        ImageView img;
    }

    /**
     * Grid adapter over PhotoItem. Items are appended through addPhoto and cleared on each load, and the item id
     * is simply the position.
     */
    public class FileAdapter extends BaseAdapter {

        /**
         * onLoadFinished clears this list directly before refilling it through addPhoto.
         */
        private ArrayList<PhotoItem> photos = new ArrayList<>();
        private LayoutInflater inflater;

        public FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void addPhoto(PhotoItem photo) {
            photos.add(photo);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup viewGroup) {

            ViewHolder holder;

            // A null v means a new cell must be inflated; a recycled cell reuses the holder stored
            // in its tag.
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.socialmaticlocalgallery_gridview_item, viewGroup, false);

                holder.img = (ImageView) v.findViewById(R.id.picture);

                v.setTag(holder);
            }
            else {
                holder = (ViewHolder) v.getTag();
            }

            // Picasso loads the thumbnail path as a file, resized to 120 by 120 and
            // center-cropped. Loading into a reused image view replaces any earlier request for
            // that view.
            Picasso.with(getApplicationContext())
                    .load("file://" + photos.get(position).getThumbnailUri())
                    .resize(120, 120)
                    .centerCrop()
                    .into(holder.img);

            return v;
        }
    }


    /**
     * Loader callbacks that fill the photo list.
     */
    @Override
    public Loader<List<PhotoItem>> onCreateLoader(int id, Bundle args) {
        // Shows the loading overlay, which onLoadFinished or onLoaderReset hides again.
        progressBarSMLocale.setVisibility(View.VISIBLE);
        return new PhotoGalleryAsyncLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<PhotoItem>> loader, List<PhotoItem> data) {
        // Both lists are cleared and then refilled in the same order, so positions match. An empty
        // result leaves an empty grid with the overlay hidden.
        mPhotoListItem.clear();
        adapter.photos.clear();

        for (int i = 0; i < data.size(); i++) {
            PhotoItem item = (PhotoItem) data.get(i);
            mPhotoListItem.add(item);
            adapter.addPhoto(item);
        }

        adapter.notifyDataSetChanged();
        cancelProgressDialog();
    }

    @Override
    public void onLoaderReset(Loader<List<PhotoItem>> loader) {
        // Clears the mirrored list, refreshes the grid and hides the overlay.
        mPhotoListItem.clear();
        adapter.notifyDataSetChanged();
        cancelProgressDialog();
    }

    private void cancelProgressDialog() {
        // progressBarSMLocale stays null until setupViews runs, so a call from onDestroy before
        // that does nothing.
        if (progressBarSMLocale != null && progressBarSMLocale.getVisibility()  == View.VISIBLE) {
            progressBarSMLocale.setVisibility(View.GONE);
        }
    }

}
