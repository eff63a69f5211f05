// Stand-in for the Aviary photo editor screen: it copies the given image to the output Uri
// unchanged and returns RESULT_OK with "bitmap-changed" = false, as the real editor does when
// the user applies nothing.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class EditorActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getData();
		Uri output = getIntent().getParcelableExtra("output");
		try {
			if (source != null && output != null && !new File(source.getPath()).equals(new File(output.getPath()))) {
				InputStream in = new FileInputStream(source.getPath());
				OutputStream out = new FileOutputStream(output.getPath());
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			}
			Intent result = new Intent();
			result.setData(output != null ? output : source);
			result.putExtra("bitmap-changed", false);
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
