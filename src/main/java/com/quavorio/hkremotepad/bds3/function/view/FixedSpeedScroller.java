/*
 * Makes a pager scroll at one fixed speed: both startScroll overloads pass mDuration on to
 * Scroller, so the duration the caller asks for is dropped and setmDuration decides how long each
 * later scroll takes.
 */
package com.quavorio.hkremotepad.bds3.function.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes mDuration ms, whatever duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * Defaults to 250 ms. Scroller reads the duration when a scroll starts, so a change made
	 * during a scroll applies from the next one.
	 */
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmDuration(int duration) {
		this.mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Without this override, the four-argument call would use Scroller's own default length.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
