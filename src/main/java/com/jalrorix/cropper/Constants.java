package com.jalrorix.cropper;

/**
 * Shared log tag; it is not final, so any code can reassign it.
 */
public class Constants {

	/**
	 * The Constant the Debug TAG
	 */

	public static String TAG = "Android Cropping Library";

}
