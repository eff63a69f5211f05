/*
 * Checks where BootActivity sends the user: to LoginActivity without a stored session, to
 * MainActivity with one, and on to login with a shared photo's uri. boot() runs the activity
 * through setup and returns the next intent started on the application, which is null if none was
 * started.
 */
package com.jalrorix.socialmatic_mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrorix.authentication.LoginActivity;
import com.jalrorix.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    private Intent boot(Intent intent) {
        Robolectric.buildActivity(BootActivity.class, intent).setup();
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutSessionTheLoginScreenOpensAndBackAsksBeforeClosing() {
        Intent next = boot(new Intent(RuntimeEnvironment.getApplication(), BootActivity.class));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen must show its account, password and enter fields.
        assertEquals(View.VISIBLE, login.findViewById(R.id.testo_account).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.testo_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.button_enter).getVisibility());

        // Back on the login screen is expected to open a confirmation dialog whose message is the
        // are_you_sure string, not to close the screen.
        login.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(login.getString(R.string.are_you_sure),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aStoredSessionOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The three values are written with the same encrypting helper the app reads: "1" as the
        // logged-in flag, a user id and a token.
        User.SetDataWithKeyAndEncrypt(app, "SocialMatic_isLogin", "1");
        User.SetDataWithKeyAndEncrypt(app, "SocialMatic_userId", "7");
        User.SetDataWithKeyAndEncrypt(app, "SocialMatic_AuthToken", "t0k");

        Intent next = boot(new Intent(app, BootActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSharedPhotoWithoutSessionIsHandedToLogin() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BootActivity.class);
        start.putExtra("externalPhotoUri", "content://media/external/images/media/5");

        Intent next = boot(start);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only the end of the uri is compared.
        assertTrue(next.getStringExtra("externalPhotoUri").endsWith("/media/5"));
    }
}
