/*
 * Covers the events screens against an in-memory backend store. These are the upcoming, past and
 * mine filters of the main list, event creation with field checks, RSVP answers and participant
 * counts, adding a photo to an event album, printing the event QR code, and deleting an owned
 * event. Each test first calls people(), which creates two accounts, logs in anna and sets the
 * cover URL. It then seeds events with event() and drives the activities with Robolectric, polling
 * with waitFor until the app's asynchronous requests have been answered.
 */
package com.jalrorix.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.RGBLuminanceSource;
import com.jalrorix.BackendTest;
import com.jalrorix.gallery.SMGallery;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends BackendTest {
    /**
     * Seconds in a day. Event times are Unix seconds, so startInDays is scaled by this rather than
     * by milliseconds.
     */
    private static final long DAY = 24 * 3600;
    private Store.UserRow anna;
    private Store.UserRow luca;

    private String cover;

    /**
     * Must run before event(), because event() copies cover into each event. The cover photo
     * belongs to luca and is flagged deleted, and only its URL is kept.
     */
    private void people() throws Exception {
        anna = account("anna@example.org", "anna", "secret1");
        luca = account("luca@example.org", "luca", "secret1");
        loginAs(anna);
        Store.Photo image = photoOf(luca, "event cover", "");
        image.deleted = true;
        cover = image.url;
    }

    /**
     * Stores a one-hour event directly in the backend map with category 2. For example,
     * startInDays = -3 puts the start three days before now, which makes the event a past one.
     */
    private Store.Event event(Store.UserRow owner, String title, long startInDays) {
        Store.Event e = new Store.Event();
        e.id = backend.store.nextId();
        e.ownerId = owner.id;
        e.title = title;
        e.description = "about " + title;
        e.categoryId = 2;
        long now = System.currentTimeMillis() / 1000;
        e.start = now + startInDays * DAY;
        e.end = e.start + 3600;
        e.createdAt = now;
        e.url = cover;
        backend.store.events.put(e.id, e);
        return e;
    }

    /**
     * Switches the pager to page index 4, where the events list lives, without animation. It idles
     * the main looper so that the page's views exist, and then optionally clicks one of the filter
     * buttons. Passing 0 clicks nothing.
     */
    private ListView eventsTab(MainActivity main, int button) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (button != 0) {
            assertTrue(main.findViewById(button).performClick());
        }
        return (ListView) main.findViewById(R.id.list);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading an on-screen child, so rows that
     * are not laid out can still be checked. Positions include header views, so callers add the
     * header count.
     */
    private static String titleAt(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.titolo)).getText().toString();
    }

    @Test
    public void browseUpcomingPastAndMine() throws Exception {
        people();
        event(luca, "later", 5);
        // The events are added out of date order: +5, +1, -3, +2 days for luca and +9 for anna.
        // The list must sort them itself.
        event(luca, "soon", 1);
        event(luca, "gone", -3);
        Store.Event going = event(luca, "with friends", 2);
        // An RSVP value of 2 means anna accepted this event, which puts it under "mine" although
        // luca owns it.
        backend.store.rsvpsOf(going.id).put(anna.id, 2);
        event(anna, "mine", 9);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = eventsTab(main, R.id.button_prossimi);
        final int head = list.getHeaderViewsCount();
        // Upcoming holds four events, with headers and footers excluded from the count. Soonest
        // first, they are soon (+1), with friends (+2), later (+5) and mine (+9), so "mine" sits
        // at head + 3.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - head - list.getFooterViewsCount() == 4);
        assertEquals("soon", titleAt(list, head));
        assertEquals("mine", titleAt(list, head + 3));
        // A touch on a row opens the event.
        waitFor(() -> list.getChildCount() > head);
        touchOpens(list.getChildAt(head), EventDetailActivity.class);

        assertTrue(main.findViewById(R.id.button_passati).performClick());
        // Only "gone", three days in the past, qualifies as a past event.
        waitFor(() -> list.getAdapter().getCount() - head - list.getFooterViewsCount() == 1 && "gone".equals(titleAt(list, head)));

        assertTrue(main.findViewById(R.id.button_miei).performClick());
        // Mine holds anna's own event and the one she accepted, in the order checked below.
        waitFor(() -> list.getAdapter().getCount() - head - list.getFooterViewsCount() == 2);
        assertEquals("mine", titleAt(list, head));
        assertEquals("with friends", titleAt(list, head + 1));
    }

    @Test
    public void mineWithNoEventsSaysSoBelowTheTabs() throws Exception {
        people();
        event(luca, "later", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = eventsTab(main, 0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // With no events of anna's, the empty-state text must appear, and it must not be hidden
        // under the filter tabs.
        touch(main.findViewById(R.id.button_miei));
        final View none = main.findViewById(R.id.noEventTextView);
        waitFor(none::isShown);
        int[] text = new int[2];
        int[] tabs = new int[2];
        none.getLocationInWindow(text);
        main.findViewById(R.id.button_miei).getLocationInWindow(tabs);
        // The text's top edge must be at or below the bottom edge of the "mine" tab, measured in
        // window coordinates.
        assertTrue(text[1] >= tabs[1] + main.findViewById(R.id.button_miei).getHeight());
    }

    @Test
    public void createAnEventCheckingItsFields() throws Exception {
        people();
        Store.Photo cover = photoOf(anna, "cover", "");
        ActivityController<NewEvent> controller = Robolectric.buildActivity(NewEvent.class).setup();
        final NewEvent create = controller.get();
        // Lets the activity's startup requests, such as loading categories, run for two seconds of
        // looper time before the empty form is submitted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        tap(create, R.id.done);
        String shown = ShadowToast.getTextOfLatestToast();
        // One toast must report both a missing title and a missing photo, and nothing may be
        // stored.
        assertTrue(shown.contains(create.getString(R.string.event_title_cantbe_empty_str)));
        assertTrue(shown.contains(create.getString(R.string.event_photo_noselected_str)));
        assertTrue(backend.store.events.isEmpty());

        final Spinner categories = (Spinner) create.findViewById(R.id.event_type_spinner);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 3);
        // Index 3 is expected to reach the stored event as categoryId 3.
        categories.setSelection(3);
        type(create, R.id.event_title_text, "Photo walk");
        type(create, R.id.event_hashtag, "walk");
        type(create, R.id.description_edittext, "Around the Navigli");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String tomorrow = day.format(new Date(System.currentTimeMillis() + DAY * 1000));
        type(create, R.id.start_date_text, tomorrow);
        type(create, R.id.start_hour_text, "10:00");
        type(create, R.id.end_date_text, tomorrow);
        type(create, R.id.end_hour_text, "12:30");
        type(create, R.id.location_text, "Milano");
        // The photo choice arrives through onNewIntent with ImageURL and PhotoID extras, as a
        // return from the gallery would deliver it.
        Intent picked = new Intent(app, NewEvent.class);
        picked.putExtra("ImageURL", cover.url);
        picked.putExtra("PhotoID", String.valueOf(cover.id));
        controller.newIntent(picked);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        tap(create, R.id.done);
        waitFor(() -> backend.store.events.size() == 1);
        Store.Event e = backend.store.events.values().iterator().next();
        assertEquals("Photo walk", e.title);
        assertEquals("walk", e.hashtag);
        assertEquals(3, e.categoryId);
        assertEquals(cover.url, e.url);
        // The event runs from 10:00 to 12:30 on the same day, so end minus start is 2.5 * 3600 =
        // 9000 seconds.
        assertEquals(2.5 * 3600, e.end - e.start, 0);
        // The latitude must come from resolving the typed location "Milano", within 0.001.
        assertEquals(45.4642, e.lat, 0.001);
        waitFor(() -> create.getString(R.string.create_event_success_str).equals(alertMessage()));
    }

    /**
     * Returns the message text of the latest AlertDialog, or null if no dialog has been shown yet.
     * This lets waitFor poll it safely.
     */
    private static String alertMessage() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Opens the event detail with the extras the list uses and blocks until the loaded title is
     * displayed. Callers therefore start from a fully loaded screen.
     */
    private EventDetailActivity detail(Store.Event e) throws Exception {
        Intent open = new Intent(app, EventDetailActivity.class);
        open.putExtra("item_id", String.valueOf(e.id));
        open.putExtra("object_type", "event");
        open.putExtra("titolo", e.title);
        final EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        waitFor(() -> e.title.equals(((TextView) detail.findViewById(R.id.titleItem)).getText().toString()));
        return detail;
    }

    @Test
    public void respondYesMaybeNoIsStoredCountedAndShown() throws Exception {
        people();
        final Store.Event e = event(luca, "Expo", 3);
        final EventDetailActivity detail = detail(e);
        tap(detail, R.id.button_accept);
        // Accept stores 2, maybe stores 1 and refuse stores 0 for anna on this event.
        waitFor(() -> Integer.valueOf(2).equals(backend.store.rsvpsOf(e.id).get(anna.id)));
        waitFor(() -> !detail.findViewById(R.id.button_accept).isEnabled());
        // Only an accepted answer counts as a participant, so the count is 1 after accept and
        // drops to 0 after maybe.
        assertTrue(((TextView) detail.findViewById(R.id.partecipanti)).getText().toString().startsWith("1"));

        tap(detail, R.id.button_maybe);
        waitFor(() -> Integer.valueOf(1).equals(backend.store.rsvpsOf(e.id).get(anna.id)));
        waitFor(() -> ((TextView) detail.findViewById(R.id.partecipanti)).getText().toString().startsWith("0"));
        tap(detail, R.id.button_refuse);
        waitFor(() -> Integer.valueOf(0).equals(backend.store.rsvpsOf(e.id).get(anna.id)));
    }

    @Test
    public void addAPhotoFromMyAlbumAndSeeTheEventAlbum() throws Exception {
        people();
        final Store.Event e = event(luca, "Expo", 3);
        final Store.Photo mine = photoOf(anna, "at the expo", "");
        final EventDetailActivity detail = detail(e);
        View albumButton = detail.findViewById(R.id.galleryBtn);
        // The album button starts GONE because the event has no photos yet.
        assertEquals(View.GONE, albumButton.getVisibility());
        shadowOf(app).clearNextStartedActivities();
        assertTrue(detail.findViewById(R.id.socialmatic_gallery).performClick());
        // Tapping the gallery button must start SMGallery for a result. pickFromMyAlbum then feeds
        // anna's photo back, and the test waits until the photo is linked to the event.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(SMGallery.class.getName(), pick.getComponent().getClassName());
        pickFromMyAlbum(detail, pick);
        waitFor(() -> mine.eventIds.contains(e.id));

        // Each answer reloads the event, which now has an album: its button waits in the closed menu.
        tap(detail, R.id.button_accept);
        waitFor(() -> ((TextView) detail.findViewById(R.id.partecipanti)).getText().toString().startsWith("1"));
        tap(detail, R.id.button_refuse);
        waitFor(() -> ((TextView) detail.findViewById(R.id.partecipanti)).getText().toString().startsWith("0"));
        // After the reloads the album button exists but stays hidden inside the closed floating
        // menu. Opening the menu icon makes it reachable.
        assertFalse(albumButton.isShown());
        touchOpens(detail.findViewById(R.id.button_comment), com.jalrorix.comments.FlowCommentsActivity.class);
        touch(((com.github.clans.fab.FloatingActionMenu) detail.findViewById(R.id.menu)).getMenuIconView());
        Intent open = touchOpens(albumButton, EventPhotoGallery.class);
        EventPhotoGallery album = Robolectric.buildActivity(EventPhotoGallery.class, open).setup().get();
        final GridView grid = (GridView) album.findViewById(R.id.gridview);
        // The album grid must show exactly the one photo that was added.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }

    @Test
    @Config(shadows = BackendTest.RecordingPrintManager.class, qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printedEventQrCodeDecodesAtXhdpiToTheEventLink() throws Exception {
        people();
        Store.Event e = event(luca, "Expo", 3);
        EventDetailActivity detail = detail(e);
        RecordingPrintManager.documents.clear();
        assertTrue(detail.findViewById(R.id.buttonPrint).performClick());
        waitFor(() -> RecordingPrintManager.documents.size() == 1);
        Bitmap printed = null;
        // The printed document type is not inspected directly. Its declared fields are read
        // reflectively, and the last field that holds a Bitmap is taken as the printed image.
        for (Field f : RecordingPrintManager.documents.get(0).getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.get(RecordingPrintManager.documents.get(0)) instanceof Bitmap) {
                printed = (Bitmap) f.get(RecordingPrintManager.documents.get(0));
            }
        }
        assertNotNull(printed);
        int[] pixels = new int[printed.getWidth() * printed.getHeight()];
        printed.getPixels(pixels, 0, printed.getWidth(), 0, 0, printed.getWidth(), printed.getHeight());
        // The printed ARGB pixels are fed to the QR decoder at xhdpi, and the result must equal
        // the app's link prefix followed by "event/" and the id.
        String text = qrText(new RGBLuminanceSource(printed.getWidth(), printed.getHeight(), pixels));
        assertEquals(app.getString(R.string.socialmatic_prefix_url) + "event/" + e.id, text);
    }

    @Test
    public void deleteOneOfMyEventsButNotOthers() throws Exception {
        people();
        final Store.Event mine = event(anna, "mine", 4);
        Store.Event theirs = event(luca, "theirs", 5);
        // The accepted RSVP puts luca's event into anna's "mine" list beside her own.
        backend.store.rsvpsOf(theirs.id).put(anna.id, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = eventsTab(main, R.id.button_miei);
        final int head = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - head - list.getFooterViewsCount() == 2);
        View theirsRow = list.getAdapter().getView(head, null, list);
        assertEquals("theirs", ((TextView) theirsRow.findViewById(R.id.titolo)).getText().toString());
        // Rows for events anna does not own hide the delete controls.
        assertEquals(View.GONE, theirsRow.findViewById(R.id.button_container).getVisibility());
        View mineRow = list.getAdapter().getView(head + 1, null, list);
        assertEquals("mine", ((TextView) mineRow.findViewById(R.id.titolo)).getText().toString());
        assertTrue(mineRow.findViewById(R.id.delete_event_btn).performClick());
        // The neutral dialog button confirms the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> mine.deleted);
        // Only anna's event is flagged deleted, and the list shrinks from two rows to one.
        waitFor(() -> list.getAdapter().getCount() - head - list.getFooterViewsCount() == 1);
        assertFalse(theirs.deleted);
    }
}
