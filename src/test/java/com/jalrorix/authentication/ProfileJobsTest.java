/*
 * Covers the profile screens for a logged-in personal account: the drawer header's status line,
 * EditProfileActivity's display, EditDataActivity's data, password and business-upgrade forms, the
 * interests checkboxes, the Creative Cloud sign-in and the about entry. The anna helper seeds and
 * logs in one account with full profile fields. Each test then drives the views, waits for
 * backend.store or preferences to change, and often reopens the screen to confirm the value is
 * read back from the store rather than kept in memory.
 */
package com.jalrorix.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.jalrorix.BackendTest;
import com.jalrorix.socialmatic_mob.AboutActivity;
import com.jalrorix.socialmatic_mob.MainActivity;
import com.jalrorix.socialmatic_mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends BackendTest {

    /**
     * Creates the account, fills the personal fields the profile screens show, and logs in as it;
     * the returned row is the live store entry, so tests read changes straight from it.
     */
    private Store.UserRow anna() {
        Store.UserRow anna = account("anna@example.org", "anna", "secret1");
        anna.name = "Anna";
        anna.surname = "Rossi";
        anna.gender = "W";
        anna.location = "Milano";
        anna.birthday = "631152000";
        loginAs(anna);
        return anna;
    }

    /**
     * Null until an alert exists, so polling for a given message keeps waiting.
     */
    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Reads a TextView's current text by id; fails with an exception if the view is missing or is
     * not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statusFromTheDrawerHeaderIsStoredAndShownAfterAFreshUserInfoRead() throws Exception {
        final Store.UserRow anna = anna();
        final MainActivity main = mainWithDrawer(anna);
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        // Measuring and laying out the list gives position 0, the header, a view holder to look
        // up.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 600, 4000);
        EditText status = (EditText) drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_status_user);
        status.setText("out shooting");
        // The send action on the status field submits it; the wait ends when the store row holds
        // the new text.
        status.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> "out shooting".equals(anna.statusMsg));

        // A fresh login reads the user info again, which copies the status into the
        // SocialMatic_Status preference that a new MainActivity shows in its header.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.testo_account, "anna@example.org");
        type(login, R.id.testo_password, "secret1");
        anna.devices.add(stored(""));
        tap(login, R.id.button_enter);
        waitFor(() -> "out shooting".equals(stored("SocialMatic_Status")));
        final MainActivity again = mainWithDrawer(anna);
        RecyclerView drawer2 = (RecyclerView) again.findViewById(R.id.RecyclerView);
        drawer2.measure(0, 0);
        drawer2.layout(0, 0, 600, 4000);
        assertEquals("out shooting", ((TextView) drawer2.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.msg_status_user)).getText().toString());
    }

    @Test
    public void editProfileShowsTheOwnDataAndAccountType() throws Exception {
        anna();
        final EditProfileActivity profile = launch(EditProfileActivity.class);
        // The name line shows the nickname "anna", not name and surname, and fills in after
        // loading, hence the wait.
        waitFor(() -> "anna".equals(text(profile, R.id.nome_cognome)));
        assertEquals("anna@example.org", text(profile, R.id.email));
        assertEquals("Milano", text(profile, R.id.localita));
        assertEquals("Anna", text(profile, R.id.txt_name));
        assertEquals("Rossi", text(profile, R.id.txt_surname_text));
        assertEquals(profile.getString(R.string.gender_female), text(profile, R.id.txt_genere_text));
        // The upgrade button is visible because the account is still personal.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.upgradeBtn).getVisibility());
    }

    @Test
    public void editDataSavesChangesAndChecksRequiredFields() throws Exception {
        final Store.UserRow anna = anna();
        final EditDataActivity edit = launch(EditDataActivity.class);
        waitFor(() -> edit.findViewById(R.id.txt_name) != null && "Anna".equals(text(edit, R.id.txt_name)));

        // Clearing the surname makes save fail with the required-field alert and leaves the stored
        // surname "Rossi".
        type(edit, R.id.txt_surname, "");
        tap(edit, R.id.btn_modify_edit_input);
        waitFor(() -> edit.getString(R.string.insert_obbligatory_field).equals(alertMessage()));
        assertEquals("Rossi", anna.surname);

        type(edit, R.id.txt_surname, "Bianchi");
        type(edit, R.id.txt_localita, "Torino");
        // Choosing male is stored as gender "M".
        edit.findViewById(R.id.male).performClick();
        tap(edit, R.id.btn_modify_edit_input);
        waitFor(() -> edit.getString(R.string.update_fields_ok).equals(alertMessage()));
        assertEquals("Bianchi", anna.surname);
        assertEquals("Torino", anna.location);
        assertEquals("M", anna.gender);

        // A second EditDataActivity must load "Bianchi" from the store, proving the save
        // persisted.
        final EditDataActivity again = launch(EditDataActivity.class);
        waitFor(() -> again.findViewById(R.id.txt_surname) != null && "Bianchi".equals(text(again, R.id.txt_surname)));
    }

    @Test
    public void changePasswordChecksThenReplacesTheOldOne() throws Exception {
        final Store.UserRow anna = anna();
        final EditDataActivity edit = launch(EditDataActivity.class);
        type(edit, R.id.txt_old_password, "secret1");
        type(edit, R.id.txt_password, "newpass1");
        type(edit, R.id.txt_password2, "newpass2");
        // "newpass1" and "newpass2" differ, so the mismatch toast comes before the old password is
        // checked.
        tap(edit, R.id.btn_modify_save_pass);
        waitForToast(edit.getString(R.string.insert_mismatch_password));

        type(edit, R.id.txt_old_password, "wrongold");
        type(edit, R.id.txt_password2, "newpass1");
        tap(edit, R.id.btn_modify_save_pass);
        // With matching new passwords but a wrong old one, the old_password_ok alert is shown and
        // the password stays "secret1".
        waitFor(() -> edit.getString(R.string.old_password_ok).equals(alertMessage()));
        assertEquals("secret1", anna.password);

        type(edit, R.id.txt_old_password, "secret1");
        tap(edit, R.id.btn_modify_save_pass);
        waitFor(() -> edit.getString(R.string.update_password_ok).equals(alertMessage()));
        assertEquals("newpass1", anna.password);

        // The new password must now work for login.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.testo_account, "anna@example.org");
        type(login, R.id.testo_password, "newpass1");
        tap(login, R.id.button_enter);
        assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeMakesThePersonalAccountABusinessOne() throws Exception {
        final Store.UserRow anna = anna();
        {
            final EditProfileActivity profile = launch(EditProfileActivity.class);
            waitFor(() -> profile.findViewById(R.id.upgradeBtn).getVisibility() == View.VISIBLE);
            shadowOf(app).clearNextStartedActivities();
            tap(profile, R.id.upgradeBtn);
            // The upgrade asks for confirmation first; its positive button starts
            // EditDataActivity.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Intent upgrade = waitForNextActivity();
        // The started intent carries UPGRADEUSER as true, which the edit screen uses to show the
        // business fields.
        assertTrue(upgrade.getBooleanExtra(EditDataActivity.UPGRADEUSER, false));
        final EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, upgrade).setup().get();
        waitFor(() -> edit.findViewById(R.id.txt_company_name) != null);
        type(edit, R.id.txt_company_name, "Anna Foto");
        type(edit, R.id.txt_business_name, "Anna");
        type(edit, R.id.txt_business_surname, "Rossi");
        type(edit, R.id.txt_iva, "IT999");
        type(edit, R.id.txt_location_text, "Milano");
        // The work-field spinner is filled after loading; waiting for more than one entry makes
        // position 2 a real choice.
        waitFor(() -> ((android.widget.Spinner) edit.findViewById(R.id.work_field_text)).getCount() > 1);
        ((android.widget.Spinner) edit.findViewById(R.id.work_field_text)).setSelection(2);
        tap(edit, R.id.btn_modify_edit_input);
        // Success shows as the account type preference becoming "Business", matching the store
        // row.
        waitFor(() -> "Business".equals(stored("SocialMatic_Account_type")));
        assertEquals("Business", anna.accountType);
        assertEquals("Anna Foto", anna.companyName);
    }

    /**
     * Collects every CheckBox under v depth first, in child order, into out and returns that same
     * list; the tests rely on this order to address boxes by index across two launches.
     */
    private List<CheckBox> checkBoxes(View v, List<CheckBox> out) {
        if (v instanceof CheckBox) {
            out.add((CheckBox) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                checkBoxes(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void chosenInterestsAreStoredAndComeBackSelected() throws Exception {
        final Store.UserRow anna = anna();
        final InterestsActivity interests = launch(InterestsActivity.class);
        // The interests screen builds its 11 checkboxes after loading, so the test waits for all
        // of them.
        waitFor(() -> checkBoxes(interests.findViewById(R.id.interests_relativelayout), new ArrayList<CheckBox>()).size() == 11);
        List<CheckBox> boxes = checkBoxes(interests.findViewById(R.id.interests_relativelayout), new ArrayList<CheckBox>());
        boxes.get(1).setChecked(true);
        boxes.get(4).setChecked(true);
        tap(interests, R.id.btn_modify_edit_interests);
        // Checking boxes 1 and 4 stores exactly two interest ids, and box 1's tag is one of them.
        waitFor(() -> anna.interestIds.size() == 2);
        assertTrue(anna.interestIds.contains(String.valueOf(boxes.get(1).getTag())));

        final InterestsActivity again = launch(InterestsActivity.class);
        waitFor(() -> checkBoxes(again.findViewById(R.id.interests_relativelayout), new ArrayList<CheckBox>()).size() == 11);
        List<CheckBox> reread = checkBoxes(again.findViewById(R.id.interests_relativelayout), new ArrayList<CheckBox>());
        // Reopening shows the same two boxes checked and box 0 unchecked, so the selection is read
        // back from the store.
        assertTrue(reread.get(1).isChecked());
        assertTrue(reread.get(4).isChecked());
        assertFalse(reread.get(0).isChecked());
    }

    @Test
    public void creativeCloudConnectsThroughTheSignInAndDisconnects() throws Exception {
        anna();
        final EditProfileActivity profile = launch(EditProfileActivity.class);
        // The button can exist before its listener is set, so the wait is for the listener itself.
        waitFor(() -> profile.findViewById(R.id.cc_login_btn) != null && ((Button) profile.findViewById(R.id.cc_login_btn)).hasOnClickListeners());
        tap(profile, R.id.cc_login_btn);
        Intent signIn = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Tapping while signed out starts the Adobe login action for a result.
        assertEquals(AdobeUXAuthManager.ACTION_LOGIN, signIn.getAction());

        // Signs the shared auth manager in directly, then delivers RESULT_OK, after which the
        // profile shows the account name and the Creative Cloud section.
        AdobeUXAuthManager.getSharedAuthManager().signIn("Anna R", "anna@cloud.example");
        shadowOf(profile).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent());
        assertEquals("Anna R", text(profile, R.id.txt_cc_account));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.main_container_creative_cloud).getVisibility());

        // A second tap while signed in signs out instead, hiding the section and relabelling the
        // button as login.
        tap(profile, R.id.cc_login_btn);
        assertFalse(AdobeUXAuthManager.getSharedAuthManager().isAuthenticated());
        assertEquals(View.GONE, profile.findViewById(R.id.main_container_creative_cloud).getVisibility());
        assertEquals(profile.getString(R.string.login), text(profile, R.id.cc_login_btn));
    }

    @Test
    public void aboutOpensFromTheDrawer() throws Exception {
        MainActivity main = mainWithDrawer(anna());
        shadowOf(app).clearNextStartedActivities();
        // Row 4 of the drawer opens AboutActivity.
        tapDrawerRow(main, 4);
        assertEquals(AboutActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
    }
}
