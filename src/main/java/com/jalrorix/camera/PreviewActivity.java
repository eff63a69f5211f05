/*
 * Shows a photo passed as the intent's data URI and offers printing, sharing or uploading it to
 * Creative Cloud. onCreate binds the buttons and reads an optional event ID. onResume loads the
 * image with Picasso and splits the URI's last path segment into the name and type used by the
 * upload and the QR string. Print and share forward the same URI to their activities, while upload
 * signs in first when needed; onActivityResult resumes it after a successful login, and the
 * alreadyUploaded flag, set on completion, turns later taps into an informational dialog.
 */
package com.jalrorix.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFile;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFolder;
import com.adobe.creativesdk.foundation.storage.IAdobeGenericRequestCallback;
import com.jalrorix.share.SharePhotoActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.StringTokenizer;

public class PreviewActivity extends ActionBarActivity implements View.OnClickListener {

    private static final String TAG = "PreviewActivity";
    private static final boolean DEBUG = true;

    private Intent intent;
    private ImageView image_preview;
    private Uri ph_uri = null;
    private String titolo = "";
    private Toolbar my_toolbar;
    private ImageButton btn_share, btn_print, btn_adobe_upload;
    /**
     * Holds this same activity so the anonymous callbacks can use it as the Context for dialogs
     * and Picasso.
     */
    private PreviewActivity activity;
    private ProgressDialog pd;
    /**
     * photoIDToken is the file name with its extension and photoName the part before the first
     * dot; both are filled in onResume.
     */
    private String photoName = "", photoIDToken = "";
    private String photoType = "";
    private boolean alreadyUploaded = false;
    /**
     * Given to the login launcher and checked again in onActivityResult; the two must match for
     * the upload to resume after sign-in.
     */
    private final int DEFAULT_LOGIN_ACTIVITY_REQUEST_CODE = 202;
    private String userId = "", eventID = null;

    public String orientation;
    public String qrCodeString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_preview);

            this.activity = this;

            //associo le variabili all'interfaccia
            image_preview = (ImageView) findViewById(R.id.image_preview);
            btn_adobe_upload = (ImageButton) findViewById(R.id.prw_adobeUpload);
            btn_print = (ImageButton) findViewById(R.id.prw_printBtn);
            btn_share = (ImageButton) findViewById(R.id.prw_shareBtn);

            //imposto il click listener su OGNI bottone
            btn_adobe_upload.setOnClickListener(this);
            btn_print.setOnClickListener(this);
            btn_share.setOnClickListener(this);

            //recupero i dati dall'Intent
            intent = getIntent();
            // Optional; when the extra is absent eventID stays null and the share intent is sent
            // without it.
            if (intent.hasExtra("EVENT_ID_UPLOAD_PHOTO")){
                eventID = intent.getStringExtra("EVENT_ID_UPLOAD_PHOTO");
            }
            // The photo's location: print and share hand on this same URI, and the upload builds a
            // file URL from its path.
            ph_uri = intent.getData();
            titolo = getResources().getString(R.string.preview);

            //imposto la ToolBar e il titolo della activity
            my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
            setSupportActionBar(my_toolbar);

            // findViewById returns null when the layout has no such view, so the back icon and
            // title are set only when the toolbar was found.
            if (my_toolbar != null) {
                my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
                getSupportActionBar().setTitle(titolo);
            }

            // One progress dialog serves every upload; uploadFile shows it and the error,
            // completion and cancellation callbacks each dismiss it.
            pd = new SocialmaticProgressDialog(activity);

        } catch (Exception ex) {
            if (DEBUG) Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Runs on every resume, so the image is loaded again when the user returns from the
            // print or share screens.
            if (ph_uri != null) {
                //usando la libreria picasso carico l'immagine all'interno della vista
                Picasso.with(activity)
                        .load(ph_uri)
                        .noFade()
                        .into(image_preview);
            }

            // Keeps only the last "/" token, the file name: for the path
            // "/storage/pics/IMG_01.jpg", photoIDToken ends as "IMG_01.jpg".
            StringTokenizer tokens = new StringTokenizer(ph_uri.getPath(), "/");
            while (tokens.hasMoreTokens()){
                photoIDToken = tokens.nextToken();
            }
            // Takes the first two dot-separated tokens, so "IMG_01.jpg" gives photoName "IMG_01"
            // and photoType "jpg"; a name without a dot makes the second nextToken throw
            // NoSuchElementException, which the catch below logs.
            StringTokenizer photoToken = new StringTokenizer(photoIDToken, ".");
            photoName = photoToken.nextToken();
            photoType = photoToken.nextToken();

            userId = User.GetDataWithKeyAndEncrypt(this,"SocialMatic_userId");

            // With userId "42" and the name above, this yields "userID=42#photoID=IMG_01".
            qrCodeString = "userID=" + userId + "#photoID=" + photoName;

        } catch (Exception ex) {
            if (DEBUG) Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    //gestisco il tasto per tornare indietro
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled here; any other item goes to the superclass.
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                BackFunction();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    //gestisco il tasto sul cellulare per tornare indietro
    @Override
    public void onBackPressed() {
        BackFunction();
    }

    /**
     * Shared by the toolbar arrow and the hardware back key so both close the screen the same way,
     * with the transition animations turned off by the zero resources.
     */
    public void BackFunction() {
        //tornerò all'activity precedente, quindi la chiudo
        try{
            finish();
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            if (DEBUG) Log.e(TAG, "Errore in BackPressed (" + e.toString() + ")");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try{
            // One listener serves all three buttons, so the clicked view is compared by identity
            // with the buttons bound in onCreate.
            if (v == btn_print){
                //quando clicco sul bottone di stampa, creo l'intent per andare alla prossima activity
                this.intent = new Intent(this, PrintingPreviewActivity.class);
                this.intent.setData(ph_uri);
                startActivity(this.intent);
                overridePendingTransition(0, 0);
            } else if (v == btn_share){
                //quando clicco sul bottone di condivisione, creo l'intent per andare alla prossima activity
                this.intent = new Intent(this, SharePhotoActivity.class);
                if (eventID != null){
                    this.intent.putExtra("EVENT_ID_UPLOAD_PHOTO", eventID);
                }
                this.intent.setData(ph_uri);
                startActivity(this.intent);
                overridePendingTransition(0, 0);
            } else if (v == btn_adobe_upload){
                //quando clicco sul bottone di condivisione con adobe
                if (!alreadyUploaded) {
                    // Signed out, the sign-in comes first; onActivityResult then starts the upload.
                    if (AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
                        uploadFile();
                    } else {
                        login();
                    }
                } else {
                    // Shown instead of a second upload; it only informs the user and closes on OK.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.app_name)
                            .setMessage(R.string.cc_photo_already_uploaded);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

            }
        } catch (Exception ex){
            if (DEBUG) Log.e(TAG, "Error in onClick method (" + ex.toString() +")");
            ex.printStackTrace();
        }
    }

    private void uploadFile(){
        try {
            // Avoids calling show again while the dialog is already visible.
            if (!pd.isShowing()) {
                pd.show();
            }

            URL url = new URL("file://" + ph_uri.getPath());
            // Creates the asset in the root folder under the full file name, with photoType ("jpg"
            // in the example) as the type argument; the outcome arrives through one of the
            // callbacks below.
            AdobeAssetFile.create(photoIDToken, AdobeAssetFolder.getRoot(), url, photoType, new IAdobeGenericRequestCallback<AdobeAssetFile, AdobeCSDKException>() {
                @Override
                public void onError(AdobeCSDKException e) {
                    pd.dismiss();
                    e.printStackTrace();
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.app_name)
                            .setMessage("Upload failed. Please try again.")
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }

                @Override
                public void onCompletion(AdobeAssetFile file) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.app_name)
                            .setMessage(R.string.cc_upload_completed);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    // Set before the dialog is shown, so any further tap on the upload button gets
                    // the already-uploaded message instead.
                    alreadyUploaded = true;
                    pd.dismiss();
                    alertDialog.show();
                }

                @Override
                public void onCancellation() {
                    pd.dismiss();
                    if (DEBUG) Log.d(TAG, "Upload on CC Erased");
                }

                @Override
                public void onProgress(double v) {

                }
            }, new Handler());

        } catch (Exception ex) {
            if (DEBUG) Log.e(TAG, "Errore nel metodo uploadFile ("+ex.toString()+")");
            ex.printStackTrace();
        }
    }

    private void login(){
        // The same shared manager that onClick queries for the signed-in state.
        AdobeUXAuthManager authManager = AdobeUXAuthManager.getSharedAuthManager();

        AdobeAuthSessionLauncher.Builder sessionLauncherBuilder = new AdobeAuthSessionLauncher.Builder();
        // Starts the sign-in screen for a result under this request code; its outcome comes back
        // through onActivityResult.
        authManager.login(sessionLauncherBuilder
                        .withActivity(this)
                        .withRequestCode(DEFAULT_LOGIN_ACTIVITY_REQUEST_CODE)
                        .build()
        );

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Log.d("Creative Cloud", "onActivityResult: " + requestCode);


        // Only a successful login with the matching code resumes the upload; a cancelled sign-in
        // leaves the screen as it was.
        if (requestCode == DEFAULT_LOGIN_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            uploadFile();
        }
    }
}
