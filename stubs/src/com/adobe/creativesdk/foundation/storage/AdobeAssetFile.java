// Stand-in for the Adobe Creative SDK: a file of the in-memory cloud storage.
package com.adobe.creativesdk.foundation.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AdobeAssetFile extends AdobeAsset {

	public AdobeAssetFile(String name, byte[] data) {
		super(name, data);
	}

	public static AdobeAssetFile create(final String name, final AdobeAssetFolder folder, URL dataPath, String contentType,
			final IAdobeGenericRequestCallback<AdobeAssetFile, AdobeCSDKException> callback, Handler handler) {
		byte[] bytes = null;
		AdobeCSDKException failure = null;
		if (!AdobeUXAuthManager.getSharedAuthManager().isAuthenticated()) {
			failure = new AdobeCSDKException("not signed in");
		} else {
			try {
				InputStream in = dataPath.openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				in.close();
				bytes = out.toByteArray();
			} catch (Exception e) {
				failure = new AdobeCSDKException(e.toString());
			}
		}
		final AdobeAssetFile file = failure == null ? new AdobeAssetFile(name, bytes) : null;
		final AdobeCSDKException error = failure;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (file != null) {
					folder.files.add(file);
					callback.onCompletion(file);
				} else {
					callback.onError(error);
				}
			}
		});
		return file;
	}

	public void getRenditionWithType(AdobeAssetFileRenditionType type, AdobeAssetImageDimensions dimensions,
			IAdobeGenericRequestCallback<byte[], AdobeAssetException> callback) {
		Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (picture == null) {
			callback.onError(new AdobeAssetException("no picture"));
			return;
		}
		// The rendition fits the asked size, keeping the picture's proportions.
		float scale = Math.min(dimensions.width / picture.getWidth(), dimensions.height / picture.getHeight());
		Bitmap rendition = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
				Math.max(1, Math.round(picture.getHeight() * scale)), true);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The type argument is ignored in this stub, which always returns a JPEG at quality 90,
		// even for ADOBE_ASSET_FILE_RENDITION_TYPE_PNG, whereas the Creative SDK returns the
		// rendition in the type asked for.
		rendition.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		callback.onCompletion(jpeg.toByteArray());
	}
}
