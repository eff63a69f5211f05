/*
 * Drives the profile-photo cropper end to end: a generated JPEG is handed to CropperActivity as
 * the gallery would hand it, the crop is confirmed, and the test follows the return to
 * EditProfileActivity and downloads the uploaded image from the local server. cropAndUpload
 * carries both tests. Each test then checks the shape of the served image, and checks that the
 * account's other photo field stayed empty.
 */
package com.jalrorix.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalrorix.BackendTest;
import com.jalrorix.authentication.EditProfileActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePhotoTest extends BackendTest {

    /**
     * Writes a width-by-height JPEG of one solid color to picked.jpg in the cache directory, so
     * every call overwrites the same file.
     */
    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(30, 136, 229));
        File file = new File(app.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Crops the picked photo as the gallery hands it to the cropper, and returns the served image. */
    private Bitmap cropAndUpload(final Store.UserRow anna, String type) throws Exception {
        Intent pick = new Intent(app, CropperActivity.class);
        pick.putExtra("ImageURI", "file://" + photo(600, 400).getAbsolutePath());
        pick.putExtra("TYPE_TO_CROP", type);
        pick.putExtra("ACTIVITY", "EditProfileActivity");
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, pick).setup().get();
        tap(cropper, R.id.cropper_successBtn);

        // Confirming the crop must lead back to EditProfileActivity with AGGIORNATO set to "true".
        Intent back = waitForNextActivity();
        assertEquals(EditProfileActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("true", back.getStringExtra("AGGIORNATO"));
        // An avatar upload lands in profilePhotoUrl and any other type lands in flowPhotoUrl. The
        // URL must point at the loopback server before it is opened.
        String url = "avatar".equals(type) ? anna.profilePhotoUrl : anna.flowPhotoUrl;
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        InputStream in = new URL(url).openStream();
        Bitmap served = BitmapFactory.decodeStream(in);
        in.close();
        return served;
    }

    @Test
    public void avatarIsCroppedSquareUploadedAndServedBack() throws Exception {
        Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        loginAs(anna);
        Bitmap served = cropAndUpload(anna, "avatar");
        // The avatar must come back square within one pixel, even though the source was 600x400.
        assertEquals(served.getWidth(), served.getHeight(), 1.0);
        assertEquals("", anna.flowPhotoUrl);
    }

    @Test
    public void coverIsCroppedFiveToOne() throws Exception {
        Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        loginAs(anna);
        Bitmap served = cropAndUpload(anna, "flow");
        // The cover must come back about 5:1 (for example 1000x200 gives 5.0), within 0.1 of that
        // ratio.
        assertEquals(5.0, served.getWidth() / (double) served.getHeight(), 0.1);
        assertEquals("", anna.profilePhotoUrl);
    }
}
