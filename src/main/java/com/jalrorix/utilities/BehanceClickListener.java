/*
 * Publishes an image to Behance as a work in progress after placing it on a frame drawable. Built
 * with a Uri, onClick loads the image from MediaStore and does the work at once. Built with a tag
 * string, onClick starts GetBitmapFromURL to download the image, and its onPostExecute repeats the
 * same steps. Both paths choose a horizontal or vertical frame, draw the image over it at offset
 * (20, 20), write the result as a JPEG under DCIM/temp through saveBitmap, and pass that file to
 * the Behance publish workflow.
 */
package com.jalrorix.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.adobe.creativesdk.behance.AdobeBehanceSDKPublishWIPOptions;
import com.adobe.creativesdk.behance.AdobeUXBehanceWorkflow;
import com.behance.sdk.exception.BehanceSDKInvalidArgumentException;
import com.behance.sdk.exception.BehanceSDKInvalidImageException;
import com.behance.sdk.exception.BehanceSDKUserNotAuthenticatedException;
import com.behance.sdk.exception.BehanceSDKUserNotEntitledException;
import com.jalrorix.socialmatic_mob.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BehanceClickListener implements View.OnClickListener {

    private Activity activity;
    /**
     * Source image in Uri mode; the download path overwrites it with the Uri of the saved file.
     */
    private Uri mUri = null;
    private float density;

    /**
     * Cancelled as soon as a download is started, without waiting for it to finish.
     */
    private DialogInterface dialog = null;

    /**
     * When non-null, selects the download path; its first "<>"-separated field is the image URL.
     */
    private String tagView = null;


    public BehanceClickListener(Activity activity,Uri uri) {
        this.activity = activity;
        this.mUri = uri;
        this.density = this.activity.getResources().getDisplayMetrics().density;
    }

    public BehanceClickListener(Activity activity,String tagView,DialogInterface dialog){
        this.activity=activity;
        this.tagView=tagView;
        this.dialog=dialog;
        this.density = this.activity.getResources().getDisplayMetrics().density;

    }

    @Override
    public void onClick(View v) {
        if(tagView!=null){
            // split treats "<>" as a literal pattern. A tag of "img<>caption" gives result[0] =
            // "img", and a tag with no separator is used whole.
            String[] result=this.tagView.split("<>");
            GetBitmapFromURL ob1 = new GetBitmapFromURL();
            ob1.execute(new String[]{result[0]});
            if(this.dialog!=null)
                this.dialog.cancel();

        }else {

            // Named by the current time in milliseconds, so each click writes a new file unless
            // two clicks fall in the same millisecond.
            String image = System.currentTimeMillis() + ".jpg";

            // faccio partire BEHANCE
            //Creo un Bitmap con l'uri
            Bitmap bm = null;
            try {
                bm = MediaStore.Images.Media.getBitmap(this.activity.getApplicationContext().getContentResolver(), this.mUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If loading threw, bm is still null and the click does nothing further.
            if (bm == null)
                return;
            Bitmap bmp;

            // Only a strictly wider image gets the horizontal frame: 1200x800 does, while 800x800
            // and 800x1200 get the vertical one.
            if (bm.getWidth() > bm.getHeight())
                bmp = ((BitmapDrawable) this.activity.getResources().getDrawable(R.drawable.frame_horizontal)).getBitmap();
            else
                bmp = ((BitmapDrawable) this.activity.getResources().getDrawable(R.drawable.frame_vertical)).getBitmap();


            // The canvas takes the frame's size and the image is not scaled. With a 1000x700
            // frame, any image pixels that land past x = 1000 or y = 700 after the 20-pixel offset
            // are cut off. The frame is drawn first, so the image covers it where they overlap.
            Bitmap bmOverlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp, new Matrix(), null);
            canvas.drawBitmap(bm, 20, 20, null);
            // A failed write returns here, so the workflow is only launched after the file was
            // written.
            try {
                saveBitmap("temp/", image, bmOverlay);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Rebuilds the same path saveBitmap wrote: DCIM/temp/<name>.jpg in public external
            // storage.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(path, "temp/" + image);
            AdobeBehanceSDKPublishWIPOptions options = new AdobeBehanceSDKPublishWIPOptions(file);

            try {
                // Only the not-authenticated case reaches the user, as a toast; the other SDK
                // exceptions are just printed.
                AdobeUXBehanceWorkflow.launchPublishWIP(options, this.activity.getBaseContext());
            } catch (BehanceSDKInvalidArgumentException e) {
                e.printStackTrace();
            } catch (BehanceSDKInvalidImageException e) {
                e.printStackTrace();
            } catch (BehanceSDKUserNotEntitledException e) {
                e.printStackTrace();
            } catch (BehanceSDKUserNotAuthenticatedException e) {

                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.cc_not_connected), Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Downloads on a background thread, then composes and publishes in onPostExecute, which runs
     * on the UI thread needed for the Toast and the workflow launch.
     */
    private class GetBitmapFromURL extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bm = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream in = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, and an IOException also
                // leaves bm null. The finally block disconnects in every case.
                bm = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap ends the task silently, with no message to the user.
            if (result != null) {
                String image = System.currentTimeMillis() + ".jpg";
                try {
                    // faccio partire BEHANCE
                    //Creo un Bitmap con l'uri
                    Bitmap bm = result;
                    Bitmap bmp;

                        if (bm.getWidth() > bm.getHeight())
                            bmp = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.frame_horizontal)).getBitmap();
                        else
                            bmp = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.frame_vertical)).getBitmap();


                        Bitmap bmOverlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                        Canvas canvas = new Canvas(bmOverlay);
                        canvas.drawBitmap(bmp, new Matrix(), null);
                        canvas.drawBitmap(bm, 20, 20, null);
                    saveBitmap("temp/", image, bmOverlay);

                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File file=new File(path,"temp/"+image);
                    mUri = Uri.fromFile(file);
                    AdobeBehanceSDKPublishWIPOptions options=new AdobeBehanceSDKPublishWIPOptions(file);

                    try{
                        AdobeUXBehanceWorkflow.launchPublishWIP(options,activity.getBaseContext());
                    }catch (BehanceSDKInvalidArgumentException e) {
                        e.printStackTrace();
                    }catch (BehanceSDKInvalidImageException e) {
                        e.printStackTrace();
                    }catch (BehanceSDKUserNotEntitledException e) {
                        e.printStackTrace();
                    }catch (BehanceSDKUserNotAuthenticatedException e) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.cc_not_connected), Toast.LENGTH_LONG).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * mkdirs creates DCIM/temp when it is missing; its false return for an existing folder is
     * ignored. The JPEG is written at quality 100, and an existing file of the same name is
     * overwritten.
     */
    private void saveBitmap(String folderPath, String image, Bitmap bm) throws FileNotFoundException, IOException {


        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File f = new File(path, folderPath + image);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);

        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
    }





}
