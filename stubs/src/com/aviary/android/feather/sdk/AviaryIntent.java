// Stand-in for the Aviary photo editor SDK (an image editor is not rebuilt): the intent it builds
// opens com.aviary.android.feather.sdk.EditorActivity, which hands the image back unchanged.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory;

public class AviaryIntent {

	public static class Builder {
		private final Intent intent;

		public Builder(Context context) {
			intent = new Intent(context, EditorActivity.class);
		}

		public Builder setData(Uri data) {
			intent.setData(data);
			return this;
		}

		public Builder withOutput(Uri output) {
			intent.putExtra("output", output);
			return this;
		}

		public Builder withOutputFormat(Bitmap.CompressFormat format) {
			intent.putExtra("output-format", format.name());
			return this;
		}

		public Builder withOutputQuality(int quality) {
			intent.putExtra("output-quality", quality);
			return this;
		}

		public Builder withToolList(ToolLoaderFactory.Tools[] tools) {
			String[] names = new String[tools.length];
			for (int i = 0; i < tools.length; i++) {
				names[i] = tools[i].name();
			}
			intent.putExtra("tools-list", names);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}
}
