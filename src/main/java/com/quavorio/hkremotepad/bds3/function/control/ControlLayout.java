/*
 * Builds the playback remote page: the constructor inflates bds3_control_control, looks up its
 * buttons and circle pad, sets up the pad and starts its background cycle, then registers this
 * object as the listener for everything. Each click, long click or pad callback ends in one
 * CommandManager call, except power, which opens PowerActivity, and back, which also finishes the
 * activity. Previous and next read the static fastOrPreviousState, which a long click on either
 * one flips, so the same taps send either skip or scan commands. Play and mute choose their
 * command from Bds3State fields, and the owner must call CircleLayoutBitmapRecycle to stop the
 * self-posting runnable.
 */
package com.quavorio.hkremotepad.bds3.function.control;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.MainActivity;
import com.quavorio.hkremotepad.bds3.function.PowerActivity;
import com.quavorio.hkremotepad.bds3.function.command.CommandManager;
import com.quavorio.hkremotepad.bds3.function.listener.CircleLayoutListener;
import com.quavorio.hkremotepad.bds3.function.listener.LongHoldButtonListener;
import com.quavorio.hkremotepad.bds3.function.view.CircleLayout;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;

/**
 * One instance is the click, long-click and pad listener for every view it wires, so the handlers
 * tell their sources apart by view id.
 */
public class ControlLayout implements OnClickListener, CircleLayoutListener,
		LongHoldButtonListener, OnLongClickListener {
	private View mControlView;
	private ImageButton mBackImageButton;
	private ImageButton mPowerImageButton;
	private ImageButton mRemoteNextImageButton;
	private ImageButton mRemotePreviousImageButton;
	private ImageButton mRemoteRepeatImageButton;
	private ImageButton mRemoteDisplayButton;
	private ImageButton mRemoteSurroundButton;
	private ImageButton mRemoteTopmenuButton;
	private ImageButton mRemoteReplayImageButton;
	private ImageButton mRemotePopupButton;
	private ImageButton mRemotePlayImageButton;
	private ImageView mHarmanImageView;
	private MainActivity mActivity;
	/**
	 * Static, so every ControlLayout shares one mode; it holds STATE_PREVIOUS or STATE_FAST and
	 * only onLongClick changes it.
	 */
	private static int fastOrPreviousState = 1;// Default = 1
	private static final int STATE_PREVIOUS = 1;
	private static final int STATE_FAST = 0;
	private CircleLayout mCircleLayout;
	
	
	// Cycles the circle background every 200 ms
	private Handler mHandler = new Handler();
	/**
	 * The index runs 2, 3, up to 15 and then wraps to 1, so the background index always stays in
	 * 1..15 and the first run shows 2. The runnable reposts itself every 200 ms until
	 * CircleLayoutBitmapRecycle removes it.
	 */
	private Runnable circleUpdaterRunnable = new Runnable() {
		// Kept as a field of the runnable, so each post continues from the last index instead of
		// starting over.
		int i = 1;

		public void run() {
			if (i < 15) {
				i++;
			} else {
				i = 1;
			}
			mCircleLayout.setCircleRelativeLayoutBackgroundResource(i);
			mHandler.postDelayed(circleUpdaterRunnable, 200);
		}
	};

	/**
	 * initView must run first, because initParam and initListen use the fields it fills; the first
	 * background change comes only after the constructor returns, since post merely queues the
	 * runnable.
	 */
	public ControlLayout(MainActivity activity) {
		super();
		mActivity = activity;
		// Inflated with a null parent, so the view stands alone until the caller of getView
		// attaches it.
		mControlView = LayoutInflater.from(activity).inflate(
				R.layout.bds3_control_control, null);
		initView();
		initParam();
		initListen();
	}

	public View getView() {
		return mControlView;
	}
	
	
	 	public void CircleLayoutBitmapRecycle() {
		// The owner calls this as it is destroyed, so the background cycle ends here.
		mHandler.removeCallbacks(circleUpdaterRunnable);
		// The cycle is removed before the pad's bitmaps are recycled, so no queued run sets a
		// background on the pad afterwards.
		mCircleLayout.CircleAnimationViewBitmapRecycle();
	}

	private void initView() {
		mCircleLayout = mControlView
				.findViewById(R.id.control_circle_layout);

		mRemoteDisplayButton = mControlView
				.findViewById(R.id.control_btn_remote_display);
		mRemoteTopmenuButton = mControlView
				.findViewById(R.id.control_btn_remote_topmenu);
		mPowerImageButton = mControlView
				.findViewById(R.id.control_btn_power);
		mRemoteReplayImageButton = mControlView
				.findViewById(R.id.control_btn_remote_replay);
		mRemoteSurroundButton = mControlView
				.findViewById(R.id.control_btn_remote_surround);
		mRemotePreviousImageButton = mControlView
				.findViewById(R.id.control_btn_remote_previous);
		mRemotePopupButton = mControlView
				.findViewById(R.id.control_btn_remote_popup);
		mRemotePlayImageButton = mControlView
				.findViewById(R.id.control_btn_remote_play);
		mRemoteNextImageButton = mControlView
				.findViewById(R.id.control_btn_remote_next);
		mBackImageButton = mControlView
				.findViewById(R.id.control_btn_back);
		mRemoteRepeatImageButton = mControlView
				.findViewById(R.id.control_btn_remote_repeat);
		mHarmanImageView = mControlView
				.findViewById(R.id.bds3_hk_logo);
	}

	private void initParam() {
		// init CircleView
		mCircleLayout.setSource(
				R.drawable.bds3_control_remote_mute_selector,
				R.drawable.bds3_control_remote_mute_selector,
				R.drawable.bds3_control_remote_vol_up_selector,
				R.drawable.bds3_control_remote_vol_down_selector,
				R.drawable.bds3_control_remote_ch_left_selector,
				R.drawable.bds3_control_remote_ch_right_selector);
		mCircleLayout.setDuration(200);
		// The centre 120,120 is half of the 240 by 240 bitmap size set on the next line.
		mCircleLayout.setCenterXY(120, 120);
		mCircleLayout.setNewBitmapSize(240, 240);
		mHandler.post(circleUpdaterRunnable);
		// The mode outlives the page, so a rebuilt page shows the icons of the mode in force.
		if (fastOrPreviousState == STATE_FAST) {
			mRemoteNextImageButton
					.setImageResource(R.drawable.bds3_control_remote_next_long_selector);
			mRemotePreviousImageButton
					.setImageResource(R.drawable.bds3_control_remote_provious_long_selector);
		}

	}

	private void initListen() {
		mBackImageButton.setOnClickListener(this);
		mPowerImageButton.setOnClickListener(this);
		mRemotePopupButton.setOnClickListener(this);
		mRemoteDisplayButton.setOnClickListener(this);
		mRemoteTopmenuButton.setOnClickListener(this);
		mRemoteSurroundButton.setOnClickListener(this);
		mRemoteReplayImageButton.setOnClickListener(this);
		mRemotePreviousImageButton.setOnClickListener(this);
		mRemotePlayImageButton.setOnClickListener(this);
		mRemoteNextImageButton.setOnClickListener(this);
		mRemoteRepeatImageButton.setOnClickListener(this);
		// Repeat, previous and next take both a click and a long click; a long press goes to
		// onLongClick, which consumes it, so the plain click command is not also sent.
		mRemoteRepeatImageButton.setOnLongClickListener(this);
		mHarmanImageView.setOnClickListener(this);
		// The pad reports through the CircleLayoutListener methods below: up and down change
		// volume, left and right change channel, and the centre toggles mute.
		mCircleLayout.setCircleListener(this);
		mRemoteNextImageButton.setOnLongClickListener(this);
		mRemotePreviousImageButton.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_btn_back:
			backDiscovery();
			break;
		case R.id.bds3_hk_logo:
			openHarmanView();
			break;
		case R.id.control_btn_power:
			power();
			break;
		case R.id.control_btn_remote_popup:
			popUP();
			break;
		case R.id.control_btn_remote_display:
			display();
			break;
		case R.id.control_btn_remote_topmenu:
			topMenu();
			break;
		case R.id.control_btn_remote_surround:
			surround();
			break;
		case R.id.control_btn_remote_replay:
			replay();
			break;
		// After one long press the mode goes from the default 1 to 0 (STATE_FAST), so a tap here
		// sends fast reverse; a second long press brings back previous.
		case R.id.control_btn_remote_previous:
			if (fastOrPreviousState == STATE_FAST) {
				// Function: FAST REVERSE
				fastReverse();
			} else {
				// Function: PREVIOUS
				previous();
			}
			break;
		case R.id.control_btn_remote_play:
			play();
			break;
		case R.id.control_btn_remote_next:
			if (fastOrPreviousState == STATE_FAST) {
				// Function: FAST FORWARD
				fastForward();
			} else {
				// Function: NEXT
				next();
			}
			break;
		case R.id.control_btn_remote_repeat:
			repeat();
			break;
		default:
			break;
		}
	}

	/**
	 * A long press on either previous or next flips the shared mode for both buttons and swaps
	 * both icons, e.g. 1 (previous) becomes 0 (fast) and both show the long selectors; returning
	 * true consumes the press.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.control_btn_remote_previous:
		case R.id.control_btn_remote_next:
			if (fastOrPreviousState == STATE_FAST) {
				fastOrPreviousState = STATE_PREVIOUS;
				mRemoteNextImageButton
						.setImageResource(R.drawable.bds3_control_remote_next_selector);
				mRemotePreviousImageButton
						.setImageResource(R.drawable.bds3_control_remote_provious_selector);
			} else {
				fastOrPreviousState = STATE_FAST;
				mRemoteNextImageButton
						.setImageResource(R.drawable.bds3_control_remote_next_long_selector);
				mRemotePreviousImageButton
						.setImageResource(R.drawable.bds3_control_remote_provious_long_selector);
			}
			break;
		case R.id.control_btn_remote_repeat:
			repeatAB();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Bye-bye is sent before finish, while this activity is still the context handed to
	 * CommandManager.
	 */
	private void backDiscovery() {
		CommandManager.getInstance(mActivity).sendByeByeCommand();
		mActivity.finish();
	}

	/**
	 * Starts PowerActivity on top without finishing this one, so going back returns to this page.
	 */
	private void power() {
		Intent intent = new Intent();
		intent.setClass(mActivity, PowerActivity.class);
		mActivity.startActivity(intent);
	}

	private void popUP() {
		CommandManager.getInstance(mActivity).sendPopUP();
	}

	private void display() {
		CommandManager.getInstance(mActivity).sendDisplay();
	}

	private void topMenu() {
		CommandManager.getInstance(mActivity).sendTopMenu();
	}

	private void surround() {
		CommandManager.getInstance(mActivity).sendSurround();
	}

	private void chLeft() {
		CommandManager.getInstance(mActivity).sendCHLeft();
	}

	private void chRight() {
		CommandManager.getInstance(mActivity).sendCHRight();
	}

	private void volUP() {
		CommandManager.getInstance(mActivity).sendVolUP();
	}

	private void volDown() {
		CommandManager.getInstance(mActivity).sendVolDown();
	}

	/**
	 * The command follows the current flag, which this method only reads: while muted it sends
	 * off-mute, otherwise on-mute.
	 */
	private void mute() {
		if (Bds3State.IS_MUTE) {
			CommandManager.getInstance(mActivity).sendOffMute();
		} else {
			CommandManager.getInstance(mActivity).sendOnMute();
		}
	}

	private void replay() {
		CommandManager.getInstance(mActivity).sendReplay();
	}

	private void previous() {
		CommandManager.getInstance(mActivity).sendPrevious();
	}

	private void next() {
		CommandManager.getInstance(mActivity).sendNext();
	}

	private void fastForward() {
		CommandManager.getInstance(mActivity).sendFastForward();
	}

	private void fastReverse() {
		CommandManager.getInstance(mActivity).sendFastReverse();
	}

	/**
	 * A PLAYBACK value of "play" in any case, e.g. "PLAY", sends pause; any other text sends play.
	 */
	private void play() {
		if (Bds3State.PLAYBACK.equalsIgnoreCase("play")) {
			CommandManager.getInstance(mActivity).sendPause();
		} else {
			CommandManager.getInstance(mActivity).sendPlay();
		}
	}

	private void repeat() {
		CommandManager.getInstance(mActivity).sendRepeat();
	}

	private void repeatAB() {
		CommandManager.getInstance(mActivity).sendRepeatAB();
	}

	@Override
	public void onUpClick(int id) {
		volUP();
	}

	@Override
	public void onLeftClick(int id) {
		chLeft();
	}

	@Override
	public void onRightClick(int id) {
		chRight();
	}

	@Override
	public void onDownClick(int id) {
		volDown();
	}

	@Override
	public void onOKClick(int id) {
		mute();
	}

	/**
	 * Holding up or down sends one volume step per hold callback, the same as a tap.
	 */
	@Override
	public void onUpLongHold(int id) {
		volUP();
	}

	@Override
	public void onDownLongHold(int id) {
		volDown();
	}

	/**
	 * Holding left or right sends nothing; only the tap callbacks change channel.
	 */
	@Override
	public void onLeftLongHold(int id) {

	}

	@Override
	public void onRightLongHold(int id) {

	}

	/**
	 * Unlike a tap, this ignores fastOrPreviousState: a hold on previous always sends fast
	 * reverse, on next always fast forward, and other ids do nothing.
	 */
	@Override
	public void onLongHold(int ID) {
		switch (ID) {
		case R.id.control_btn_remote_previous:
			fastReverse();
			break;
		case R.id.control_btn_remote_next:
			fastForward();
			break;
		default:
			break;
		}
	}

	private void openHarmanView() {
		CommandManager.getInstance(mActivity).openHarmanView();
	}
}
