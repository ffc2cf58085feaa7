package com.quavorio.hkremotepad.bds3.function.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.listener.CircleLayoutListener;

/**
 * A round pad with up, down, left, right and a centre key. Each key reports to the listener with
 * this pad's own id. Holding up or down reports a hold every duration ms instead of a click. A
 * pressed direction shows the CircleAnimationView turned towards it.
 */
public class CircleLayout extends RelativeLayout implements View.OnClickListener,
		View.OnTouchListener {

	/** The aperture frames, dim to bright and back: steps 1 to 15 of the background cycle. */
	private static final int[] FRAMES = { R.drawable.bds3_remote_circle_6,
			R.drawable.bds3_remote_circle_8, R.drawable.bds3_remote_circle_10,
			R.drawable.bds3_remote_circle_12, R.drawable.bds3_remote_circle_14,
			R.drawable.bds3_remote_circle_16, R.drawable.bds3_remote_circle_18,
			R.drawable.bds3_remote_circle_20, R.drawable.bds3_remote_circle_18,
			R.drawable.bds3_remote_circle_16, R.drawable.bds3_remote_circle_14,
			R.drawable.bds3_remote_circle_12, R.drawable.bds3_remote_circle_10,
			R.drawable.bds3_remote_circle_8, R.drawable.bds3_remote_circle_6 };

	private ImageView mApertureImageView;
	private ImageButton mOkButton;
	private ImageButton mUpButton;
	private ImageButton mDownButton;
	private ImageButton mLeftButton;
	private ImageButton mRightButton;
	private CircleAnimationView mAnimationView;
	private CircleLayoutListener mListener;
	private int mOkNormal;
	private int mOkPressed;
	private int mDuration = 200;
	private boolean mHeld = false;
	private Handler mHandler = new Handler();

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bds3_control_circle_item, this, true);
		mAnimationView = new CircleAnimationView(context, null);
		addView(mAnimationView, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mApertureImageView = findViewById(R.id.navigation_img_aperture);
		mOkButton = findViewById(R.id.navigation_btn_remote_ok);
		mUpButton = findViewById(R.id.navigation_btn_remote_up);
		mDownButton = findViewById(R.id.navigation_btn_remote_down);
		mLeftButton = findViewById(R.id.navigation_btn_remote_left);
		mRightButton = findViewById(R.id.navigation_btn_remote_right);
		for (ImageButton button : new ImageButton[] { mOkButton, mUpButton, mDownButton,
				mLeftButton, mRightButton }) {
			button.setOnClickListener(this);
			button.setOnTouchListener(this);
		}
	}

	/**
	 * The centre key's image and its image while pressed, then the four directions' images.
	 */
	public void setSource(int okNormal, int okPressed, int up, int down, int left, int right) {
		mOkNormal = okNormal;
		mOkPressed = okPressed;
		mOkButton.setImageResource(okNormal);
		mUpButton.setImageResource(up);
		mDownButton.setImageResource(down);
		mLeftButton.setImageResource(left);
		mRightButton.setImageResource(right);
	}

	/** How often a held up or down key reports, in ms. */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setCenterXY(int centerX, int centerY) {
		mAnimationView.setCenterXY(centerX, centerY);
	}

	public void setNewBitmapSize(int width, int height) {
		mAnimationView.setNewBitmapSize(width, height);
		mAnimationView.updateBitmapSize();
	}

	public void setCircleListener(CircleLayoutListener listener) {
		mListener = listener;
	}

	/** step runs from 1 to 15. */
	public void setCircleRelativeLayoutBackgroundResource(int step) {
		mApertureImageView.setImageResource(FRAMES[step - 1]);
	}

	public void CircleAnimationViewBitmapRecycle() {
		mAnimationView.isVisibility = false;
		mAnimationView.bitmapRecycle();
	}

	@Override
	public void onClick(View v) {
		// A click that ends a hold was reported as holds already.
		if (mListener == null || mHeld) {
			return;
		}
		if (v == mOkButton) {
			mListener.onOKClick(getId());
		} else if (v == mUpButton) {
			mListener.onUpClick(getId());
		} else if (v == mDownButton) {
			mListener.onDownClick(getId());
		} else if (v == mLeftButton) {
			mListener.onLeftClick(getId());
		} else if (v == mRightButton) {
			mListener.onRightClick(getId());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mHeld = false;
			if (v == mOkButton) {
				mOkButton.setImageResource(mOkPressed);
			} else {
				// The highlight points up at 0 degrees and turns clockwise.
				mAnimationView.setAngleValue(v == mUpButton ? 0 : v == mRightButton ? 90
						: v == mDownButton ? 180 : 270);
				mAnimationView.isVisibility = true;
				mAnimationView.invalidate();
			}
			if (v == mUpButton || v == mDownButton) {
				mHoldRunnable.key = v;
				mHandler.postDelayed(mHoldRunnable, mDuration);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mHoldRunnable);
			mOkButton.setImageResource(mOkNormal);
			mAnimationView.isVisibility = false;
			mAnimationView.invalidate();
			break;
		default:
			break;
		}
		// The key's own handling goes on, so a tap still ends in onClick.
		return false;
	}

	private HoldRunnable mHoldRunnable = new HoldRunnable();

	private class HoldRunnable implements Runnable {
		View key;

		@Override
		public void run() {
			mHeld = true;
			if (mListener != null) {
				if (key == mUpButton) {
					mListener.onUpLongHold(getId());
				} else {
					mListener.onDownLongHold(getId());
				}
			}
			mHandler.postDelayed(this, mDuration);
		}
	}
}
