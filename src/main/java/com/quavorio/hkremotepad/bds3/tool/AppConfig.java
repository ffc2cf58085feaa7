package com.quavorio.hkremotepad.bds3.tool;

import android.content.Context;

/**
 * Settings shared by the whole app.
 */
public class AppConfig {

	/** True on a tablet, where the discovery screen opens PadMainActivity. */
	public static boolean IS_PAD = false;

	/** The web page that the logo opens. */
	public static final String HARMAN_URI = "http://www.avrvendor.example";

	/**
	 * Converts density-independent pixels to pixels, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
