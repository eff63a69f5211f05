/*
 * Opens Twitter's tweet composer with an image. With a Uri it composes at once. With a
 * "<>"-separated tag it downloads the image at field 0 on a background task, saves it as a JPEG
 * under DCIM/temp, and composes with that file and the link in field 2. If the Twitter app is not
 * installed, it shows a toast and opens the app's market listing.
 */
package com.jalrorix.utilities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.jalrorix.socialmatic_mob.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TwitterOnClickListener implements View.OnClickListener
{
    private Activity activity = null;
    private Uri mUri = null;
    /**
     * This package is used both for the install check and for the market link.
     */
    private String twitterPackageName = "com.twitter.android";
    private android.content.DialogInterface dialog = null;
    // fields separated by "<>"
    private String tagView = null;

    /**
     * Leaves tagView null, so onClick must take the mUri branch; splitting would fail otherwise.
     */
    public TwitterOnClickListener(Activity a, Uri uri)
    {
        activity=a;
        mUri = uri;
    }

    /**
     * Leaves mUri null, so the first click downloads the image named in the tag; dial may be null.
     */
    public TwitterOnClickListener (Activity a, String tagV, android.content.DialogInterface dial)
    {
        activity=a;
        tagView = tagV;
        dialog = dial;
    }

    @Override
    public void onClick(View v)
    {
        if(checkIfTwitterIsInstalled())
        {
            // onPostExecute also stores the saved file in mUri, so later clicks on the same
            // listener reuse that image directly and attach no link.
            if (mUri != null)
            {
                final TweetComposer.Builder builder = new TweetComposer.Builder(activity).image(mUri);
                builder.show();
            }
            else
            {
                String[] breakTag = tagView.split("<>");
                // The download runs off the UI thread, so the dialog is cancelled right away,
                // before the image has arrived.
                new GetBitmapFromURL().execute(new String[]{breakTag[0]});
                if (dialog != null)
                {
                    dialog.cancel();
                }

            }
        }
        else
        {
            Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.twitter_not_found), Toast.LENGTH_LONG);
            toast.show();
            Uri uri = Uri.parse("market://details?id=" + twitterPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }

    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, so the
     * flag becomes true only when the call returns normally.
     */
    private boolean checkIfTwitterIsInstalled()
    {
        boolean isInstalled = false;
        try
        {
            activity.getPackageManager().getApplicationInfo(twitterPackageName, 0);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return isInstalled;
    }


    /**
     * doInBackground runs on a worker thread, and its Bitmap is handed to onPostExecute on the UI
     * thread.
     */
    private class GetBitmapFromURL extends AsyncTask<String, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(String... URL)
        {
            String imageURL = URL[0];

            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try
            {
                // Download Image from URL
                URL newUrl = new URL(imageURL);
                connection = (HttpURLConnection) newUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            }
            catch (IOException e)
            {
            }
            finally
            {
                // Runs on success and failure alike, so the connection is released whether or not
                // the download worked.
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (result != null)
            {
                long now = System.currentTimeMillis();
                // Naming by current time in milliseconds gives each download a new file rather
                // than overwriting the previous one.
                String imageName = now+".jpg";
                String subDir = "temp/";


                try
                {
                    String[] breakTag = tagView.split("<>");
                    breakTag[2] = breakTag[2].replace("ws.social", "www.social");
                    saveBitmap(subDir, imageName, result);
                    // The path is built the same way as in saveBitmap, so the Uri points at the
                    // file just written.
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File pathImage = new File(path, subDir + imageName);
                    mUri = Uri.fromFile(pathImage);
                    // new URL throws MalformedURLException, an IOException, when field 2 is not a
                    // valid URL; the catch below then skips the composer, as it does for save
                    // failures.
                    final TweetComposer.Builder builder = new TweetComposer.Builder(activity).url(new URL(breakTag[2])).image(mUri);
                    builder.show();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Creates DCIM/temp and any missing parents, then writes the bitmap as JPEG at quality
         * 100. Exceptions propagate to onPostExecute.
         */
        private void saveBitmap(String subDir, String fileName, Bitmap photo) throws FileNotFoundException, IOException
        {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File pathImage = new File(path, subDir + fileName);
            pathImage.getParentFile().mkdirs();
            FileOutputStream fout = null;
            fout = new FileOutputStream(pathImage);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
        }
    }
}
