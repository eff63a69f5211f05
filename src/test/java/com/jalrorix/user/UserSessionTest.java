/*
 * Tests User's encrypted preference helpers. A value stored with SetDataWithKeyAndEncrypt reads
 * back unchanged, while the raw entry in the SocialMaticPreferences file is neither empty nor
 * holds the plain text. A missing key, a plainly written value or a stored null all read back as
 * "".
 */
package com.jalrorix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void sessionValueSurvivesAFreshReadAndIsNotStoredInPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        User.SetDataWithKeyAndEncrypt(context, "SocialMatic_AuthToken", "token-4711");

        assertEquals("token-4711", User.GetDataWithKeyAndEncrypt(context, "SocialMatic_AuthToken"));
        String stored = context.getSharedPreferences("SocialMaticPreferences", Context.MODE_PRIVATE)
                .getString("SocialMatic_AuthToken", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("token-4711"));
    }

    @Test
    public void missingOrForeignValuesReadAsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", User.GetDataWithKeyAndEncrypt(context, "SocialMatic_userId"));
        // SetDataWithKey writes without encryption, so the decrypting reader is expected to give
        // "" instead of the plain text.
        User.SetDataWithKey(context, "SocialMatic_userId", "plain-not-encrypted");
        assertEquals("", User.GetDataWithKeyAndEncrypt(context, "SocialMatic_userId"));
        // Storing null must not throw, and it reads back as empty.
        User.SetDataWithKeyAndEncrypt(context, "SocialMatic_Status", null);
        assertTrue(User.GetDataWithKeyAndEncrypt(context, "SocialMatic_Status").isEmpty());
    }
}
