/*
 * Robolectric tests of the conversation list, chat, paging and new-message screens, run against
 * the in-memory backend of BackendTest. Each test first calls people() to create three accounts
 * and log in as anna. It then seeds conversations and messages straight into backend.store, builds
 * the activities, and drives them with taps, typing and touch events. The assertions wait on both
 * the list adapters and the store, so they check what the UI shows and what reached the backend.
 */
package com.jalrorix.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalrorix.BackendTest;
import com.jalrorix.gallery.SMGallery;
import com.jalrorix.interfaces.Conversation;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends BackendTest {
    private Store.UserRow anna;
    private Store.UserRow luca;
    private Store.UserRow bea;

    /**
     * Must run before any activity is built: the screens act as whoever is logged in, which here
     * is anna.
     */
    private void people() {
        anna = account("anna@example.org", "anna", "secret1");
        luca = account("luca@example.org", "luca", "secret1");
        bea = account("bea@example.org", "bea", "secret1");
        loginAs(anna);
    }

    /**
     * Switches the pager to page 2 with no animation. Waits for more than two adapter items,
     * because the tests read conversations from position 1 onward.
     */
    private ListView conversations(MainActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        final ListView list = (ListView) main.findViewById(R.id.message_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    /**
     * The position is a raw adapter index, so it includes whatever item sits at position 0.
     */
    private Conversation rowAt(ListView list, int position) {
        return (Conversation) list.getItemAtPosition(position);
    }

    /** A finger pulls the list down from its upper part, and the refresh spinner shows. */
    private static void pullDown(ListView list) {
        // The gesture starts at the list's horizontal centre, a quarter of the way down, in window
        // coordinates.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        android.view.View window = list.getRootView();
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 50 px, 16 ms apart, drag the finger 500 px down. The release comes at that
        // same point at 200 ms.
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * 50, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 500, 0));
        // Relies on the list's direct parent being the SwipeRefreshLayout; any other parent fails
        // the cast.
        android.support.v4.widget.SwipeRefreshLayout swipe = (android.support.v4.widget.SwipeRefreshLayout) list.getParent();
        assertTrue(swipe.isRefreshing());
        // The spinner's move ends as a drawn frame would end it (Robolectric draws none): the refresh starts.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                org.robolectric.util.ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
    }

    @Test
    public void conversationsNewestFirstWithUnreadStateAndDeleteOne() throws Exception {
        people();
        Store.Conversation withLuca = conversation(anna, luca);
        say(withLuca, anna, "hi luca");
        say(withLuca, luca, "hi anna");
        Store.Conversation withBea = conversation(anna, bea);
        Store.Message last = say(withBea, bea, "coffee?");
        // Marking bea's latest message as read by anna should give that row read = 1, while luca's
        // row stays at 0.
        withBea.lastRead.put(anna.id, last.id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = conversations(main);
        // Bea's conversation holds the newest message, so it comes first at position 1.
        assertEquals(String.valueOf(withBea.id), rowAt(list, 1).conversation_id);
        assertEquals(1, rowAt(list, 1).read);
        assertEquals(String.valueOf(withLuca.id), rowAt(list, 2).conversation_id);
        assertEquals(0, rowAt(list, 2).read);

        // Luca writes again; a pull on the list brings his conversation to the top.
        say(withLuca, luca, "back online");
        pullDown(list);
        // The newer message from luca should reorder the list only after the pull-to-refresh
        // reload.
        waitFor(() -> String.valueOf(withLuca.id).equals(rowAt(list, 1).conversation_id));

        // A long click on row 1 must be consumed (true) and open the dialog whose neutral button
        // deletes the conversation.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> withLuca.hiddenFor.contains(anna.id));
        waitFor(() -> !String.valueOf(withLuca.id).equals(rowAt(list, 1).conversation_id));
        // Deleting hides the conversation only for the one who deleted it; luca still has it.
        assertFalse(withLuca.hiddenFor.contains(luca.id));
    }

    @Test
    public void readAndReplyWithTextAndAPhotoFromMyAlbum() throws Exception {
        people();
        Store.Conversation withLuca = conversation(anna, luca);
        say(withLuca, luca, "first");
        say(withLuca, anna, "second");
        say(conversation(anna, bea), bea, "coffee?");
        Store.Photo mine = photoOf(anna, "my beach", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = conversations(main);
        // Bea's message was seeded last, so luca's conversation is second, at position 2.
        assertEquals(String.valueOf(withLuca.id), rowAt(list, 2).conversation_id);
        // Clears earlier starts so that the intent awaited next is the one this click produces.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(list).performItemClick(2);
        Intent open = waitForNextActivity();
        assertEquals(String.valueOf(withLuca.id), open.getStringExtra("CONVERSATIONS_ID_KEY"));
        final ConversationDetailsView chat = Robolectric.buildActivity(ConversationDetailsView.class, open).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.message_listview2);
        // The chat lists oldest first: "first" at index 0 and "second" at index 1.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals("first", ((com.jalrorix.interfaces.Message) messages.getAdapter().getItem(0)).message);
        assertEquals("second", ((com.jalrorix.interfaces.Message) messages.getAdapter().getItem(1)).message);

        type(chat, R.id.message_text, "see you");
        tap(chat, R.id.send_btn);
        waitFor(() -> messages.getAdapter().getCount() == 3);
        assertEquals("see you", ((com.jalrorix.interfaces.Message) messages.getAdapter().getItem(2)).message);
        // The test expects the store's first entry for the conversation to be the message just
        // sent.
        assertEquals("see you", backend.store.messagesOf(withLuca.id).get(0).body);

        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent: the photo button reacts to the touch itself, not to a
        // click, and starts the gallery for a result.
        chat.findViewById(R.id.upload_photo_msg).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SMGallery.class.getName(), pick.getComponent().getClassName());
        pickFromMyAlbum(chat, pick);
        waitFor(() -> backend.store.messagesOf(withLuca.id).get(0).isPhoto);
        assertEquals(mine.id, backend.store.messagesOf(withLuca.id).get(0).photoId);
        // Four rows: the two seeded messages, the text reply and the photo.
        waitFor(() -> messages.getAdapter().getCount() == 4);
        // Both sends went to this conversation: it leads the list, and bea's keeps its own last message.
        assertEquals(String.valueOf(withLuca.id), rowAt(list, 1).conversation_id);
        assertEquals("coffee?", rowAt(list, 2).last_message_body);
    }

    @Test
    public void olderMessagesLoadAtTheTop() throws Exception {
        people();
        Store.Conversation withLuca = conversation(anna, luca);
        // Odd-numbered messages come from luca and even-numbered ones from anna, 25 in all.
        for (int i = 1; i <= 25; i++) {
            say(withLuca, i % 2 == 0 ? anna : luca, "message " + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = conversations(main);
        shadowOf(app).clearNextStartedActivities();
        shadowOf(list).performItemClick(1);
        final ConversationDetailsView chat = Robolectric.buildActivity(ConversationDetailsView.class, waitForNextActivity()).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.message_listview2);
        // The first load brings the newest 20, so index 0 is message 25 − 20 + 1 = 6.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 20);
        assertEquals("message 6", ((com.jalrorix.interfaces.Message) messages.getAdapter().getItem(0)).message);

        // Scrolling to the top row triggers the load of older messages. The idle lets the scroll
        // callbacks run.
        messages.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // All 25 messages are now listed, oldest first.
        waitFor(() -> messages.getAdapter().getCount() == 25);
        assertEquals("message 1", ((com.jalrorix.interfaces.Message) messages.getAdapter().getItem(0)).message);
        assertEquals("message 25", ((com.jalrorix.interfaces.Message) messages.getAdapter().getItem(24)).message);
    }

    @Test
    public void newConversationWithAUserReachesTheirListAndEmptyIsNotSent() throws Exception {
        people();
        Intent open = new Intent(app, NewMessageView.class);
        open.putExtra("user_id", String.valueOf(luca.id));
        // A profile hands on "name surname": a blank one for a user with neither.
        open.putExtra("display_name", " ");
        open.putExtra("nickName", "luca");
        open.putExtra("user_gender", "M");
        open.putExtra("photo_profile_url", "");
        NewMessageView write = Robolectric.buildActivity(NewMessageView.class, open).setup().get();
        assertEquals("luca", ((android.widget.TextView) write.findViewById(R.id.recipient_name)).getText().toString());
        // An empty message only shows a toast; nothing reaches the store.
        tap(write, R.id.send_btn);
        assertEquals(write.getString(R.string.please_enter_message_str), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.messages.isEmpty());

        type(write, R.id.message_text, "hello from anna");
        tap(write, R.id.send_btn);
        waitFor(() -> backend.store.messages.size() == 1);
        // This is the only conversation, made by the send, and it must include both users.
        Store.Conversation c = backend.store.conversations.values().iterator().next();
        assertTrue(c.participantIds.contains(luca.id) && c.participantIds.contains(anna.id));
        // The screen closes itself once the send has succeeded.
        waitFor(write::isFinishing);

        // Luca, the receiver, sees the new conversation at the top as unread (read = 0).
        loginAs(luca);
        final ListView list = conversations(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(String.valueOf(c.id), rowAt(list, 1).conversation_id);
        assertEquals(0, rowAt(list, 1).read);
    }

    @Test
    public void newConversationButtonLetsMePickOneIFollow() throws Exception {
        people();
        // The recipient spinner offers only accounts that anna follows, so bea is its single
        // entry.
        follows(anna, bea);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(app).clearNextStartedActivities();
        // performClick returns true only when a click listener is set on the button.
        assertTrue(main.findViewById(R.id.button_add_conversations).performClick());
        Intent open = waitForNextActivity();
        final NewMessageView write = Robolectric.buildActivity(NewMessageView.class, open).setup().get();
        final Spinner recipients = (Spinner) write.findViewById(R.id.recipient_spinner);
        waitFor(() -> recipients.getAdapter() != null && recipients.getAdapter().getCount() == 1);
        assertEquals("bea", recipients.getAdapter().getItem(0));
        type(write, R.id.message_text, "hi bea");
        tap(write, R.id.send_btn);
        waitFor(() -> backend.store.messages.size() == 1);
        assertTrue(backend.store.conversations.values().iterator().next().participantIds.contains(bea.id));
    }
}
