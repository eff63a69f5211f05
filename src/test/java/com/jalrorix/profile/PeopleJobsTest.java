/*
 * Drives ProfileActivity and the follow tab of MainActivity under Robolectric against the backend
 * Store of BackendTest. The tests check a profile's header and album, deleting a photo by long
 * press, listing and changing followers and followings, and how a follow changes the photo flow.
 * Each test starts with people(), which creates anna and luca and signs in as anna, so every
 * screen is seen from anna's side. Store rows are changed directly between steps, and a newly
 * built activity is expected to show the changed values. header() and album() read private fields
 * of ProfileActivity by reflection, so renaming those fields breaks the tests only when they run.
 */
package com.jalrorix.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.BackendTest;
import com.jalrorix.graphics.GridViewWithHeaderAndFooter;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest extends BackendTest {
    /**
     * Set by people(); null in any test that has not called it.
     */
    private Store.UserRow anna;
    private Store.UserRow luca;

    /**
     * luca gets a status message here so the profile test can find it in the header. Signing in as
     * anna last makes luca's profile someone else's and anna's her own.
     */
    private void people() {
        anna = account("anna@example.org", "anna", "secret1");
        luca = account("luca@example.org", "luca", "secret1");
        luca.statusMsg = "shooting in Milano";
        loginAs(anna);
    }

    /**
     * The user id travels as a string extra named UserID. The wait ends either when the display
     * name is filled or when the private box is shown, because a private profile is expected to
     * show the box and may leave the name empty. Without the second branch, the wait on a private
     * profile could not end.
     */
    private ProfileActivity profile(Store.UserRow u) throws Exception {
        Intent open = new Intent(app, ProfileActivity.class);
        open.putExtra("UserID", String.valueOf(u.id));
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        waitFor(() -> ((TextView) header(profile).findViewById(R.id.display_name)).getText().length() > 0
                || profile.findViewById(R.id.box_profile_private).getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * Reads the private mHeader field; the album test expects this view to sit, through one
     * wrapper, inside the album grid.
     */
    private static View header(ProfileActivity profile) {
        return ReflectionHelpers.getField(profile, "mHeader");
    }

    /**
     * Reads the private items field; its size is the number of album entries loaded so far, which
     * the tests wait on.
     */
    private static List<?> album(ProfileActivity profile) {
        return ReflectionHelpers.getField(profile, "items");
    }

    @Test
    public void profileShowsTheUsersDataAndAlbum() throws Exception {
        people();
        // With luca counted as following anna, luca's header shows a Following count of 1,
        // compared after trimming spaces.
        follows(luca, anna);
        photoOf(luca, "first", "Milano");
        photoOf(luca, "second", "Paris");
        final ProfileActivity profile = profile(luca);
        assertEquals("shooting in Milano", ((TextView) header(profile).findViewById(R.id.status)).getText().toString());
        assertEquals("1", ((TextView) header(profile).findViewById(R.id.Following_count)).getText().toString().trim());
        // The message box is visible because the viewer, anna, is not the profile's owner.
        assertEquals(View.VISIBLE, header(profile).findViewById(R.id.box_message_btn).getVisibility());
        waitFor(() -> album(profile).size() == 2);
        // A layout at the screen's size, then a measure pass as the next frame makes.
        View grid = profile.findViewById(R.id.gridview_Photo_Album);
        int w = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY);
        grid.measure(w, h);
        grid.layout(0, 0, 720, 1280);
        // This is the pass under test: with width fixed at 720 and height unbounded, the header's
        // cell must keep the full 720 width and a positive height, and the filler beside it must
        // match that height so the first row is even.
        grid.measure(w, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View cell = (View) header(profile).getParent();
        assertTrue(cell.getParent() == grid && cell.getHeight() > 0 && cell.getWidth() == 720);
        View filler = ((android.view.ViewGroup) grid).getChildAt(1);
        assertEquals(cell.getHeight(), filler.getHeight());
        // Child 3 must start at or below the bottom of the header cell, so it lies in a later row
        // instead of overlapping the header.
        assertTrue(((android.view.ViewGroup) grid).getChildAt(3).getTop() >= cell.getBottom());

        // Set straight on the row; "owner" is the value the privacy screen stores for only me, as
        // SettingsTest checks. A profile opened afterwards shows the private box instead of the
        // data.
        luca.privacy = "owner";
        ProfileActivity closed = profile(luca);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.box_profile_private).getVisibility());
    }

    @Test
    public void longPressDeletesOneOfMyPhotos() throws Exception {
        people();
        // Both photos are anna's own, so the delete offer on long press applies to them; keep is
        // the one that must survive.
        Store.Photo keep = photoOf(anna, "keep", "");
        final Store.Photo drop = photoOf(anna, "drop", "");
        final ProfileActivity profile = profile(anna);
        waitFor(() -> album(profile).size() == 2);
        // One's own profile offers no follow or message.
        assertFalse(header(profile).findViewById(R.id.follow_btn).isShown() || header(profile).findViewById(R.id.message_btn).isShown());
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) profile.findViewById(R.id.gridview_Photo_Album);
        View first = null;
        // Adapter positions with a null item are skipped, so first becomes the first position that
        // holds a photo. If no position held one, first stays null and the lookup after the loop
        // throws. getView with a null convertView builds a fresh cell, detached from the grid,
        // which is enough to reach its long-click listener.
        for (int i = 0; i < grid.getAdapter().getCount() && first == null; i++) {
            if (grid.getAdapter().getItem(i) != null) {
                first = grid.getAdapter().getView(i, null, grid);
            }
        }
        View image = first.findViewById(R.id.picture);
        // performLongClick returns true only when a listener handled the press, which is expected
        // to open a confirmation dialog whose positive button deletes. The test relies on the
        // first photo cell being drop, the photo created last.
        assertTrue(image.performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> drop.deleted);
        // Both the Store flag and the album count are checked, so the deletion must reach the
        // backend and the list must also lose the cell.
        waitFor(() -> album(profile).size() == 1);
        assertFalse(keep.deleted);
    }

    /**
     * Page 1 of the pager is the follow tab. Switching without smooth scroll and then idling the
     * main looper lets posted work run before the lists are looked up.
     */
    private MainActivity followTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void myFollowersAndTheOnesIFollowAreListed() throws Exception {
        people();
        // Afterwards anna has two followers, luca and bea, and follows only luca, so the two
        // buttons must show 2 and 1.
        Store.UserRow bea = account("bea@example.org", "bea", "secret1");
        follows(luca, anna);
        follows(bea, anna);
        follows(anna, luca);
        luca.gender = ""; // none given: the row shows the neutral avatar
        bea.profilePhotoUrl = null; // no photo at all
        luca.profilePhotoUrl = null;
        // These names are what the message screen's display_name extra is expected to carry.
        bea.name = "Bea";
        luca.name = "Luca";
        MainActivity main = followTab();
        final RecyclerView followers = (RecyclerView) main.findViewById(R.id.recyclerView_follower);
        final RecyclerView following = (RecyclerView) main.findViewById(R.id.recyclerView_following);
        waitFor(() -> followers.getAdapter() != null && following.getAdapter() != null
                && followers.getAdapter().getItemCount() >= 2 && following.getAdapter().getItemCount() >= 1);
        assertTrue(((TextView) main.findViewById(R.id.btn_follower)).getText().toString().contains("2"));
        assertTrue(((TextView) main.findViewById(R.id.btn_following)).getText().toString().contains("1"));
        // The followers list is shown first; touching the Following button swaps which list is
        // visible.
        assertTrue(followers.isShown() && !following.isShown());
        touch(main.findViewById(R.id.btn_following));
        assertTrue(following.isShown() && !followers.isShown());

        // Unfollow from the row; Followers, then Following again lists no one.
        waitFor(() -> following.findViewHolderForAdapterPosition(0) != null);
        // Clearing the started activities makes waitForNextActivity return the intent of the
        // message button and not an earlier one.
        shadowOf(app).clearNextStartedActivities();
        touch(following.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_btn));
        Intent write = waitForNextActivity();
        assertEquals("luca", write.getStringExtra("nickName"));
        assertEquals("Luca", write.getStringExtra("display_name"));
        // In the Following list, the follow button of a followed user unfollows; the label is
        // expected to end with ": 0" once anna follows no one.
        touch(following.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.follow_btn));
        waitFor(() -> ((TextView) main.findViewById(R.id.btn_following)).getText().toString().endsWith(": 0"));
        // follow(follower, followed) looks up the pair, so null means anna no longer follows luca
        // in the Store.
        assertTrue(backend.store.follow(anna.id, luca.id) == null);
        // Switching to Followers and back reloads Following, which must then show its empty text
        // and hold no items.
        touch(main.findViewById(R.id.btn_follower));
        waitFor(() -> followers.getAdapter().getItemCount() >= 2);
        touch(main.findViewById(R.id.btn_following));
        waitFor(() -> main.findViewById(R.id.noItemsTextViewFollowing).isShown());
        assertEquals(0, following.getAdapter().getItemCount());

        // Follow back from a follower's row.
        touch(main.findViewById(R.id.btn_follower));
        // Only rows currently attached to the RecyclerView are searched, matched by nickname. If
        // two rows matched, the last would win; if none did, beaRow stays null and the next touch
        // throws.
        View beaRow = null;
        for (int i = 0; i < followers.getChildCount(); i++) {
            View row = followers.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.user);
            if (name != null && "bea".contentEquals(name.getText())) {
                beaRow = row;
            }
        }
        touch(beaRow.findViewById(R.id.follow_btn));
        // anna following bea back is checked in the Store; the message button of the same row then
        // opens a message screen addressed to bea.
        waitFor(() -> backend.store.follow(anna.id, bea.id) != null);
        shadowOf(app).clearNextStartedActivities();
        touch(beaRow.findViewById(R.id.message_btn));
        write = waitForNextActivity();
        assertEquals("bea", write.getStringExtra("nickName"));
        assertEquals("Bea", write.getStringExtra("display_name"));
    }

    @Test
    public void emptyFollowerListsShowTheirEmptyState() throws Exception {
        // No follows exist at all, so the Followers list is expected to show its empty-state text.
        people();
        final MainActivity main = followTab();
        waitFor(() -> main.findViewById(R.id.noItemsTextViewFollower).getVisibility() == View.VISIBLE);
    }

    @Test
    public void followAndUnfollowFromAProfileChangeTheGraphAndTheFlow() throws Exception {
        people();
        photoOf(luca, "luca's harbour", "");
        photoOf(anna, "my own", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any follow, anna's flow holds her own photo but not luca's; the wait also
        // requires a tag on the main screen's Following button.
        waitFor(() -> flowHas("my own") && !flowHas("luca's harbour") && main.findViewById(R.id.btn_following).getTag() != null);
        ProfileActivity profile = profile(luca);
        View follow = header(profile).findViewById(R.id.follow_btn);
        // performClick returns true when a click listener ran; the Store must then hold anna
        // following luca.
        assertTrue(follow.performClick());
        waitFor(() -> backend.store.follow(anna.id, luca.id) != null);

        // A pull to refresh on the open main screen is expected to bring luca's photo into the
        // flow.
        pullToRefresh(main);
        waitFor(() -> flowHas("luca's harbour"));

        // Clicking the same header button again unfollows, so the button toggles. After another
        // refresh, luca's photo must leave the flow while anna's own stays.
        assertTrue(follow.performClick());
        waitFor(() -> backend.store.follow(anna.id, luca.id) == null);
        pullToRefresh(main);
        waitFor(() -> !flowHas("luca's harbour") && flowHas("my own"));
    }
}
