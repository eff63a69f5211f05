// Stand-in for the Aviary photo editor SDK: the editor's tools.
package com.aviary.android.feather.sdk.internal.filters;

public class ToolLoaderFactory {
	public enum Tools {
		ENHANCE, EFFECTS, FRAMES, STICKERS, MEME, BLUR, FOCUS, ORIENTATION, LIGHTING, COLOR, SHARPNESS, SPLASH,
		DRAW, VIGNETTE, TEXT, REDEYE, WHITEN, BLEMISH
	}
}
