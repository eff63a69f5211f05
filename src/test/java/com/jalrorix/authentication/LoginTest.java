/*
 * Checks LoginActivity against the accounts in backend.store. A right email and password pair
 * opens MainActivity, saves the login flag, user id, display name and session token in
 * preferences, and enrols one device on the account. The other tests cover a phone whose
 * phone-state permission is denied, a wrong password and a missing password, and check that the
 * failures leave no session behind.
 */
package com.jalrorix.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalrorix.BackendTest;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTest {

    @Test
    public void rightPairEnrolsTheDeviceStoresTheSessionAndOpensTheMainScreen() throws Exception {
        Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.testo_account, "anna@example.org");
        type(login, R.id.testo_password, "secret1");
        tap(login, R.id.button_enter);

        Intent next = waitForNextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", stored("SocialMatic_isLogin"));
        assertEquals(String.valueOf(anna.id), stored("SocialMatic_userId"));
        assertEquals("anna", stored("SocialMatic_Display_Name"));
        // The saved token must map to a session owned by anna in the store.
        assertEquals(anna.id, backend.store.sessions.get(stored("SocialMatic_AuthToken")).userId);
        // One successful login enrols exactly one device id.
        assertEquals(1, anna.devices.size());
    }

    @Test
    public void aPhoneThatRefusesItsImeiIsEnrolledUnderItsWifiAddress() throws Exception {
        // Denies the phone-state permission in the telephony shadow, so the device id cannot come
        // from the phone service.
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.testo_account, "anna@example.org");
        type(login, R.id.testo_password, "secret1");
        tap(login, R.id.button_enter);

        waitForNextActivity();
        assertEquals(1, anna.devices.size());
        // The enrolled id must then be five hex groups of 8, 4, 4, 4 and 12 digits joined by
        // dashes, followed by a dash and a decimal number.
        assertTrue(anna.devices.iterator().next().matches("\\p{XDigit}{8}-(\\p{XDigit}{4}-){3}\\p{XDigit}{12}-\\d+"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNoSession() throws Exception {
        account("anna@example.org", "anna", "secret1");
        final LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.testo_account, "anna@example.org");
        type(login, R.id.testo_password, "wrong!!");
        tap(login, R.id.button_enter);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.form_field_ko), message.getText().toString());
        // After the error the sign-up button is still shown.
        assertTrue(login.findViewById(R.id.button_sign_up).isShown());
        // Nothing was written to the login flag, which reads back as an empty string.
        assertEquals("", stored("SocialMatic_isLogin"));
        assertTrue(backend.store.sessions.isEmpty());
    }

    @Test
    public void anEmptyFieldShowsItsMessageAndSendsNothing() throws Exception {
        account("anna@example.org", "anna", "secret1");
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.testo_account, "anna@example.org");
        // Only the account is typed; the empty password is caught before any request, so the
        // button stays enabled and no session exists.
        tap(login, R.id.button_enter);

        waitForToast(login.getString(R.string.insert_account_password));
        assertTrue(login.findViewById(R.id.button_enter).isEnabled());
        assertTrue(backend.store.sessions.isEmpty());
    }
}
