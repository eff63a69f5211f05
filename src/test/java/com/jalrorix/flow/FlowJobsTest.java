/*
 * Exercises the photo flow and the screens reached from it, against an in-memory backend store.
 * This includes paging and refresh of the followed feed, the TaskFragment fetch, photo detail with
 * fit and print, cool and uncool, the cooler list, comments with mentions, the map, cities, and
 * sharing. people() sets up anna following luca and logs anna in. Tests read the feed both from
 * the RecyclerView and from the static SMListFragment.array_list, which MainActivity fills.
 * Asynchronous replies are awaited with waitFor, or with waitAsTimePasses where scrolling needs
 * the clock to move.
 */
package com.jalrorix.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.jalrorix.BackendTest;
import com.jalrorix.camera.SM_CameraActivity;
import com.jalrorix.comments.FlowCommentsActivity;
import com.jalrorix.gallery.SocialmaticLocaleGallery;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.maps.MapFlowActivity;
import com.jalrorix.qrreader.QRCodeReaderView;
import com.jalrorix.search.SearchResultActivity;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest extends BackendTest {
    private Store.UserRow anna;
    private Store.UserRow luca;

    /**
     * follows(anna, luca) makes luca's photos part of anna's flow. Photos by accounts she does not
     * follow stay out.
     */
    private void people() {
        anna = account("anna@example.org", "anna", "secret1");
        luca = account("luca@example.org", "luca", "secret1");
        follows(anna, luca);
        loginAs(anna);
    }

    /**
     * Returns the feed once its adapter holds at least one card, which means the first page has
     * arrived.
     */
    private RecyclerView flow(MainActivity main) throws Exception {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * On each poll it measures the list and lays it out 720 wide and 12000 tall, so the holder for
     * the position gets bound even though nothing draws the window. Reaching a late position this
     * way also lets the list ask for its next page.
     */
    private View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 720, 12000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void flowShowsFollowedItemsNewestFirstRefreshesAndPages() throws Exception {
        people();
        Store.UserRow stranger = account("x@example.org", "stranger", "secret1");
        photoOf(stranger, "not followed", "");
        // Eleven photos alternate owners: odd numbers are luca's and even numbers are anna's.
        // "photo 11" is the newest and belongs to luca.
        for (int i = 1; i <= 11; i++) {
            photoOf(i % 2 == 0 ? anna : luca, "photo " + i, "Milano", "tag" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = flow(main);
        // The first page holds 10 of the 11 followed photos, newest first.
        waitFor(() -> SMListFragment.array_list.size() == 10);
        assertEquals("photo 11", SMListFragment.array_list.get(0).object_title);
        // The Flow tab's Top arrow, shown on first launch, takes the list back to its first card.
        list.scrollToPosition(5);
        waitFor(() -> ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 5);
        // The Top arrow is a static field on MainActivity. The tap must smooth-scroll the list
        // from position 5 back to 0, which only completes as looper time advances.
        touch(MainActivity.imagebutton_smlist_scroll);
        waitAsTimePasses(() -> ((android.support.v7.widget.LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        assertEquals("luca", ((TextView) row(list, 0).findViewById(R.id.user)).getText().toString());

        // Binding the tenth card, the last of the first page, triggers the load of the next page.
        // That page brings in the eleventh photo and never the stranger's.
        row(list, 9);
        waitFor(() -> SMListFragment.array_list.size() == 11);
        for (Flow f : SMListFragment.array_list) {
            assertFalse(f.object_title.equals("not followed"));
        }

        photoOf(luca, "fresh one", "");
        // After the refresh the newest photo, "fresh one", must head the list.
        pullToRefresh(main);
        waitFor(() -> "fresh one".equals(SMListFragment.array_list.get(0).object_title));
        row(list, 9); // paging goes on after the refresh
        // Paging continues from the refreshed list: 11 earlier photos plus "fresh one" make 12.
        waitFor(() -> SMListFragment.array_list.size() == 12);

        shadowOf(app).clearNextStartedActivities();
        // Each of the three shortcut buttons must start its own activity: the camera, the local
        // gallery and the QR reader.
        assertTrue(main.findViewById(R.id.button_new_photo).performClick());
        assertEquals(SM_CameraActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertTrue(main.findViewById(R.id.button_album_photo).performClick());
        assertEquals(SocialmaticLocaleGallery.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertTrue(main.findViewById(R.id.button_qr_code).performClick());
        assertEquals(QRCodeReaderView.class.getName(), waitForNextActivity().getComponent().getClassName());
    }

    /**
     * Opens photo detail as an album photo. The titolo extra "detail" later becomes the print
     * job's name.
     */
    private PhotoDetailActivity detail(Store.Photo p) {
        Intent open = new Intent(app, PhotoDetailActivity.class);
        open.putExtra("item_id", String.valueOf(p.id));
        open.putExtra("object_type", "album_photo");
        open.putExtra("titolo", "detail");
        return Robolectric.buildActivity(PhotoDetailActivity.class, open).setup().get();
    }

    /** An activity that fetches one photo through TaskFragment. */
    public static class PhotoTaskHost extends android.support.v4.app.FragmentActivity implements TaskFragment.TaskCallbacks {
        /**
         * Left null until the fragment reports back. The test polls it to learn that the request
         * has completed.
         */
        com.jalrorix.interfaces.Result result;

        @Override
        public void OnWSRequestComplete(com.jalrorix.interfaces.Result result, int nErrorCode, String handler) {
            this.result = result;
        }
    }

    @Test
    public void taskFragmentFetchesThePhotoNamedInItsArguments() throws Exception {
        people();
        Store.Photo p = photoOf(luca, "harbour", "Milano");
        final PhotoTaskHost host = Robolectric.buildActivity(PhotoTaskHost.class).setup().get();
        TaskFragment task = new TaskFragment();
        android.os.Bundle arguments = new android.os.Bundle();
        arguments.putString("item_id", String.valueOf(p.id));
        task.setArguments(arguments);
        // commitNow attaches the fragment at once. The fragment then reads item_id from its
        // arguments and fetches that photo for its host.
        host.getSupportFragmentManager().beginTransaction().add(task, "task").commitNow();
        waitFor(() -> host.result != null);
        assertEquals("harbour", host.result.photo_detail.photo.photo_description);
    }

    @Test
    @Config(shadows = BackendTest.RecordingPrintManager.class)
    public void photoDetailShowsThePhotoAndPrintsIt() throws Exception {
        people();
        Store.Photo p = photoOf(luca, "Sunset <b>#sea</b>", "Milano", "sea");
        com.squareup.picasso.Picasso.with(app).invalidate(p.url); // ids repeat across tests: none of this address is held yet
        final PhotoDetailActivity detail = detail(p);
        // The HTML tags in the stored description are dropped on screen, so "Sunset <b>#sea</b>"
        // shows as "Sunset #sea".
        waitFor(() -> "Sunset #sea".equals(((TextView) detail.findViewById(R.id.titleItem)).getText().toString()));
        assertEquals("luca", ((TextView) detail.findViewById(R.id.autore)).getText().toString());
        // The 90x60 picture is fitted to the whole width of its box.
        final android.widget.ImageView photo = (android.widget.ImageView) detail.findViewById(R.id.photo_image);
        waitAsTimePasses(() -> photo.isShown() && photo.getDrawable() != null && photo.getWidth() > 0);
        // The 90x60 bitmap rectangle is mapped through the view's image matrix. Its on-screen
        // width must match the ImageView's width within one pixel.
        android.graphics.RectF shown = new android.graphics.RectF(0, 0, 90, 60);
        photo.getImageMatrix().mapRect(shown);
        assertEquals(photo.getWidth(), shown.width(), 1);

        RecordingPrintManager.jobs.clear();
        tap(detail, R.id.buttonPrint);
        waitFor(() -> RecordingPrintManager.jobs.size() == 1);
        // The job name is the titolo extra that detail() passes in.
        assertEquals("detail", RecordingPrintManager.jobs.get(0));
    }

    @Test
    public void coolAndUncoolChangeTheCounterOnTheStandInAndOnScreen() throws Exception {
        people();
        final Store.Photo p = photoOf(luca, "Sunset", "Milano");
        final PhotoDetailActivity detail = detail(p);
        final TextView cools = (TextView) detail.findViewById(R.id.cools);
        // The counter starts at zero. Each touch toggles anna's cool on the photo, both in the
        // store and on screen.
        waitFor(() -> cools.getText().toString().startsWith("0"));

        touch(detail.findViewById(R.id.button_cool_foto));
        waitFor(() -> cools.getText().toString().startsWith("1"));
        assertTrue(backend.store.coolers(p.id).contains(anna.id));
        // Cooling notifies with type "liked", the first notification stored in this test.
        assertEquals("liked", backend.store.notifications.get(0).type);

        touch(detail.findViewById(R.id.button_cool_foto));
        waitFor(() -> cools.getText().toString().startsWith("0"));
        assertTrue(backend.store.coolers(p.id).isEmpty());
    }

    @Test
    public void coolOnTwoCardsBeforeEitherReplyMarksBoth() throws Exception {
        people();
        Store.Photo first = photoOf(luca, "first", "");
        Store.Photo second = photoOf(luca, "second", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = flow(main);
        final Button top = (Button) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_cool_foto);
        final Button next;
        // Holding the backend's monitor keeps it from answering until both buttons have been
        // touched. Both requests are therefore in flight at once.
        synchronized (backend) { // the stand-in answers neither tap before both are made
            touch(top);
            list.scrollToPosition(1);
            waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
            next = (Button) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_cool_foto);
            touch(next);
        }
        // The buttons are disabled while a request is pending. Once both are enabled again, both
        // must read "uncool", and both photos must list anna as a cooler.
        waitFor(() -> top.isEnabled() && next.isEnabled());
        assertEquals(app.getString(R.string.uncool), top.getText().toString());
        assertEquals(app.getString(R.string.uncool), next.getText().toString());
        assertTrue(backend.store.coolers(first.id).contains(anna.id));
        assertTrue(backend.store.coolers(second.id).contains(anna.id));
    }

    @Test
    public void whoCooledListsTheCoolers() throws Exception {
        people();
        Store.Photo p = photoOf(luca, "Sunset", "Milano");
        backend.store.coolers(p.id).add(anna.id);
        // DetailsListActivity reads what to list from these static fields, so they must be set
        // before launch.
        DetailsListActivity.action_type = "get-coolers";
        DetailsListActivity.object_type = "album_photo";
        DetailsListActivity.object_id = String.valueOf(p.id);
        final DetailsListActivity list = launch(DetailsListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.list);
        // Anna was added directly as a cooler of the photo, so the first row must show her name.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 1);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("anna", ((TextView) first.findViewById(R.id.user)).getText().toString());
        // A touch on the row opens the cooler's profile, once the list has asked for a next page
        // and the empty reply has ended the paging (so no reply changes the rows under the finger).
        waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(list, "endData") && rows.getChildCount() > 0);
        touchOpens(rows.getChildAt(0), com.jalrorix.profile.ProfileActivity.class);
    }

    @Test
    public void commentsAreStoredShownAndTheMentionedUserIsTold() throws Exception {
        people();
        Store.UserRow bea = account("bea@example.org", "bea", "secret1");
        Store.Photo p = photoOf(luca, "Sunset", "Milano");
        final PhotoDetailActivity detail = detail(p);
        // Waits for the comment button to be wired up, since it has no listener until the photo
        // has loaded.
        waitFor(() -> detail.findViewById(R.id.button_commenta).hasOnClickListeners());
        shadowOf(app).clearNextStartedActivities();
        tap(detail, R.id.button_commenta);
        Intent open = waitForNextActivity();
        final FlowCommentsActivity comments = Robolectric.buildActivity(FlowCommentsActivity.class, open).setup().get();
        // The text mentions @bea, so a "commented_mention" notification must reach her besides the
        // stored comment.
        type(comments, R.id.message_text, "lovely light @bea");
        tap(comments, R.id.send_btn);
        waitFor(() -> backend.store.comments.size() == 1);
        assertEquals("lovely light @bea", backend.store.comments.get(0).body);
        final ListView shown = (ListView) comments.findViewById(R.id.message_listview);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
        boolean told = false;
        for (Store.Notification n : backend.store.notifications) {
            // Scans all notifications, because other notifications may be stored alongside the
            // mention.
            told |= n.recipientId == bea.id && n.type.equals("commented_mention");
        }
        assertTrue(told);

        // Sending empty text must not store a second comment.
        type(comments, R.id.message_text, "");
        tap(comments, R.id.send_btn);
        assertEquals(1, backend.store.comments.size());
    }

    @Test
    public void mapShowsWhereThePhotoWasPostedAndSeen() throws Exception {
        people();
        Store.Photo p = photoOf(luca, "Sunset", "Milano");
        // The photo is posted at one position and seen by anna at another place (the Paris
        // sighting), which gives two markers.
        p.lat = 45.46;
        p.lon = 9.19;
        Store.Sighting s = new Store.Sighting();
        s.photoId = p.id;
        s.userId = anna.id;
        s.lat = 48.85;
        s.lon = 2.35;
        s.city = "Paris";
        s.moved = true;
        backend.store.sightings.add(s);
        Intent open = new Intent(app, MapFlowActivity.class);
        open.putExtra("item_id", String.valueOf(p.id));
        open.putExtra("object_id", String.valueOf(p.id));
        open.putExtra("object_type", "album_photo");
        open.putExtra("titolo", "map");
        MapFlowActivity map = Robolectric.buildActivity(MapFlowActivity.class, open).setup().get();
        final com.google.android.gms.maps.GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
        // Expects one marker for the photo's own position and one for the sighting, with the
        // camera set.
        waitFor(() -> google.markers.size() == 2);
        assertNotNull(google.camera);
    }

    @Test
    public void citiesOfAFlowItemOpenASearchForOne() throws Exception {
        people();
        Store.Photo p = photoOf(luca, "Sunset", "Milano", "sea");
        Store.Sighting s = new Store.Sighting();
        s.photoId = p.id;
        s.city = "Paris";
        backend.store.sightings.add(s);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View item = row(flow(main), 0);
        // The cities count of 2 covers the photo's own city and the Paris sighting.
        assertEquals("2", ((TextView) item.findViewById(R.id.button_cities)).getText().toString());
        assertTrue(item.findViewById(R.id.button_cities).performClick());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.widget.GridView names = (android.widget.GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cities);
        shadowOf(app).clearNextStartedActivities();
        // Item 1 in the cities grid is Paris. Touching it opens a search for that name.
        shadowOf(names).performItemClick(1);
        Intent search = waitForNextActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Paris", search.getStringExtra("query"));
    }

    /** Share on the first card, beside "View all N comments" (text measured as drawn: native graphics). */
    private void shareVia(MainActivity main, int choice) throws Exception {
        final RecyclerView list = flow(main);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) item.findViewById(R.id.commenti)).getText().toString().startsWith("View all 3"));
        touch(item.findViewById(R.id.share_btn));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(share).clickOnItem(choice);
    }

    /**
     * Adds three comments by anna to the photo and returns the same photo, so the call can wrap
     * photoOf.
     */
    private Store.Photo commented(Store.Photo p) {
        for (int i = 1; i <= 3; i++) {
            Store.Comment c = new Store.Comment();
            c.id = backend.store.nextId();
            c.objectId = p.id;
            c.userId = anna.id;
            c.body = "comment " + i;
            c.at = System.currentTimeMillis() / 1000;
            backend.store.comments.add(c);
        }
        return p;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareAFlowItemToTwitterWithItsLink() throws Exception {
        people();
        Store.Photo p = commented(photoOf(luca, "Sunset", "Milano"));
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // The Twitter package is registered with the shadow package manager before MainActivity
        // starts, so the app finds it installed.
        shadowOf(app.getPackageManager()).installPackage(twitter);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        shareVia(main, 1);
        Intent tweet = waitForNextActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        // The tweet text must end with the public photo link, which is built from the photo id.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith("user/photodetail/view?p=" + p.id));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void suggestAFlowItemToMyFollowers() throws Exception {
        people();
        Store.UserRow bea = account("bea@example.org", "bea", "secret1");
        // bea follows anna, so anna's suggestion has a follower to reach.
        follows(bea, anna);
        final Store.Photo p = commented(photoOf(luca, "Sunset", "Milano"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shareVia(main, 2);
        // The latest recorded action must become "item_suggested", with anna as subject and the
        // photo as object.
        waitFor(() -> backend.store.actions.get(backend.store.actions.size() - 1).type.equals("item_suggested"));
        Store.Action suggested = backend.store.actions.get(backend.store.actions.size() - 1);
        assertEquals(anna.id, suggested.subjectId);
        assertEquals(p.id, suggested.objectId);
        // The last notification stored goes to bea, anna's follower.
        assertEquals(bea.id, backend.store.notifications.get(backend.store.notifications.size() - 1).recipientId);
    }
}
