/*
 * Inflates each file in the app's layout folder with a real activity's inflater, so a layout
 * naming a view class that cannot be built fails with that layout's name.
 */
package com.jalrorix.socialmatic_mob;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    /** Every layout of the app inflates, with the view classes it names. */
    public void everyLayoutInflates() throws Exception {
        // AboutActivity only supplies a themed context and its inflater.
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LayoutInflater inflater = host.getLayoutInflater();
        // The path is relative to the working directory; if the folder is absent, list() returns
        // null and the loop throws.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            // The file name without .xml must match an R.layout field, or getField throws
            // NoSuchFieldException.
            Field f = R.layout.class.getField(file.replace(".xml", ""));
            int id = f.getInt(null);
            try {
                assertNotNull(f.getName(), inflater.inflate(id, new FrameLayout(host), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
        // Fails when fewer than 94 layout files were found.
        assertTrue(files.length >= 94);
    }
}
