/*
 * Tests the search results screen and the QR reader activity against the Store of BackendTest.
 * search() opens SearchResultActivity with an ACTION_SEARCH intent that carries the query. The
 * counts per category are read from the static PhotoTabFragment.risultati, as strings for photos,
 * people, offers and events in that order, matching the pager's tabs. reader() prepares a back
 * camera, a known network location and the preview surface before scanning. scan() hands the
 * reader one synthetic camera frame built by frame(), and each scanned code is judged by the
 * activity it starts or by what it records in the Store.
 */
package com.jalrorix.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.jalrorix.BackendTest;
import com.jalrorix.event.EventDetailActivity;
import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.profile.ProfileActivity;
import com.jalrorix.qrreader.QRCodeReaderView;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.QRCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchAndQrTest extends BackendTest {
    private Store.UserRow anna;
    private Store.UserRow luca;

    private void people() {
        anna = account("anna@example.org", "anna", "secret1");
        luca = account("luca@example.org", "luca", "secret1");
        luca.name = "Luca";
        loginAs(anna);
    }

    private SearchResultActivity search(String query) {
        Intent search = new Intent(Intent.ACTION_SEARCH);
        search.setClass(app, SearchResultActivity.class);
        search.putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
    }

    /**
     * Counts data rows only, leaving out header and footer views: an adapter of 3 with one header
     * and one footer gives 1. No adapter yet gives -1, so a wait for 1 cannot pass before the list
     * is filled.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aQueryFindsPhotosPeopleEventsAndOffersPerTab() throws Exception {
        people();
        // The fourteen photos given "sea" as their fourth argument are the photo matches.
        // "mountain" has no such argument and must not count, so the photo tab expects 14.
        for (int i = 0; i < 14; i++) {
            photoOf(luca, "harbour " + i, "", "sea");
        }
        photoOf(luca, "mountain", "");
        // The nickname seagull holds "sea" and gives the single person match; anna and luca do
        // not.
        Store.UserRow sea = account("sea@example.org", "seagull", "secret1");
        // This event is put straight into the Store, with a title holding "Sea". It starts one day
        // ahead (86400 seconds, since times here are in seconds), lasts an hour (3600 seconds) and
        // borrows the url of a stored photo.
        Store.Event e = new Store.Event();
        e.id = backend.store.nextId();
        e.ownerId = luca.id;
        e.title = "Sea festival";
        e.categoryId = 2;
        e.start = System.currentTimeMillis() / 1000 + 86400;
        e.end = e.start + 3600;
        e.url = backend.store.photos.values().iterator().next().url;
        backend.store.events.put(e.id, e);
        final SearchResultActivity found = search("sea");
        // The wait checks the photo count itself, so it passes only once this query's counts are
        // in place.
        waitFor(() -> PhotoTabFragment.risultati != null && "14".equals(PhotoTabFragment.risultati[0]));
        assertEquals("1", PhotoTabFragment.risultati[1]);
        assertEquals("0", PhotoTabFragment.risultati[2]);
        assertEquals("1", PhotoTabFragment.risultati[3]);

        ViewPager pager = (ViewPager) found.findViewById(R.id.pager);
        // Tab 1 lists people and tab 3 lists events, and each must hold exactly one data row. Tab
        // 2, offers, is only checked for its empty-state view.
        pager.setCurrentItem(1);
        final ListView people = (ListView) found.findViewById(R.id.list_person);
        waitFor(() -> rows(people) == 1);
        pager.setCurrentItem(3);
        final ListView events = (ListView) found.findViewById(R.id.event_listview);
        waitFor(() -> rows(events) == 1);
        pager.setCurrentItem(2);
        final TextView noOffers = (TextView) found.findViewById(R.id.noItemsTextView);
        assertTrue(noOffers != null);
    }

    @Test
    public void aQueryWithNoMatchShowsTheEmptyState() throws Exception {
        people();
        photoOf(luca, "harbour", "");
        // No stored data holds "zebra", so the photo count is "0" and the empty-state text becomes
        // visible.
        final SearchResultActivity found = search("zebra");
        waitFor(() -> PhotoTabFragment.risultati != null && "0".equals(PhotoTabFragment.risultati[0]));
        waitFor(() -> found.findViewById(R.id.noItemsTextView).getVisibility() == View.VISIBLE);
    }

    /**
     * Camera id 0 is registered as facing back, and the network provider is enabled with a last
     * known location before the activity is built. The preview size is set to 640 by 480 so
     * frame() can size its buffer from the camera. Robolectric's fake surface holder only records
     * callbacks, so each callback is called by hand with surfaceCreated and surfaceChanged to
     * start the preview as a real surface would.
     */
    private QRCodeReaderView reader() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        QRCodeReaderView reader = Robolectric.buildActivity(QRCodeReaderView.class).setup().get();
        Camera camera = org.robolectric.util.ReflectionHelpers.getField(reader, "sm_camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        SurfaceView preview = (SurfaceView) ((FrameLayout) reader.findViewById(R.id.cameraPreview)).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
            cb.surfaceChanged(preview.getHolder(), 0, 640, 480);
        }
        return reader;
    }

    /** A camera preview frame (NV21: the luminance plane, then chroma) showing the text as a QR code. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 needs w*h luminance bytes plus half as many chroma bytes: 640*480*3/2 = 460800.
        // Filling all of them with 0xE0 gives a light, uniform frame, which is the whole frame
        // when text is null.
        byte[] data = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(data, (byte) 0xE0);
        if (text != null) {
            // The code is drawn as a 460 by 460 bitmap (h-20) with a 10-pixel margin, dark (0x10)
            // on the luminance plane only. Bit (0,0) lands at byte 10*640+10 = 6410 and the last
            // bit at 469*640+469, still inside the 307200 luminance bytes.
            BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, h - 20, h - 20);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        data[(y + 10) * w + x + 10] = 0x10;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Reads the private sm_camera field and delivers the frame to the preview callback the reader
     * registered on that camera, as a single preview frame would arrive.
     */
    private void scan(QRCodeReaderView reader, String text) throws Exception {
        Camera camera = org.robolectric.util.ReflectionHelpers.getField(reader, "sm_camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
    }

    @Test
    public void scanningAProfileOrAnEventCodeOpensIt() throws Exception {
        people();
        // A profile address, made of a host and a nickname, is expected to open ProfileActivity.
        scan(reader(), "http://www.social-matic.localhost/luca");
        Intent profile = waitForNextActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());

        Store.Event e = new Store.Event();
        e.id = backend.store.nextId();
        e.ownerId = luca.id;
        e.title = "Expo";
        e.categoryId = 1;
        backend.store.events.put(e.id, e);
        // An event code is the app's prefix string followed by "event/" and the event id, and it
        // opens EventDetailActivity.
        scan(reader(), app.getString(R.string.socialmatic_prefix_url) + "event/" + e.id);
        Intent event = waitForNextActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
    }

    @Test
    public void scanningAPrintedPhotoMarksItSeenHereAndANonCodeKeepsScanning() throws Exception {
        people();
        final Store.Photo p = photoOf(luca, "harbour", "Milano");
        p.lat = 45.4642;
        p.lon = 9.19;
        QRCodeReaderView reader = reader();
        // A blank frame holds no code; after idling the main looper, no activity has started, so
        // the reader stays open to keep scanning.
        scan(reader, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // A printed photo's code is "userID=<owner id>#photoID=<client name>", encrypted by
        // QRCodeUtils. The photo keeps its own coordinates, away from the reader's location, so
        // the sighting is expected to be marked moved with the city "Paris". The photo's detail
        // screen then opens with the photo id as item_id.
        scan(reader, QRCodeUtils.encrypt("<QR_CODE_KEY>", "userID=" + luca.id + "#photoID=" + p.clientName));
        waitFor(() -> backend.store.sightings.size() == 1);
        Store.Sighting s = backend.store.sightings.get(0);
        assertEquals("Paris", s.city);
        assertTrue(s.moved);
        Intent detail = waitForNextActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(p.id), detail.getStringExtra("item_id"));
    }
}
