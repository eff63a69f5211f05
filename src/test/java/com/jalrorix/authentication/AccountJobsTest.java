/*
 * Drives the account screens end to end: registration, the forgotten-password form, the long
 * sign-up with its business fields, the sign-up photo crop dialog, sign-out and account deletion.
 * Each test seeds accounts through the inherited helpers, types into and taps the real views, and
 * polls with waitFor until the screen or backend.store changes. It then asserts on both the stored
 * preferences and the rows in backend.store. Alerts are read back through ShadowAlertDialog, so a
 * newer dialog replaces the one a check sees.
 */
package com.jalrorix.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrorix.BackendTest;
import com.jalrorix.settings.DeleteAccountActivity;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends BackendTest {

    /**
     * Returns the message text of the newest alert, or null while none has been shown; the null
     * keeps waitForAlert polling, since message.equals(null) is false.
     */
    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void waitForAlert(final String message) throws Exception {
        // Polls until the newest alert shows exactly this text, so an earlier alert with other
        // text does not end the wait.
        waitFor(() -> message.equals(alertMessage()));
    }

    /**
     * Opens a fresh RegisterActivity with matching passwords and the female option checked,
     * leaving the tap to the caller; the first test expects this choice stored as gender "W".
     */
    private RegisterActivity fillRegistration(String nickname, String email) {
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.nickname, nickname);
        type(register, R.id.email, email);
        type(register, R.id.password, "secret1");
        type(register, R.id.password2, "secret1");
        ((RadioButton) register.findViewById(R.id.female)).setChecked(true);
        return register;
    }

    @Test
    public void registerCreatesTheAccountAndItsLoginWorks() throws Exception {
        RegisterActivity register = fillRegistration("bea", "bea@example.org");
        tap(register, R.id.btn_continua);
        waitForAlert(register.getString(R.string.signup_ok));

        Store.UserRow bea = backend.store.userByEmail("bea@example.org");
        assertEquals("bea", bea.nickname);
        assertEquals("W", bea.gender);
        // The negative button of the success alert is what moves on to MainActivity and saves the
        // new user's id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent next = waitForNextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(bea.id), stored("SocialMatic_userId"));

        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.testo_account, "bea@example.org");
        type(login, R.id.testo_password, "secret1");
        tap(login, R.id.button_enter);
        assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesAnEmailOrNicknameAlreadyUsed() throws Exception {
        account("bea@example.org", "bea", "secret1");
        RegisterActivity register = fillRegistration("other", "bea@example.org");
        tap(register, R.id.btn_continua);
        waitForAlert(register.getString(R.string.email_used));

        // "BEA" differs from the stored "bea" only in case, yet nickname_used is expected, so the
        // nickname check ignores case; the count staying at 1 shows neither refused attempt added
        // a row.
        register = fillRegistration("BEA", "new@example.org");
        tap(register, R.id.btn_continua);
        waitForAlert(register.getString(R.string.nickname_used));
        assertEquals(1, backend.store.users.size());
    }

    @Test
    public void forgottenPasswordForAKnownAndAnUnknownEmail() throws Exception {
        Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        PassForgotActivity forgot = launch(PassForgotActivity.class);
        type(forgot, R.id.testo_account, "anna@example.org");
        tap(forgot, R.id.button_enter_pass);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A known email records exactly one reset entry, equal to the account's current password.
        assertEquals(1, anna.resetPasswords.size());
        assertEquals(anna.password, anna.resetPasswords.get(0));
        String shown = alertMessage();

        // Clears the latest alert so the next check cannot see the one left by the first request.
        ShadowAlertDialog.reset();
        forgot = launch(PassForgotActivity.class);
        type(forgot, R.id.testo_account, "nobody@example.org");
        tap(forgot, R.id.button_enter_pass);
        final PassForgotActivity f = forgot;
        // Waits until the request is over, shown by the button being enabled again or a new alert.
        // If no alert came, alertMessage is null and the assertion below still holds, so an
        // unknown email only has to avoid the known email's message.
        waitFor(() -> f.findViewById(R.id.button_enter_pass).isEnabled() || ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(shown.equals(alertMessage()));
    }

    @Test
    public void longSignUpChecksItsFieldsThenCreatesABusinessAccount() throws Exception {
        SignUpActivity signUp = launch(SignUpActivity.class);
        type(signUp, R.id.testo_account, "not-an-email");
        tap(signUp, R.id.button_sign_up);
        waitForToast(signUp.getString(R.string.insert_account_field));

        type(signUp, R.id.testo_account, "shop@example.org");
        type(signUp, R.id.testo_nickname, "shop");
        type(signUp, R.id.testo_password, "secret1");
        // "secret1" and "secret2" differ, so the mismatch toast comes before any business check.
        type(signUp, R.id.testo_password2, "secret2");
        tap(signUp, R.id.button_sign_up);
        waitForToast(signUp.getString(R.string.insert_mismatch_password));

        type(signUp, R.id.testo_password2, "secret1");
        tap(signUp, R.id.button_business);
        type(signUp, R.id.company_name_text, "Shop Ltd");
        type(signUp, R.id.business_name_text, "Sara");
        type(signUp, R.id.business_surname_text, "Neri");
        type(signUp, R.id.iva_text, "IT123");
        type(signUp, R.id.country_text, "IT");
        type(signUp, R.id.business_location_text, "Milano");
        ((android.widget.Spinner) signUp.findViewById(R.id.work_item_spinner)).setSelection(12);
        tap(signUp, R.id.button_sign_up);
        // Without the agreement radio checked the form stops at the agreement toast and no row is
        // created.
        waitForToast(signUp.getString(R.string.agreement));
        assertNull(backend.store.userByEmail("shop@example.org"));

        ((RadioButton) signUp.findViewById(R.id.yes)).setChecked(true);
        type(signUp, R.id.testo_nickname, signUp.getString(R.string.nickname)); // left as its placeholder
        tap(signUp, R.id.button_sign_up);
        // A nickname equal to its own hint text counts as empty, so the required-field toast
        // appears and still no row exists.
        waitForToast(signUp.getString(R.string.insert_obbligatory_field));
        assertNull(backend.store.userByEmail("shop@example.org"));

        type(signUp, R.id.testo_nickname, "shop");
        tap(signUp, R.id.button_sign_up);
        waitFor(() -> backend.store.userByEmail("shop@example.org") != null);
        Store.UserRow shop = backend.store.userByEmail("shop@example.org");
        assertEquals("Business", shop.accountType);
        assertEquals("Shop Ltd", shop.companyName);
        assertEquals("12", shop.workFieldId);
    }

    @Test
    public void theChosenSignUpPhotoOpensTheCropDialogAgainAfterBack() throws Exception {
        SignUpActivity signUp = launch(SignUpActivity.class);
        // Writes a real 600 by 400 JPEG into the external cache so the URI handed back to the
        // picker result points at a readable file.
        java.io.File picture = new java.io.File(app.getExternalCacheDir(), "me.jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        touch(signUp.findViewById(R.id.button_upload));
        Intent pick = shadowOf(signUp).getNextStartedActivityForResult().intent;
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));

        touch(signUp.findViewById(R.id.avatar));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final android.app.Dialog crop = ShadowDialog.getLatestDialog();
        // Back only hides the crop dialog, so a second tap on the avatar must show the same dialog
        // instance again.
        crop.onBackPressed();
        assertFalse(crop.isShowing());
        touch(signUp.findViewById(R.id.avatar));
        waitFor(crop::isShowing);
    }

    @Test
    public void signOutEndsTheSessionAndReturnsToLogin() throws Exception {
        Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        MainActivity main = mainWithDrawer(anna);
        String token = stored("SocialMatic_AuthToken");
        // Clears earlier started activities so the next one read is caused by the drawer tap; row
        // 5 is the sign-out entry.
        shadowOf(app).clearNextStartedActivities();

        tapDrawerRow(main, 5);
        waitFor(() -> !backend.store.sessions.containsKey(token));
        Intent next = waitForNextActivity();
        // Sign-out may start other activities first; this skips them until the LoginActivity
        // intent and ends at null if there is none, which the assertion catches.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("0", stored("SocialMatic_isLogin"));
        assertEquals("", stored("SocialMatic_AuthToken"));
    }

    @Test
    public void deleteAccountAfterConfirmationRemovesItAndItsLogin() throws Exception {
        final Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        Store.UserRow luca = account("luca@example.org", "luca", "secret1");
        // Seeds a follow, a photo for each user and a message from each side, so the deletion's
        // effect on shared data can be checked.
        follows(luca, anna);
        photoOf(anna, "anna's beach", "");
        photoOf(luca, "luca's own", "");
        Store.Conversation chat = conversation(anna, luca);
        say(chat, anna, "hi luca");
        say(chat, luca, "hi anna");
        MainActivity main = mainWithDrawer(anna);
        waitFor(() -> flowHas("anna's beach"));
        shadowOf(app).clearNextStartedActivities();
        tapDrawerRow(main, 6);
        Intent open = waitForNextActivity();
        assertEquals(DeleteAccountActivity.class.getName(), open.getComponent().getClassName());

        Activity delete = Robolectric.buildActivity(DeleteAccountActivity.class, open).setup().get();
        tap(delete, R.id.btn_delete_account);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Both users still exist while the confirmation is open, so tapping delete alone removes
        // nothing.
        assertEquals(2, backend.store.users.size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !backend.store.users.containsKey(anna.id));
        Intent next = waitForNextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", stored("SocialMatic_isLogin"));
        assertNull(backend.store.userByEmail("anna@example.org"));
        // The follow involving anna is gone, and of the two chat messages only luca's "hi anna"
        // remains, so deletion drops the user's own messages and keeps the other side's.
        assertTrue(backend.store.follows.isEmpty());
        assertEquals(1, backend.store.messagesOf(chat.id).size());
        assertEquals("hi anna", backend.store.messagesOf(chat.id).get(0).body);

        // Logging in as luca checks that his flow still shows his own photo but no longer the
        // deleted account's.
        loginAs(luca);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> flowHas("luca's own"));
        assertFalse(flowHas("anna's beach"));
    }
}
