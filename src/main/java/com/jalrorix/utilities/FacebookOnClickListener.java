/*
 * Opens Facebook's share dialog for either a link or a photo, depending on which constructor was
 * used. Both paths first check that the Facebook app package is installed. If it is not, they show
 * a toast and open its store page; otherwise they build the share content and show the dialog when
 * ShareDialog.canShow allows it.
 */
package com.jalrorix.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalrorix.socialmatic_mob.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookOnClickListener implements View.OnClickListener {

    private Activity activity;
    private Uri mUri = null;

    /**
     * A "<>"-separated string that needs at least four fields: index 0 is the image URL, 2 the
     * page URL and 3 the title. Fewer fields throw ArrayIndexOutOfBoundsException in onClick.
     */
    private String url=null;
    private String facebookPackageName="com.facebook.katana";

    private DialogInterface dialog = null;




    public FacebookOnClickListener(Activity activity,Uri uri) {
        this.activity = activity;
        this.mUri = uri;
    }

    public FacebookOnClickListener(Activity activity,String url,DialogInterface dialog){
        this.activity=activity;
        this.url=url;
        this.dialog=dialog;

    }

    @Override
    public void onClick(View v) {
        if(this.url!=null){
            // The dialog is dismissed before any branch, so it closes even when Facebook is
            // missing.
            if(this.dialog!=null)
                this.dialog.cancel();

            if(this.checkIfFacebookIsInstalled()) {
                if (ShareDialog.canShow(ShareLinkContent.class)){
                    String[] result=this.url.split("<>");

                        result[2]=result[2].replace("ws.social", "www.social");
                        ShareLinkContent content=new ShareLinkContent.Builder().setContentUrl(Uri.parse(result[2])).setContentTitle(result[3]).setImageUrl(Uri.parse(result[0])).build();
                        ShareDialog.show(this.activity,content);
                }else{
                    Log.d("debug", "null fb");
                }
            }else{

                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.facebook_not_found), Toast.LENGTH_LONG).show();
                // market: URIs open the store listing; startActivity throws
                // ActivityNotFoundException if no app handles them.
                Uri uri = Uri.parse("market://details?id="+this.facebookPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                this.activity.startActivity(goToMarket);
            }
        }else {
            if (this.checkIfFacebookIsInstalled()) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    SharePhoto photo=new SharePhoto.Builder().setImageUrl(mUri).build();
                    SharePhotoContent content=new SharePhotoContent.Builder().addPhoto(photo).build();
                    ShareDialog.show(this.activity,content);
                } else {
                    Log.d("debug", "null fb");
                }
            } else {

                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.facebook_not_found), Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("market://details?id=" + this.facebookPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                this.activity.startActivity(goToMarket);
            }
        }

    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that becomes false.
     */
    private boolean checkIfFacebookIsInstalled(){

        boolean res=true;
        try{
            PackageManager packageManager = this.activity.getPackageManager();
            packageManager.getApplicationInfo(this.facebookPackageName, 0);
        }catch (PackageManager.NameNotFoundException e){

            res=false;
        }
        return res;

    }





}
