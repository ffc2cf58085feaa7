package com.quavorio.hkremotepad.bds3.function.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The bottom gallery of the remote screen.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
