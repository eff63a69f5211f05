/*
 * Drives the app's photo flow under Robolectric against the test backend from BackendTest: taking
 * a picture, picking one from the MediaStore or the cloud asset browser, cropping and editing,
 * previewing, printing with a QR code, and publishing with description, tags, place and event.
 * Most tests log in through login(), start a screen with the intent extras it reads, then follow
 * each hand-off by taking the next started activity's intent and building that activity in turn.
 * Helpers fake the MediaStore, register two cameras, write solid-colour JPEGs, and swap the upload
 * route, which the @After method puts back. Two shadow classes change platform behaviour only for
 * the tests that name them in @Config.
 */
package com.jalrorix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.storage.AdobeAssetFolder;
import com.adobe.creativesdk.foundation.storage.AdobePhotoAsset;
import com.adobe.creativesdk.foundation.storage.AdobeSelectionPhotoAsset;
import com.adobe.creativesdk.foundation.storage.AdobeUXAssetBrowser;
import com.aviary.android.feather.sdk.EditorActivity;
import com.google.zxing.RGBLuminanceSource;
import com.jalrorix.BackendTest;
import com.jalrorix.cropper.CropperActivity;
import com.jalrorix.gallery.SocialmaticLocaleGallery;
import com.jalrorix.share.SharePhotoActivity;
import com.jalrorix.socialmatic_mob.BootActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.QRCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import backend.Store;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixels work on real pixel data, which
 * the size checks and the QR decode depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest extends BackendTest {

    /**
     * Set by login(); the QR test reads its id to build the expected plaintext.
     */
    private Store.UserRow anna;

    /**
     * Creates the account through the backend helper and opens a session for it. Screens built
     * afterwards see a logged-in user; the tests about an ended or missing session skip this call
     * on purpose.
     */
    private Store.UserRow login() {
        anna = account("anna@example.org", "anna", "secret1");
        loginAs(anna);
        return anna;
    }

    /**
     * Fills the whole bitmap with one colour and encodes it at quality 90, so the decoded bounds
     * always equal the requested size. For example, jpeg(900, 600) decodes to 900x600, the
     * landscape source the crop and orientation checks start from.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(67, 160, 71));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private File photo(String name, int width, int height) throws Exception {
        File file = new File(app.getExternalCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg(width, height));
        out.close();
        return file;
    }

    /** The phone's MediaStore, holding the given pictures. */
    private void mediaStore(final File... files) {
        // Every query returns every given file, whatever the URI, projection or selection, with
        // _ID running from 1 in argument order. So .../images/media/1 names the first file, and a
        // call with no files yields an empty cursor, leaving the gallery with no local pictures.
        ContentProvider provider = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
                for (int i = 0; i < files.length; i++) {
                    c.addRow(new Object[]{i + 1, files[i].getAbsolutePath()});
                }
                return c;
            }

            @Override
            public String getType(Uri uri) {
                // Every URI reports a JPEG, whatever the row.
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Writes are accepted and ignored: insert returns null and delete and update
                // report zero rows.
                return null;
            }

            @Override
            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        };
        // Registering under MediaStore.AUTHORITY routes resolver calls on media URIs to this
        // provider rather than to Robolectric's default.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
    }

    /** The phone's back and front cameras, the back one chosen. */
    private static void backAndFrontCameras() {
        // Camera ids follow the addCameraInfo indexes: 0 is the back camera and 1 is the front
        // one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Stores "selfie_OFF" under the "selfie" key in the user's saved data, the setting that
        // keeps the back camera chosen.
        com.jalrorix.user.User.SetDataWithKey(RuntimeEnvironment.getApplication(), "selfie", "selfie_OFF");
    }

    @Test
    public void cameraKeepsTheFlashChoiceAndHandsTheCaptureToTheCropper() throws Exception {
        login();
        backAndFrontCameras();
        Intent start = new Intent(app, SM_CameraActivity.class);
        start.putExtra("EVENT_ID_UPLOAD_PHOTO", "77");
        SM_CameraActivity camera = Robolectric.buildActivity(SM_CameraActivity.class, start).setup().get();

        // One tap on the flash button is expected to store "FlashModeOFF" under the "flash" key.
        tap(camera, R.id.button_flash);
        assertEquals("FlashModeOFF", com.jalrorix.user.User.GetDataWithKey(app, "flash"));

        // Clearing the queue drops anything started during setup, so the next started activity is
        // the one the capture produces.
        shadowOf(app).clearNextStartedActivities();
        tap(camera, R.id.button_capture);
        Intent crop = waitForNextActivity();
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
        // The cropper is told it came from the camera, and the event id given at start is passed
        // through unchanged.
        assertEquals("SM_CameraActivity", crop.getStringExtra("ACTIVITY"));
        assertEquals("77", crop.getStringExtra("EVENT_ID_UPLOAD_PHOTO"));
        // ImageURI must name a file that really exists on disk.
        assertTrue(new File(Uri.parse(crop.getStringExtra("ImageURI")).getPath()).isFile());
    }

    @Test
    public void aShotThatCannotBeSavedLeavesTheCameraReadyAndHomeWorksAfterAFocusTap() throws Exception {
        login();
        backAndFrontCameras();
        SM_CameraActivity camera = Robolectric.buildActivity(SM_CameraActivity.class).setup().get();
        // A plain file is created where the DCIM/Camera folder would go, so saving the shot there
        // has to fail.
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());

        shadowOf(app).clearNextStartedActivities();
        touch(camera.findViewById(R.id.button_capture));
        // After the failed save the preview stays visible and nothing is started.
        assertTrue(camera.findViewById(R.id.camera_preview).isShown());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once the blocking file is removed, the same button must save the shot and open the
        // cropper.
        assertTrue(folder.delete());
        touch(camera.findViewById(R.id.button_capture));
        assertEquals(CropperActivity.class.getName(), waitForNextActivity().getComponent().getClassName());

        // A fresh camera screen for the second half: a tap on the preview asks for focus, and
        // idling one second lets any work it posted run before home is pressed.
        camera = Robolectric.buildActivity(SM_CameraActivity.class).setup().get();
        touch(camera.findViewById(R.id.camera_preview));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        touch(camera.findViewById(R.id.button_home));
        assertTrue(camera.isFinishing());
    }

    /** As a phone's camera does, hands out a copy of its parameters: a change holds once it is set back. */
    @Implements(Camera.class)
    public static class CopyingCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Parameters is an inner class of Camera, so its constructor takes the owning Camera;
            // ReflectionHelpers passes the real Camera that this shadow wraps, read from the
            // "realCamera" field.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, ReflectionHelpers.getField(this, "realCamera")));
            // Flatten and unflatten copy every key-value pair, so edits to the returned object
            // stay off the camera until setParameters is called.
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }
    }

    @Test
    @Config(shadows = CopyingCamera.class)
    public void cameraSettingsReachTheCameraAndRotationGoesOnAfterAPause() throws Exception {
        login();
        backAndFrontCameras();
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        // The orientation sensor must exist for the activity to register itself as its listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        org.robolectric.android.controller.ActivityController<SM_CameraActivity> screen = Robolectric.buildActivity(SM_CameraActivity.class).setup();
        SM_CameraActivity camera = screen.get();
        // Pausing and then resuming checks that the listener is registered again after the pause.
        screen.pause().resume();
        assertTrue(shadowOf(sensors).hasListener(camera));

        // The camera object held by the activity is read directly, so the assertions see the
        // parameters actually set on it.
        Camera held = ReflectionHelpers.getField(camera, "sm_camera");
        tap(camera, R.id.button_settings_res);
        RadioGroup sizes = (RadioGroup) camera.findViewById(R.id.lista_risoluzioni);
        // The second resolution entry is expected to set a picture width of 640 and to update the
        // label to 640x480.
        touch(sizes.getChildAt(1));
        assertEquals(640, held.getParameters().getPictureSize().width);
        assertEquals("640x480", ((android.widget.TextView) camera.findViewById(R.id.resolution_label)).getText().toString());
        touch(camera.findViewById(R.id.close_camera_setting));

        // Because of CopyingCamera, the injected "iso-values" list only reaches the camera through
        // setParameters, which is why the set call follows.
        Camera.Parameters iso = held.getParameters();
        iso.set("iso-values", "auto,100,400");
        held.setParameters(iso);
        // The ISO chooser reuses the lista_risoluzioni group, so it is looked up again after the
        // button is tapped. With the options auto, 100 and 400, the third child is expected to set
        // "iso" to "400".
        tap(camera, R.id.button_settings_iso);
        touch(((RadioGroup) camera.findViewById(R.id.lista_risoluzioni)).getChildAt(2));
        assertEquals("400", held.getParameters().get("iso"));
    }

    @Test
    public void galleryGridComesFromMediaStoreAndATapOpensTheCropper() throws Exception {
        login();
        File picture = photo("IMG_1.jpg", 900, 600);
        mediaStore(picture);
        Intent start = new Intent(app, SocialmaticLocaleGallery.class);
        // These extras are the ones the gallery reads; CanAviary must come out unchanged on the
        // cropper intent.
        start.putExtra("TYPE_TO_CROP", "");
        start.putExtra("ACTIVITY", "SMListFragment");
        start.putExtra("CanAviary", "ok");
        final SocialmaticLocaleGallery gallery = Robolectric.buildActivity(SocialmaticLocaleGallery.class, start).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        // The grid's adapter is filled after setup returns, so the test polls until it holds the
        // single MediaStore picture.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Measuring and laying out the grid creates its item views; performItemClick needs them.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 2000);
        shadowOf(grid).performItemClick(0);

        Intent crop = waitForNextActivity();
        assertEquals("file://" + picture.getAbsolutePath(), crop.getStringExtra("ImageURI"));
        assertEquals("ok", crop.getStringExtra("CanAviary"));
    }

    @Test
    public void creativeCloudPickerHandsTheChosenPhotoToTheCropper() throws Exception {
        login();
        // An empty MediaStore leaves the grid empty, so the only picture on offer is the cloud
        // one.
        mediaStore();
        // The shared asset browser is primed with the chosen photo before the screen starts. The
        // browser's result intent further down is empty, so the photo must come from this shared
        // instance.
        AdobeUXAssetBrowser.getSharedInstance().choose(new AdobeSelectionPhotoAsset(new AdobePhotoAsset("beach", jpeg(900, 600))));
        Intent start = new Intent(app, SocialmaticLocaleGallery.class);
        start.putExtra("TYPE_TO_CROP", "");
        start.putExtra("ACTIVITY", "SMListFragment");
        SocialmaticLocaleGallery gallery = Robolectric.buildActivity(SocialmaticLocaleGallery.class, start).setup().get();
        shadowOf(app).clearNextStartedActivities();
        tap(gallery, R.id.adobe_title_lab);
        // With no cloud session, the first tap starts a sign-in for a result; only after that
        // result comes back OK does the gallery start the asset browser.
        Intent signIn = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(AdobeUXAuthManager.ACTION_LOGIN, signIn.getAction());
        AdobeUXAuthManager.getSharedAuthManager().signIn("Anna", "anna@cloud.example");
        shadowOf(gallery).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        Intent browser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(AdobeUXAssetBrowser.ACTION, browser.getAction());
        shadowOf(gallery).receiveResult(browser, Activity.RESULT_OK, new Intent());

        Intent crop = waitForNextActivity();
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
        // The chosen photo's bytes must have been written to a non-empty local file before the
        // cropper opens.
        assertTrue(new File(Uri.parse(crop.getStringExtra("ImageURI")).getPath()).length() > 0);
        // The auth manager is a shared instance, so signing out keeps this session from leaking
        // into later tests.
        AdobeUXAuthManager.getSharedAuthManager().logout();
    }

    @Test
    public void portraitCropGoesThroughTheEditorUnchangedToThePreview() throws Exception {
        CropperActivity cropper = flowCropper("IMG_2.jpg");
        // The 2:3 crop is chosen and confirmed, which starts the editor for a result.
        tap(cropper, R.id.button_crop_2_3);
        tap(cropper, R.id.cropper_successBtn);

        Intent edit = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        // Building the editor makes it set RESULT_OK at once; its result intent is then handed
        // back to the cropper as the real editor's reply would be.
        Activity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(app).clearNextStartedActivities();
        shadowOf(cropper).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        Intent preview = waitForNextActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File edited = new File(preview.getData().getPath());
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(edited.getAbsolutePath(), size);
        // The preview is expected to get a portrait 600x900 file, turned from the 900x600 source
        // by the 2:3 crop and left unchanged by the editor.
        assertEquals(600, size.outWidth);
        assertEquals(900, size.outHeight);
    }

    @Test
    public void undoAfterTwoByThreeSavesALandscapeCrop() throws Exception {
        CropperActivity cropper = flowCropper("IMG_4.jpg");
        tap(cropper, R.id.button_crop_2_3);
        // Cancel after choosing 2:3 undoes that crop, so confirming keeps the source shape.
        tap(cropper, R.id.cropper_cancelBtn);
        tap(cropper, R.id.cropper_successBtn);

        Intent edit = shadowOf(cropper).getNextStartedActivityForResult().intent;
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(edit.getData().getPath(), size);
        // The file handed to the editor must still be 900x600 landscape.
        assertEquals(900, size.outWidth);
        assertEquals(600, size.outHeight);
    }

    /** The cropper as the flow's gallery starts it, on a 900x600 photo, with the editor allowed. */
    private CropperActivity flowCropper(String name) throws Exception {
        login();
        Intent pick = new Intent(app, CropperActivity.class);
        pick.putExtra("ImageURI", "file://" + photo(name, 900, 600).getAbsolutePath());
        pick.putExtra("ACTIVITY", "SMListFragment");
        pick.putExtra("CanAviary", "ok");
        return Robolectric.buildActivity(CropperActivity.class, pick).setup().get();
    }

    @Test
    public void previewSignsInThenUploadsToCreativeCloudOnce() throws Exception {
        login();
        Intent show = new Intent(app, PreviewActivity.class);
        show.setData(Uri.fromFile(photo("IMG_3.jpg", 900, 600)));
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, show).setup().get();
        // The root folder's file count before the upload is the baseline for both checks below.
        int before = AdobeAssetFolder.getRoot().files.size();
        // Without a cloud session the first tap starts sign-in; the upload runs only after the OK
        // result.
        tap(preview, R.id.prw_adobeUpload);
        Intent signIn = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(AdobeUXAuthManager.ACTION_LOGIN, signIn.getAction());
        AdobeUXAuthManager.getSharedAuthManager().signIn("Anna", "anna@cloud.example");
        shadowOf(preview).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitFor(() -> AdobeAssetFolder.getRoot().files.size() == before + 1);
        // A second tap on the same photo must bring up the already-uploaded message and must not
        // add a file.
        tap(preview, R.id.prw_adobeUpload);
        waitForToastOrAlert(preview.getString(R.string.cc_photo_already_uploaded));
        assertEquals(before + 1, AdobeAssetFolder.getRoot().files.size());
        AdobeUXAuthManager.getSharedAuthManager().logout();
    }

    private void waitForToastOrAlert(final String text) throws Exception {
        // The message may appear as a toast or as an alert dialog, so either matches. The null
        // check covers the time before any dialog has been shown.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())
                || (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(((android.widget.TextView) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString())));
    }

    /** The device's MediaStore hands back the picture itself (Robolectric's gives a blank 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaImages {
        @Implementation
        protected static Bitmap getBitmap(android.content.ContentResolver resolver, Uri uri) throws java.io.IOException {
            java.io.InputStream in = resolver.openInputStream(uri);
            try {
                return android.graphics.BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
    }

    @Test
    @Config(shadows = RealMediaImages.class)
    public void printPreviewCarriesTheQrCodeOfThePhoto() throws Exception {
        login();
        Intent show = new Intent(app, PrintingPreviewActivity.class);
        show.setData(Uri.fromFile(photo("IMG_4.jpg", 900, 600)));
        PrintingPreviewActivity print = Robolectric.buildActivity(PrintingPreviewActivity.class, show).setup().get();
        // Tapping the QR button is expected to redraw the preview image with the QR code on it.
        tap(print, R.id.prw_qrBtn);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) print.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        // The drawn bitmap is painted over solid black, so every pixel read back is opaque.
        Bitmap shown = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(drawn, 0, 0, null);
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // The luminance is inverted before decoding, so the code is read in the polarity the
        // decoder expects.
        String text = qrText(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels).invert());
        // The decrypted text pairs the user's id with the photo's file name without its extension.
        assertEquals("userID=" + anna.id + "#photoID=IMG_4", QRCodeUtils.decrypt("<QR_CODE_KEY>", text));
    }

    @Test
    public void publishStoresDescriptionTagsPlaceAndEvent() throws Exception {
        login();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.47);
        here.setLongitude(9.19);
        // GPS is enabled and given a last known location, so the publish screen can find a place
        // for the photo.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent share = new Intent(app, SharePhotoActivity.class);
        share.setData(Uri.fromFile(photo("IMG_5.jpg", 900, 600)));
        share.putExtra("EVENT_ID_UPLOAD_PHOTO", "77");
        org.robolectric.android.controller.ActivityController<SharePhotoActivity> screen = Robolectric.buildActivity(SharePhotoActivity.class, share).setup();
        final SharePhotoActivity publish = screen.get();

        // Sharing with no description must show the mandatory-description toast and store nothing.
        tap(publish, R.id.share_button);
        waitForToast(publish.getString(R.string.mandatory_photo_descriptions));
        assertTrue(backend.store.photos.isEmpty());

        type(publish, R.id.description_edittext, "Evening #sunset by the #lake");
        tap(publish, R.id.share_button);
        waitForToast(publish.getString(R.string.upload_photo_succesfully));
        Store.Photo stored = backend.store.photos.values().iterator().next();
        assertEquals("Evening #sunset by the #lake", stored.description);
        // Hashtags become tags in the order they appear, without the '#' sign.
        assertEquals(java.util.Arrays.asList("sunset", "lake"), stored.tags);
        // clientName is the file name without its extension.
        assertEquals("IMG_5", stored.clientName);
        // "Milano" is the city expected for the coordinates set above.
        assertEquals("Milano", stored.city);
        // The event id arrives as the string "77" and is stored as the number 77.
        assertTrue(stored.eventIds.contains(77L));
        // A 900x600 photo is recorded as horizontal.
        assertEquals("horizontal", stored.orientation());
        // Taking the screen through pause, stop and destroy must remove every location update
        // listener it registered.
        screen.pause().stop().destroy();
        assertTrue(shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).getRequestLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withLocationOffPublishOpensAndAProviderTurnedOnLaterGivesThePlace() throws Exception {
        login();
        LocationManager places = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With location off, the city text is expected to show the no-location message rather than
        // a place.
        shadowOf(places).setLocationEnabled(false);
        Intent share = new Intent(app, SharePhotoActivity.class);
        share.setData(Uri.fromFile(photo("IMG_8.jpg", 900, 600)));
        SharePhotoActivity publish = Robolectric.buildActivity(SharePhotoActivity.class, share).setup().get();
        assertEquals(publish.getString(R.string.no_location_share), ((android.widget.TextView) publish.findViewById(R.id.cityText)).getText().toString());

        tap(publish, R.id.add_location_button);
        // The add-location button sends the user to the system location settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, waitForNextActivity().getAction());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.47);
        here.setLongitude(9.19);
        // The location is set before the provider is turned on, so the PROVIDERS_CHANGED broadcast
        // finds a place. The test then waits for the add-location button to become selected.
        shadowOf(places).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(places).setLocationEnabled(true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        waitFor(() -> publish.findViewById(R.id.add_location_button).isSelected());
    }

    /**
     * Holds the step that puts the original upload handler back; it stays null in tests that do
     * not swap it.
     */
    private Runnable restoreUpload;

    /** The backend answers uploads with the handler until the test ends. */
    private void uploadsAnswer(Backend.Handler handler) {
        // The routes map is private to the backend, so it is read through reflection. The saved
        // handler is put back under the "/ws/uploadphoto" key, the same key it was read from. A
        // second call within one test would capture the test handler instead of the original.
        java.util.Map<String, Backend.Handler> routes = ReflectionHelpers.getField(backend, "routes");
        Backend.Handler upload = routes.get("/ws/uploadphoto");
        restoreUpload = () -> routes.put("/ws/uploadphoto", upload);
        backend.route("uploadphoto", handler);
    }

    private static void tapAlert(int button) {
        // Idling the main looper after the click runs any work the click posted before the test
        // goes on.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @org.junit.After
    public void restoreUpload() {
        if (restoreUpload != null) {
            restoreUpload.run();
        }
    }

    @Test
    public void aFailedPublishClosesTheWaitAndSaysThePhotoWasNotShared() throws Exception {
        login();
        // Single-element arrays let the lambda record whether a request arrived and return
        // whichever reply the test sets next.
        final boolean[] sent = new boolean[1];
        final Backend.Reply[] answer = new Backend.Reply[1];
        uploadsAnswer(r -> {
            sent[0] = true;
            return answer[0];
        });
        File picture = photo("IMG_10.jpg", 900, 600);
        Intent share = new Intent(app, SharePhotoActivity.class);
        share.setData(Uri.fromFile(picture));
        SharePhotoActivity publish = Robolectric.buildActivity(SharePhotoActivity.class, share).setup().get();
        type(publish, R.id.description_edittext, "Harbour");
        // smpd is the activity's progress dialog; each failure must leave it dismissed.
        android.app.ProgressDialog wait = ReflectionHelpers.getField(publish, "smpd");

        // Three failures are tried in turn: a KO reply with a message, a KO reply without one, and
        // HTTP 400. Each must show the not-shared message and close the wait.
        for (Backend.Reply reply : new Backend.Reply[]{Backend.reply(200, Backend.obj("Response", "Request KO", "message", "Quota exceeded")),
                Backend.reply(200, Backend.obj("Response", "Request KO")), Backend.ko(400, "Bad request")}) {
            answer[0] = reply;
            // Resetting the dialogs makes each round match its own alert rather than one left over
            // from the previous round.
            org.robolectric.shadows.ShadowAlertDialog.reset();
            touch(publish.findViewById(R.id.share_button));
            waitForToastOrAlert(publish.getString(R.string.error_photo_data_share));
            assertFalse(wait.isShowing());
            tapAlert(android.content.DialogInterface.BUTTON_NEUTRAL);
        }

        // A 503 reply is expected to bring up the retry prompt instead; the negative button
        // declines it.
        answer[0] = Backend.ko(503, "Busy");
        touch(publish.findViewById(R.id.share_button));
        waitForToastOrAlert(publish.getString(R.string.riprova_conn));
        tapAlert(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertFalse(wait.isShowing());

        sent[0] = false;
        org.robolectric.shadows.ShadowAlertDialog.reset();
        // With the photo file deleted, sharing must fail before any request is sent, so sent stays
        // false and nothing is stored.
        assertTrue(picture.delete());
        touch(publish.findViewById(R.id.share_button));
        waitForToastOrAlert(publish.getString(R.string.error_photo_data_share));
        assertFalse(wait.isShowing() || sent[0]);
        assertTrue(backend.store.photos.isEmpty());
    }

    @Test
    public void aSharedInPhotoThatCannotBeReadClosesThePublishScreen() throws Exception {
        login();
        // The MediaStore row points at a file that was never written, so the shared-in stream
        // cannot be read.
        mediaStore(new File(app.getExternalCacheDir(), "gone.jpg"));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(app, SharePhotoActivity.class);
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        SharePhotoActivity publish = Robolectric.buildActivity(SharePhotoActivity.class, send).setup().get();
        // The screen shows this toast and finishes.
        waitForToast("Can't continue without image to share.");
        assertTrue(publish.isFinishing());
    }

    @Test
    public void aPhotoHandedOnAfterTheSessionEndedLeadsToTheStartScreen() throws Exception {
        Intent share = new Intent(app, SharePhotoActivity.class);
        share.setData(Uri.fromFile(photo("IMG_9.jpg", 900, 600)));
        // An activity that finishes in onCreate goes on to onDestroy, not to onResume.
        SharePhotoActivity publish = Robolectric.buildActivity(SharePhotoActivity.class, share).create().get();
        // With no session, the screen starts BootActivity.
        assertEquals(BootActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void photoSharedInWhileLoggedOutIsPublishedAfterLogin() throws Exception {
        File picture = photo("IMG_6.jpg", 1200, 800);
        mediaStore(picture);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(app, SharePhotoActivity.class);
        // No login has happened, so the publish screen has to pass the photo on rather than open.
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        Robolectric.buildActivity(SharePhotoActivity.class, send).setup();

        Intent boot = waitForNextActivity();
        assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
        assertEquals("file://" + picture.getAbsolutePath(), boot.getStringExtra("externalPhotoUri"));

        // BootActivity is expected to forward to the login screen, and the account is only created
        // after that.
        Robolectric.buildActivity(BootActivity.class, boot).setup();
        Intent toLogin = waitForNextActivity();
        account("anna@example.org", "anna", "secret1").devices.add("");
        com.jalrorix.authentication.LoginActivity login = Robolectric.buildActivity(
                com.jalrorix.authentication.LoginActivity.class, toLogin).setup().get();
        type(login, R.id.testo_account, "anna@example.org");
        type(login, R.id.testo_password, "secret1");
        tap(login, R.id.button_enter);
        // After the login succeeds, the publish screen is started again with the photo from the
        // boot intent.
        Intent share = waitForNextActivity();
        assertEquals(SharePhotoActivity.class.getName(), share.getComponent().getClassName());
        SharePhotoActivity publish = Robolectric.buildActivity(SharePhotoActivity.class, share).setup().get();
        type(publish, R.id.description_edittext, "From my phone");
        tap(publish, R.id.share_button);
        waitForToast(publish.getString(R.string.upload_photo_succesfully));
        Store.Photo stored = backend.store.photos.values().iterator().next();
        // The 1200x800 source is expected to be stored as 900x600, keeping the same 3:2 shape.
        assertEquals(900, stored.width);
        assertEquals(600, stored.height);
    }

    @Test
    public void afterPublishingTwitterAndFacebookGetThePhotoAndBehanceNeedsCreativeCloud() throws Exception {
        login();
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // With the Twitter package installed, its button sends the photo with ACTION_SEND and the
        // same URI as EXTRA_STREAM.
        shadowOf(app.getPackageManager()).installPackage(twitter);
        Intent share = new Intent(app, SharePhotoActivity.class);
        Uri uri = Uri.fromFile(photo("IMG_7.jpg", 900, 600));
        share.setData(uri);
        SharePhotoActivity publish = Robolectric.buildActivity(SharePhotoActivity.class, share).setup().get();
        type(publish, R.id.description_edittext, "Harbour");
        touch(publish.findViewById(R.id.share_button));
        waitForToast(publish.getString(R.string.upload_photo_succesfully));

        shadowOf(app).clearNextStartedActivities();
        touch(publish.findViewById(R.id.share_to_twitter));
        Intent tweet = waitForNextActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals(uri, tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the Facebook package is installed, its button must start an explicit component
        // inside that package.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        touch(publish.findViewById(R.id.share_to_facebook));
        Intent post = waitForNextActivity();
        assertNotNull(post.getComponent());
        assertTrue(post.getComponent().getClassName().startsWith("com.facebook"));

        // Without a Creative Cloud session, the share_to_behance button only shows the
        // not-connected toast.
        touch(publish.findViewById(R.id.share_to_behance));
        waitForToast(publish.getString(R.string.cc_not_connected));
    }
}
