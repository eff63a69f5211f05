// Stand-in for the Behance SDK's copy of the edmodo cropper: hands on to com.edmodo:cropper.
package com.behance.sdk.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;

public class CropImageView extends com.edmodo.cropper.CropImageView {
	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
