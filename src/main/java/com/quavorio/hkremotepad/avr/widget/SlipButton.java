package com.quavorio.hkremotepad.avr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slide switch. A tap flips it and reports the new state; it starts off.
 */
public class SlipButton extends View {

	/**
	 * Called with the new state after each flip.
	 */
	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean checked = false;
	private OnChangedListener listener = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		track.set(0, 0, getWidth(), h);
		// Grey track when off, blue when on; the white knob sits on the left or the right.
		paint.setColor(checked ? Color.rgb(30, 120, 220) : Color.GRAY);
		canvas.drawRoundRect(track, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}
}
