package com.jalrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

/**
 * Starts the backend stand-in at the app's setting once, and gives each test empty data (requests
 * still on their way from an earlier test then meet a live server rather than a closed port).
 */
public abstract class BackendTest {
    private static Backend running;
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One server holds the port: a test in another sandbox (another class loader) stops the
        // one started there before starting its own.
        if (System.getProperties().get("backend.owner") != BackendTest.class) {
            Object stop = System.getProperties().get("backend.stop");
            if (stop instanceof Runnable) {
                ((Runnable) stop).run();
            }
            final Backend started = new Backend(Backend.portOf(app.getString(R.string.socialmatic_base_url))).start();
            running = started;
            System.getProperties().put("backend.stop", (Runnable) started::stop);
            System.getProperties().put("backend.owner", BackendTest.class);
        }
        backend = running;
        backend.store = new Store();
        playsTheAppsMedia();
    }

    /** As a phone's media framework would, Robolectric's media player plays the app's sounds (a cool's). */
    public static void playsTheAppsMedia() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    /** Lets the main looper run until the condition holds (AsyncTask replies arrive through it). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** As waitFor, while the clock moves on (animations, and Picasso's timed hand-over of pictures). */
    protected void waitAsTimePasses(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.call();
        });
    }

    protected Intent waitForNextActivity() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A pull on the flow: the fragment drops it while a page request runs, so it waits for that first. */
    protected void pullToRefresh(MainActivity main) throws Exception {
        final Object refresh = org.robolectric.util.ReflectionHelpers.getField(main.findViewById(R.id.swipe), "mListener");
        final Object fragment = org.robolectric.util.ReflectionHelpers.getField(refresh, "this$0");
        waitFor(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getField(fragment, "is_running"));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(refresh, "onRefresh");
    }

    protected static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the first photo of "My album" (SMGallery, as the caller started it) and the result goes back. */
    protected void pickFromMyAlbum(Activity caller, Intent pick) throws Exception {
        final Activity gallery = Robolectric.buildActivity(com.jalrorix.gallery.SMGallery.class, pick).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertTrue(grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0));
        assertTrue(gallery.isFinishing());
        shadowOf(caller).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** An account made on the stand-in, as registration would. */
    protected Store.UserRow account(String email, String nickname, String password) {
        Store.UserRow u = new Store.UserRow();
        u.id = backend.store.nextId();
        u.email = email;
        u.nickname = nickname;
        u.password = password;
        backend.store.users.put(u.id, u);
        return u;
    }

    /** Logs the app in as the user (a session on the stand-in, stored as the login stores it). */
    protected String loginAs(Store.UserRow u) {
        String token = backend.newToken();
        backend.store.sessions.put(token, new Store.Session(u.id, ""));
        User.SetDataWithKeyAndEncrypt(app, "SocialMatic_AuthToken", token);
        User.SetDataWithKeyAndEncrypt(app, "SocialMatic_userId", String.valueOf(u.id));
        User.SetDataWithKeyAndEncrypt(app, "SocialMatic_isLogin", "1");
        User.SetDataWithKeyAndEncrypt(app, "SocialMatic_Display_Name", u.nickname);
        return token;
    }

    protected String stored(String key) {
        return User.GetDataWithKeyAndEncrypt(app, key);
    }

    protected MainActivity mainWithDrawer(Store.UserRow u) throws Exception {
        loginAs(u);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.RecyclerView)).getAdapter().getItemCount() > 6);
        return main;
    }

    /** The user opens the drawer and touches the row's title. */
    protected void tapDrawerRow(MainActivity main, int position) throws Exception {
        final RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        MainActivity.mDrawerLayout.openDrawer(android.view.Gravity.LEFT, false);
        drawer.scrollToPosition(position);
        waitFor(() -> drawer.findViewHolderForAdapterPosition(position) != null);
        touch(drawer.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rowText));
    }

    /** The user touches the view, and it opens the given screen: the intent that starts it. */
    protected Intent touchOpens(View v, Class<? extends Activity> screen) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        touch(v);
        Intent next = waitForNextActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A finger on the view's centre once it is scrolled into sight: the window hands the touch to what lies there. */
    protected static void touch(View v) {
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View window = v.getRootView();
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        assertTrue(v + " is out of reach", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** A photo the user published, as the upload stores it (a real JPEG served back). */
    protected Store.Photo photoOf(Store.UserRow owner, String description, String city, String... tags) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(90, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        Store.Photo p = new Store.Photo();
        p.id = backend.store.nextId();
        p.ownerId = owner.id;
        p.clientName = "IMG_" + p.id;
        p.description = description;
        p.tags.addAll(java.util.Arrays.asList(tags));
        p.width = 90;
        p.height = 60;
        long imageId = backend.store.nextId();
        backend.store.images.put(imageId, jpeg.toByteArray());
        p.url = app.getString(R.string.socialmatic_base_url).replace("/ws/", "/img/") + imageId + ".jpg";
        p.city = city;
        p.createdAt = System.currentTimeMillis() / 1000;
        backend.store.photos.put(p.id, p);
        backend.store.actions.add(new Store.Action(backend.store.nextId(), "photo_upload", owner.id, p.id, p.createdAt));
        return p;
    }

    protected void follows(Store.UserRow follower, Store.UserRow followed) {
        Store.Follow f = new Store.Follow();
        f.followerId = follower.id;
        f.followedId = followed.id;
        backend.store.follows.add(f);
    }

    protected Store.Conversation conversation(Store.UserRow... people) {
        Store.Conversation c = new Store.Conversation();
        c.id = backend.store.nextId();
        for (Store.UserRow u : people) {
            c.participantIds.add(u.id);
        }
        backend.store.conversations.put(c.id, c);
        return c;
    }

    protected Store.Message say(Store.Conversation c, Store.UserRow from, String text) {
        Store.Message m = new Store.Message();
        m.id = backend.store.nextId();
        m.conversationId = c.id;
        m.senderId = from.id;
        m.body = text;
        m.at = System.currentTimeMillis() - 100000 + m.id;
        backend.store.messages.add(m);
        return m;
    }

    /** Whether the flow list holds an item with this title. */
    protected static boolean flowHas(String title) {
        for (com.jalrorix.interfaces.Flow f : com.jalrorix.flow.SMListFragment.array_list) {
            if (title.equals(f.object_title)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the QR code in the picture, read as the scanner stand-in reads it (ZXing's multiple reader finds each clean code). */
    protected static String qrText(com.google.zxing.LuminanceSource picture) throws Exception {
        return new com.google.zxing.multi.qrcode.QRCodeMultiReader().decodeMultiple(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(picture)))[0].getText();
    }

    /** The device's print service: records what it is asked to print. */
    @org.robolectric.annotation.Implements(android.print.PrintManager.class)
    public static class RecordingPrintManager {
        public static final java.util.List<String> jobs = new java.util.ArrayList<String>();
        public static final java.util.List<android.print.PrintDocumentAdapter> documents = new java.util.ArrayList<android.print.PrintDocumentAdapter>();

        @org.robolectric.annotation.Implementation
        protected android.print.PrintJob print(String name, android.print.PrintDocumentAdapter adapter, android.print.PrintAttributes attributes) {
            jobs.add(name);
            documents.add(adapter);
            return null;
        }
    }
}
