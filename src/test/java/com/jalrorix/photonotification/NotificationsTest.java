/*
 * Robolectric tests of push handling, the notification list and the tab badges, run against
 * BackendTest's store. push() sends the receive broadcast that the push library's receiver turns
 * into a start of GCMIntentService. It then runs that service and idles its own looper so the
 * handling ends before the test goes on. listen() collects the intents sent through
 * LocalBroadcastManager. entry() builds one payload entry with a fixed sender and notification id.
 * Most tests log in as anna through people(); the last one skips the login to check that pushes
 * are dropped.
 */
package com.jalrorix.photonotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gcm.GCMBaseIntentService;
import com.jalrorix.BackendTest;
import com.jalrorix.flow.PhotoDetailActivity;
import com.jalrorix.socialmatic_mob.BootActivity;
import com.jalrorix.socialmatic_mob.GCMIntentService;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.socialmatic_mob.ServiceNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends BackendTest {
    private Store.UserRow anna;
    private Store.UserRow luca;

    private void people() {
        anna = account("anna@example.org", "anna", "secret1");
        luca = account("luca@example.org", "luca", "secret1");
        loginAs(anna);
    }

    @Test
    public void activityNotificationsListAndOpenTheItemMarkingItRead() throws Exception {
        people();
        Store.Photo p = photoOf(anna, "mine", "");
        // Anna receives a "liked" notification from luca on her photo; the returned row lets the
        // test watch its mitigated flag.
        final Store.Notification liked = backend.store.notify(anna.id, luca.id, "liked", "photo", "PHOTO", p.id);
        PhotoNotificationFragment.newNotification = false; // a fresh start: no push yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5, false);
        final ListView list = (ListView) main.findViewById(R.id.photonotification_listview);
        // Waits for at least one row beyond the headers and footers.
        waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        // A comment is pushed and listed at once; Update then lists the stand-in's two, once each.
        backend.store.notify(anna.id, luca.id, "commented", "photo", "PHOTO", p.id);
        push("{\"notifications_payload\":[[" + entry("commented", String.valueOf(p.id), "{\"label\":\"PHOTO\"}") + "]]}");
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        touch(main.findViewById(R.id.update_btn));
        waitFor(() -> list.getFooterViewsCount() == 0); // the loader row goes with the reply
        // Still two after the reload: the pushed comment is not listed twice.
        assertEquals(list.getHeaderViewsCount() + 2, list.getCount());
        shadowOf(app).clearNextStartedActivities();
        // Position header + 1 is the second row, the older "liked" entry. Touching it marks it in
        // the store and opens the photo.
        touch(list.getChildAt(list.getHeaderViewsCount() + 1));
        waitFor(() -> liked.mitigated);
        Intent detail = waitForNextActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(p.id), detail.getStringExtra("item_id"));
    }

    @Test
    public void badgesShowTheUnreadCountsAndViewingATabResetsIt() throws Exception {
        people();
        Store.Photo p = photoOf(anna, "mine", "");
        backend.store.notify(anna.id, luca.id, "liked", "photo", "PHOTO", p.id);
        backend.store.notify(anna.id, luca.id, "photo_seen", "photo", "PHOTO", p.id);
        backend.store.notify(anna.id, luca.id, "friend_follow", "friend", "", luca.id);
        final Store.Notification message = backend.store.notify(anna.id, luca.id, "message_new", "message", "", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badges are static fields on MainActivity. Photo counts "liked" and "photo_seen" (2),
        // follow counts "friend_follow" (1) and message counts "message_new" (1).
        waitFor(() -> MainActivity.photo_notify_badge.getVisibility() == View.VISIBLE
                && "2".equals(MainActivity.photo_notify_badge.getText().toString()));
        assertEquals("1", MainActivity.follow_notify_badge.getText().toString());
        assertEquals("1", MainActivity.message_notify_badge.getText().toString());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Showing the messages tab marks the message notification read in the store and hides its
        // badge.
        waitFor(() -> message.read);
        waitFor(() -> MainActivity.message_notify_badge.getVisibility() != View.VISIBLE);
    }

    /** The push service delivers a message: GCM's receiver hands it to the app's service. */
    private void push(String json) throws Exception {
        // The category must be the app's package for the receiver to take the broadcast, and the
        // payload goes in the "message" extra.
        Intent received = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
        received.addCategory(app.getPackageName());
        received.putExtra("message", json);
        app.sendBroadcast(received);
        // A one-slot array lets the lambda hand the started service's intent back to the test.
        final Intent[] service = new Intent[1];
        waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(GCMIntentService.class.getName(), service[0].getComponent().getClassName());
        // Creates the service and delivers the start as flags 0, start id 1.
        GCMIntentService handler = Robolectric.buildService(GCMIntentService.class, service[0]).create().startCommand(0, 1).get();
        // The message is handled on the service's own thread: it ends before the test goes on.
        shadowOf((android.os.Looper) org.robolectric.util.ReflectionHelpers.getField(handler, "mServiceLooper")).idle();
    }

    private Notification waitForNotification() throws Exception {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // Returns the first posted notification; the tests post only one.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * The returned list fills as broadcasts with this action arrive on the main looper.
     */
    private List<Intent> listen(String action) {
        final List<Intent> got = new ArrayList<Intent>();
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /**
     * The sender fields and the notification id are fixed. The parameters argument is raw JSON and
     * is inserted without quotes.
     */
    private static String entry(String type, String objectId, String parameters) {
        return "{\"notification_type\":\"" + type + "\",\"nickname\":\"luca\",\"display_name\":\"Luca B\",\"user_id\":\"7\","
                + "\"gender\":\"M\",\"photo_profile_url\":\"\",\"user_type\":\"Personal\",\"notification_id\":\"300\","
                + "\"object_id\":\"" + objectId + "\",\"parameters\":" + parameters + "}";
    }

    @Test
    public void aPushedCoolIsNotifiedBroadcastToTheListAndRefreshesTheCounters() throws Exception {
        people();
        List<Intent> lists = listen("NOTIFICATIONS_RECEIVER");
        List<Intent> counters = listen("UPDATE_NOTIFICATIONS_COUNTERS_BROADCAST");
        push("{\"notifications_payload\":[[" + entry("liked", "77", "{\"label\":\"PHOTO\"}") + "]]}");
        Notification shown = waitForNotification();
        // A "liked" push is worded as "cooled" in the expanded text, and tapping it opens
        // BootActivity.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("luca cooled your photo"));
        assertEquals(BootActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        waitFor(() -> !lists.isEmpty() && !counters.isEmpty());
        assertNotNull(lists.get(0).getStringExtra(PhotoNotificationFragment.PHOTO_UPDATES));
        // The push sets the static flag that the first test resets before building its screen.
        assertTrue(PhotoNotificationFragment.newNotification);
    }

    @Test
    public void aPushedMessageAndFollowerReachTheOpenLists() throws Exception {
        people();
        List<Intent> lists = listen("NOTIFICATIONS_RECEIVER");
        push("{\"notifications_payload\":[[" + entry("message_new", "40", "{\"message_id\":\"501\",\"message_body\":\"ciao\","
                + "\"isPhoto\":false,\"photo_thumb_url\":\"\",\"creation_date\":\"1433160000000\",\"photo_id\":\"\","
                + "\"photo_orientation\":\"\",\"participants\":[{\"user_id\":\"7\",\"nickname\":\"luca\",\"photo_profile_url\":\"\"}],"
                + "\"formatted_last_received_date\":\"2015-06-01 12:00:00\",\"unread_msg\":\"2\"}") + "]]}");
        waitFor(() -> !lists.isEmpty());
        // A new message is forwarded to the conversation list with the message text in
        // CONVERSATIONS_UPDATES.
        assertTrue(lists.get(0).getStringExtra("CONVERSATIONS_UPDATES").contains("ciao"));

        lists.clear();
        push("{\"notifications_payload\":[[" + entry("friend_follow", "7", "{\"user_status\":\"hi\","
                + "\"already_followed\":\"false\",\"total_follower\":\"3\"}") + "]]}");
        waitFor(() -> !lists.isEmpty());
        // A new follower is forwarded to the followers list under FOLLOWERS_UPDATES.
        assertTrue(lists.get(0).getStringExtra(com.jalrorix.follow.FollowListFragment.FOLLOWERS_UPDATES).contains("luca"));
        // These updates go only through LocalBroadcastManager: no app-wide broadcast carries that
        // action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("NOTIFICATIONS_RECEIVER".equals(sent.getAction()));
        }
    }

    @Test
    public void aServiceMessageOpensServiceNews() throws Exception {
        people();
        // A service message builds a notification that opens ServiceNews, which shows the body.
        push("{\"service_message\":\"1\",\"from_name\":\"Socialmatic\",\"subject\":\"Maintenance\",\"body\":\"Back at noon\"}");
        Notification shown = waitForNotification();
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ServiceNews.class.getName(), open.getComponent().getClassName());
        ServiceNews news = Robolectric.buildActivity(ServiceNews.class, open).setup().get();
        assertEquals("Back at noon", ((android.widget.TextView) news.findViewById(R.id.content_news)).getText().toString());
    }

    @Test
    public void aPushWithoutASessionIsIgnored() throws Exception {
        // The account exists but no one is logged in, so the push must post nothing.
        account("anna@example.org", "anna", "secret1");
        push("{\"service_message\":\"1\",\"from_name\":\"Socialmatic\",\"subject\":\"Maintenance\",\"body\":\"Back at noon\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
