/*
 * Checks that the privacy and notification screens save into the signed-in user's Store row and
 * show the saved values when opened again. Each test waits for the loaded state, changes widgets,
 * taps the save button and checks the row. It then launches a fresh activity to read the values
 * back.
 */
package com.jalrorix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.RadioButton;

import com.jalrorix.BackendTest;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends BackendTest {

    @Test
    public void privacyIsStoredAndReadBack() throws Exception {
        final Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        loginAs(anna);
        final PrivacyActivity privacy = launch(PrivacyActivity.class);
        // A new account is expected to show the everyone choice once its privacy has loaded.
        waitFor(() -> ((RadioButton) privacy.findViewById(R.id.everyone_radio)).isChecked());

        ((RadioButton) privacy.findViewById(R.id.only_me_radio)).setChecked(true);
        // Saving with only me chosen is expected to show the update toast and store "owner" on the
        // row.
        tap(privacy, R.id.btn_modify_privacy);
        waitForToast(privacy.getString(R.string.message_updated_privacy_settings));
        assertEquals("owner", anna.privacy);

        final PrivacyActivity again = launch(PrivacyActivity.class);
        waitFor(() -> ((RadioButton) again.findViewById(R.id.only_me_radio)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.everyone_radio)).isChecked());
    }

    @Test
    public void notificationSwitchesAreStoredAndReadBackInTheirPlaces() throws Exception {
        Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        // Every setting on: each object of the reply holds one setting, so a box read from another
        // index stays off.
        anna.settings.put("updates_subscribed", "true");
        loginAs(anna);
        final NotificationSettingsActivity settings = launch(NotificationSettingsActivity.class);
        // Either radio being checked means the loaded settings have reached the screen.
        waitFor(() -> checked(settings, R.id.subscribe_select_1) || checked(settings, R.id.subscribe_select_2));
        // All five general boxes are on, and updates_subscribed "true" shows as
        // subscribe_select_2.
        for (int box : new int[]{R.id.generl_move, R.id.generl_seen, R.id.generl_message, R.id.generl_follow,
                R.id.generl_comment, R.id.subscribe_select_2}) {
            assertTrue(checked(settings, box));
        }

        ((CheckBox) settings.findViewById(R.id.generl_follow)).setChecked(false);
        ((RadioButton) settings.findViewById(R.id.subscribe_select_1)).setChecked(true);
        tap(settings, R.id.btn_modify_notification);
        // Choosing subscribe_select_1 stores updates_subscribed "false". The unchecked follow box
        // stores friend_follow "false" while photo_seen stays "true", so each box writes only its
        // own key.
        waitFor(() -> "false".equals(anna.settings.get("updates_subscribed")));
        assertEquals("false", anna.settings.get("friend_follow"));
        assertEquals("true", anna.settings.get("photo_seen"));

        final NotificationSettingsActivity again = launch(NotificationSettingsActivity.class);
        waitFor(() -> checked(again, R.id.subscribe_select_1));
        assertFalse(checked(again, R.id.generl_follow));
        assertTrue(checked(again, R.id.generl_comment));
    }

    /**
     * CompoundButton covers both the CheckBox and RadioButton ids passed here; an id absent from
     * the layout would make the call throw NullPointerException.
     */
    private static boolean checked(android.app.Activity a, int id) {
        return ((android.widget.CompoundButton) a.findViewById(id)).isChecked();
    }
}
