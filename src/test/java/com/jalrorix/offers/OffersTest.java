/*
 * Robolectric tests of the offers tab, the offer creation form and the offer detail screen, run
 * against BackendTest's store. Each test first calls people(business), which creates a Business
 * account named shop and a personal one named anna. It also records a cover image URL and logs in
 * as one of the two. The account type is set both on the store row and through the app's encrypted
 * user data. Offers are inserted directly by offer(), then checked in the list, in the detail
 * screen and in the store after UI actions.
 */
package com.jalrorix.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrorix.BackendTest;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class OffersTest extends BackendTest {
    private Store.UserRow shop;
    private Store.UserRow anna;
    private String cover;

    private void people(boolean business) throws Exception {
        shop = account("shop@example.org", "shop", "secret1");
        shop.accountType = "Business";
        anna = account("anna@example.org", "anna", "secret1");
        // Only the photo's URL is kept, as the cover for every offer made by offer(); the photo
        // row itself is marked deleted.
        Store.Photo image = photoOf(shop, "offer cover", "");
        image.deleted = true;
        cover = image.url;
        loginAs(business ? shop : anna);
        // Sets the client-side account type to match the logged-in account.
        com.jalrorix.user.User.SetDataWithKeyAndEncrypt(app, "SocialMatic_Account_type", business ? "Business" : "Personal");
    }

    private Store.Offer offer(Store.UserRow owner, String title) {
        Store.Offer o = new Store.Offer();
        // Ids come from the store's own counter, so offers do not collide with the users and
        // photos made earlier.
        o.id = backend.store.nextId();
        o.ownerId = owner.id;
        o.title = title;
        o.price = "10";
        o.currency = "€";
        o.category = "discount";
        o.url = cover;
        // Creation time is stored in seconds, not milliseconds.
        o.createdAt = System.currentTimeMillis() / 1000;
        backend.store.offers.put(o.id, o);
        return o;
    }

    /**
     * Page 3 with no animation. The idle lets the fragment build its views before the list is
     * looked up.
     */
    private ListView offersTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.offer_listview);
    }

    private static int rows(ListView list) {
        // Returns -1 while no adapter is bound, so a wait for 0 rows cannot pass early. For
        // example, 4 items with one header and one footer give 2 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view (no view to reuse) at the index past the headers, so it reflects
        // the current data, not what is on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void personalAccountsBrowseWithoutMineOrCreate() throws Exception {
        people(false);
        offer(shop, "2x1 pizza");
        Store.Offer closed = offer(shop, "old deal");
        closed.closed = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = offersTab(main);
        // The closed offer is left out, so one row remains.
        waitFor(() -> rows(list) == 1);
        assertEquals("2x1 pizza", ((TextView) row(list, 0).findViewById(R.id.title_textview)).getText().toString());
        // The insert button is looked up from the list's grandparent and must not be shown for a
        // personal account.
        assertFalse(((View) list.getParent().getParent()).findViewById(R.id.menu_insert).isShown());
        // A touch on the row opens the offer.
        waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
        touchOpens(list.getChildAt(list.getHeaderViewsCount()), OfferDetailActivity.class);
    }

    @Test
    public void businessAccountsAlsoSeeMine() throws Exception {
        people(true);
        offer(anna, "someone else's");
        offer(shop, "my deal");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = offersTab(main);
        // The full list shows both offers; the my-offers filter then leaves only shop's own.
        waitFor(() -> rows(list) == 2);
        assertTrue(main.findViewById(R.id.button_my_offer).performClick());
        waitFor(() -> rows(list) == 1 && "my deal".equals(((TextView) row(list, 0).findViewById(R.id.title_textview)).getText().toString()));
    }

    @Test
    public void createAnOfferCheckingItsFields() throws Exception {
        people(true);
        Store.Photo picture = photoOf(shop, "pizza", "");
        ActivityController<NewOffer> controller = Robolectric.buildActivity(NewOffer.class).setup();
        NewOffer create = controller.get();
        // Advances the main looper clock by two seconds so the form's delayed posts have run
        // before the first tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An empty form is rejected with one toast that names every missing field, here title and
        // price.
        tap(create, R.id.done);
        String shown = ShadowToast.getTextOfLatestToast();
        assertTrue(shown.contains(create.getString(R.string.offer_title_noempty_str)));
        assertTrue(shown.contains(create.getString(R.string.price_cantbe_empty_str)));

        type(create, R.id.offer_title_text, "2x1 pizza");
        ((Spinner) create.findViewById(R.id.offer_type_spinner)).setSelection(1);
        type(create, R.id.description_edittext, "Tuesdays only");
        type(create, R.id.price_text, "10");
        ((Spinner) create.findViewById(R.id.currency_spinner)).setSelection(1);
        type(create, R.id.location_text, "Milano");
        ((Spinner) create.findViewById(R.id.limited_time_offer_spinner)).setSelection(1);
        // Runs the reactions to the limited-time choice before the limitation type is set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) create.findViewById(R.id.limitation_type_spinner)).setSelection(1);
        Intent picked = new Intent(app, NewOffer.class);
        picked.putExtra("ImageURL", picture.url);
        picked.putExtra("PhotoID", String.valueOf(picture.id));
        // Delivers the picked image through onNewIntent with the ImageURL and PhotoID extras.
        controller.newIntent(picked);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(create, R.id.done);
        // With only the expiration missing, the form is rejected again and no offer reaches the
        // store.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(create.getString(R.string.expiration_cantbe_empty_str)));
        assertTrue(backend.store.offers.isEmpty());
        // A date picker closed with no date leaves the field usable.
        touch(create.findViewById(R.id.expiration_date_text));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(create.findViewById(R.id.expiration_date_text).isEnabled());

        // A date seven days ahead, written as yyyy-MM-dd, makes the offer valid and not yet
        // expired.
        type(create, R.id.expiration_date_text, new java.text.SimpleDateFormat("yyyy-MM-dd")
                .format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(create, R.id.done);
        waitFor(() -> backend.store.offers.size() == 1);
        Store.Offer o = backend.store.offers.values().iterator().next();
        assertEquals("2x1 pizza", o.title);
        // Currency index 1 maps to "€", and limitation index 1 maps to "Expiration date".
        assertEquals("€", o.currency);
        assertEquals("Expiration date", o.limitType);
        assertFalse(o.expired());
    }

    private OfferDetailActivity detail(Store.Offer o) throws Exception {
        Intent open = new Intent(app, OfferDetailActivity.class);
        open.putExtra("item_id", String.valueOf(o.id));
        // The detail screen gets the offer's id, the object type "classified" and its title under
        // "titolo".
        open.putExtra("object_type", "classified");
        open.putExtra("titolo", o.title);
        final OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, open).setup().get();
        // The shown title matching the offer is the sign that its details have loaded.
        waitFor(() -> o.title.equals(((TextView) detail.findViewById(R.id.titleItem)).getText().toString()));
        return detail;
    }

    @Test
    public void acceptAnOfferAndTheOwnerSeesIt() throws Exception {
        people(false);
        final Store.Offer o = offer(shop, "2x1 pizza");
        final OfferDetailActivity detail = detail(o);
        final Button accept = (Button) detail.findViewById(R.id.button_accept);
        assertEquals(detail.getString(R.string.accept), accept.getText().toString());
        touch(accept);
        // The acceptance is recorded in the store for anna, and the button then changes to its
        // accepted label.
        waitFor(() -> o.id > 0 && backend.store.acceptancesOf(o.id).contains(anna.id));
        waitFor(() -> detail.getString(R.string.accepted_lab_uppercase).equals(accept.getText().toString()));
        touchOpens(detail.findViewById(R.id.button_comment), com.jalrorix.comments.FlowCommentsActivity.class);

        loginAs(shop);
        OfferDetailActivity owner = detail(o);
        // The owner sees the count of acceptances, which starts with "1".
        assertTrue(((TextView) owner.findViewById(R.id.accepted)).getText().toString().startsWith("1"));
    }

    @Test
    public void closedOrExpiredOffersCannotBeAccepted() throws Exception {
        people(false);
        Store.Offer closed = offer(shop, "closed one");
        closed.closed = true;
        Store.Offer expired = offer(shop, "expired one");
        expired.limited = "Yes";
        expired.limitType = "Expiration date";
        // The limit date is one day in the past, in seconds.
        expired.limitDate = System.currentTimeMillis() / 1000 - 86400;
        OfferDetailActivity one = detail(closed);
        // Each case gets its own label on the accept button instead of the accept label.
        assertEquals(one.getString(R.string.accepted_offer_closed), ((Button) one.findViewById(R.id.button_accept)).getText().toString());
        OfferDetailActivity two = detail(expired);
        assertEquals(two.getString(R.string.accepted_offer_expired), ((Button) two.findViewById(R.id.button_accept)).getText().toString());
    }

    @Test
    public void closeReopenAndDeleteMyOffer() throws Exception {
        people(true);
        final Store.Offer o = offer(shop, "my deal");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = offersTab(main);
        assertTrue(main.findViewById(R.id.button_my_offer).performClick());
        waitFor(() -> rows(list) == 1);
        final Button close = (Button) row(list, 0).findViewById(R.id.close_btn);
        assertTrue(close.performClick());
        // Closing updates the store and turns the same button into a reopen button.
        waitFor(() -> o.closed && main.getString(R.string.button_open_myoffer_str).equals(close.getText().toString()));
        // A redraw of the row shows the same state.
        Button redrawn = (Button) row(list, 0).findViewById(R.id.close_btn);
        assertEquals(main.getString(R.string.button_open_myoffer_str), redrawn.getText().toString());
        assertTrue(close.performClick());
        // A second click reopens the offer, and the button goes back to its close label.
        waitFor(() -> !o.closed && main.getString(R.string.button_close_myoffer_str).equals(close.getText().toString()));

        assertTrue(row(list, 0).findViewById(R.id.delete_btn).performClick());
        // The dialog's neutral button confirms the delete; the offer is then marked deleted and
        // drops out of the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> o.deleted);
        waitFor(() -> rows(list) == 0);
    }
}
