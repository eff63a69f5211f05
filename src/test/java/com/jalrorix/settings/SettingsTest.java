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
        waitFor(() -> ((RadioButton) privacy.findViewById(R.id.everyone_radio)).isChecked());

        ((RadioButton) privacy.findViewById(R.id.only_me_radio)).setChecked(true);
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
        anna.settings.put("photo_moved", "false");
        loginAs(anna);
        final NotificationSettingsActivity settings = launch(NotificationSettingsActivity.class);
        waitFor(() -> ((CheckBox) settings.findViewById(R.id.generl_seen)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.generl_move)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.subscribe_select_1)).isChecked());

        ((CheckBox) settings.findViewById(R.id.generl_follow)).setChecked(false);
        ((RadioButton) settings.findViewById(R.id.subscribe_select_2)).setChecked(true);
        tap(settings, R.id.btn_modify_notification);
        waitFor(() -> "true".equals(anna.settings.get("updates_subscribed")));
        assertEquals("false", anna.settings.get("friend_follow"));
        assertEquals("true", anna.settings.get("photo_seen"));

        final NotificationSettingsActivity again = launch(NotificationSettingsActivity.class);
        waitFor(() -> ((RadioButton) again.findViewById(R.id.subscribe_select_2)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.generl_follow)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.generl_comment)).isChecked());
    }
}
