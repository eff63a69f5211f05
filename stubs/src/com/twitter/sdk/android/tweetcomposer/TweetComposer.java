// Stand-in for the Twitter kit's tweet composer: show() starts the share intent with the text,
// URL and image, as the real composer falls back to doing.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

	public static class Builder {
		private final Context context;
		private URL url;
		private Uri image;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		public Builder image(Uri image) {
			this.image = image;
			return this;
		}

		public void show() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (url != null) {
				intent.putExtra(Intent.EXTRA_TEXT, url.toString());
			}
			if (image != null) {
				intent.putExtra(Intent.EXTRA_STREAM, image);
				intent.setType("image/jpeg");
			} else {
				intent.setType("text/plain");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
