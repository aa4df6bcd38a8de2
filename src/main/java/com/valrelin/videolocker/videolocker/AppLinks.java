package com.valrelin.videolocker.videolocker;

/** Fixed paths and links of the app. */
public class AppLinks {

	/** The app's font, in assets. */
	public static final String fontPath = "appfonts.otf";

	/** The app's store page (rate). */
	public static final String storeUrl = "market://details?id=com.valrelin.videolocker";

	/** The text that "share" sends ahead of the store link. */
	public static final String shareBaseUrl = "Hide your photos and videos behind a working calculator: ";
}
