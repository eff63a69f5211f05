package com.jalrorix.print;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;
import android.widget.Toast;

/**
 * Prints the image of the intent's data through the Android print framework, with the "title"
 * extra as the job name, then closes.
 */
public class PrintDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri image = getIntent().getData();
        String title = getIntent().getStringExtra("title");
        try {
            PrintHelper printHelper = new PrintHelper(this);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
            printHelper.printBitmap(title == null ? "Socialmatic" : title, image,
                    new PrintHelper.OnPrintFinishCallback() {
                        @Override
                        public void onFinish() {
                            finish();
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
