/*
 * Builds the navigation remote page: the constructor inflates bds3_control_navigation, finds the
 * buttons and circle pad, gives the pad the OK and arrow images, starts the 200 ms background
 * cycle and registers this object as every listener. Taps and pad callbacks each end in one
 * CommandManager call, except back, which sends bye-bye and finishes the activity, power, which
 * opens PowerActivity, and keyboard, which sends its command and then opens KeyboardActivity. A
 * long press on bookmark sends bookmark mode instead of bookmark. The owner must call
 * CircleLayoutBitmapRecycle to stop the self-reposting runnable.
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
import com.quavorio.hkremotepad.bds3.function.KeyboardActivity;
import com.quavorio.hkremotepad.bds3.function.MainActivity;
import com.quavorio.hkremotepad.bds3.function.PowerActivity;
import com.quavorio.hkremotepad.bds3.function.command.CommandManager;
import com.quavorio.hkremotepad.bds3.function.listener.CircleLayoutListener;
import com.quavorio.hkremotepad.bds3.function.view.CircleLayout;

public class NavigationLayout implements OnClickListener, CircleLayoutListener,
		OnLongClickListener {

	private View mNavigationView;
	private ImageButton mBackButton;

	private ImageButton mPowerButton;

	private ImageButton mRemoteHomeButton;

	private ImageButton mRemoteBackButton;

	private ImageButton mRemoteBookmarkButton;

	private ImageButton mRemoteThumbnailButton;

	private ImageButton mRemoteKeyboardButton;

	private ImageButton mRemoteOptionsButton;

	private ImageButton mRemoteProgramButton;

	private ImageButton mRemoteZoomButton;

	private ImageView mHarmanImageView;

	private MainActivity mActivity;

	private CircleLayout mCircleLayout;
	// Cycles the circle background every 200 ms
	private Handler mHandler = new Handler();
	/**
	 * This is the same cycle as on the control page: the index goes 2..15, then back to 1, and the
	 * runnable reposts itself every 200 ms until CircleLayoutBitmapRecycle removes it.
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
	 * background change comes only after construction, since post merely queues the runnable.
	 */
	public NavigationLayout(MainActivity activity) {
		super();
		mActivity = activity;
		mNavigationView = LayoutInflater.from(activity).inflate(
				R.layout.bds3_control_navigation, null);
		initView();
		initParam();
		initListen();
	}

	public View getView() {
		return mNavigationView;
	}

	public void CircleLayoutBitmapRecycle() {
		// The owner calls this as it is destroyed, so the background cycle ends here.
		mHandler.removeCallbacks(circleUpdaterRunnable);
		// The cycle is removed first, so no queued run sets a pad background after the bitmaps are
		// recycled.
		mCircleLayout.CircleAnimationViewBitmapRecycle();
	}

	private void initView() {

		mBackButton = mNavigationView
				.findViewById(R.id.navigation_btn_back);

		mPowerButton = mNavigationView
				.findViewById(R.id.navigation_btn_power);

		mCircleLayout = mNavigationView
				.findViewById(R.id.navigation_circle_layout);

		mRemoteHomeButton = mNavigationView
				.findViewById(R.id.navigation_btn_remote_home);

		mRemoteBackButton = mNavigationView
				.findViewById(R.id.navigation_btn_remote_back);

		mRemoteKeyboardButton = mNavigationView
				.findViewById(R.id.navigation_btn_remote_keyboard);

		mRemoteOptionsButton = mNavigationView
				.findViewById(R.id.navigation_btn_remote_options);

		mRemoteProgramButton = mNavigationView
				.findViewById(R.id.navigation_btn_remote_program);

		mRemoteBookmarkButton = mNavigationView
				.findViewById(R.id.navigation_btn_remote_bookmark);

		mRemoteThumbnailButton = mNavigationView
				.findViewById(R.id.navigation_btn_remote_thumbnail);

		mRemoteZoomButton = mNavigationView
				.findViewById(R.id.navigation_btn_remote_zoom);

		mHarmanImageView = mNavigationView
				.findViewById(R.id.bds3_hk_logo);
	}

	private void initParam() {
		// init CircleView
		mCircleLayout.setSource(
				R.drawable.bds3_navigation_remote_ok_selector,
				R.drawable.bds3_navigation_remote_ok_selector,
				R.drawable.bds3_navigation_remote_up_selector,
				R.drawable.bds3_navigation_remote_down_selector,
				R.drawable.bds3_navigation_remote_left_selector,
				R.drawable.bds3_navigation_remote_right_selector);
		mCircleLayout.setDuration(200);
		// 120,120 is the middle of the 240 by 240 bitmap size set on the next line.
		mCircleLayout.setCenterXY(120, 120);
		mCircleLayout.setNewBitmapSize(240, 240);
		mHandler.post(circleUpdaterRunnable);

	}

	private void initListen() {
		mBackButton.setOnClickListener(this);
		mPowerButton.setOnClickListener(this);
		mRemoteHomeButton.setOnClickListener(this);
		mRemoteBackButton.setOnClickListener(this);
		mRemoteKeyboardButton.setOnClickListener(this);
		mRemoteOptionsButton.setOnClickListener(this);
		mRemoteProgramButton.setOnClickListener(this);
		mRemoteBookmarkButton.setOnClickListener(this);
		// Bookmark is the only view given a long-click listener here, which onLongClick relies on.
		mRemoteBookmarkButton.setOnLongClickListener(this);
		mRemoteThumbnailButton.setOnClickListener(this);
		mRemoteZoomButton.setOnClickListener(this);
		// The pad reports through the CircleLayoutListener methods below, which call up, down,
		// left, right and ok, the same methods onClick uses for the arrow and OK ids.
		mCircleLayout.setCircleListener(this);
		mHarmanImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigation_btn_remote_ok:
			ok();
			break;
		case R.id.navigation_btn_remote_up:
			up();
			break;
		case R.id.navigation_btn_remote_down:
			down();
			break;
		case R.id.navigation_btn_remote_left:
			left();
			break;
		case R.id.navigation_btn_remote_right:
			right();
			break;
		case R.id.bds3_hk_logo:
			openHarmanView();
			break;
		case R.id.navigation_btn_back:
			backDiscovery();
			break;
		case R.id.navigation_btn_power:
			power();
			break;
		case R.id.navigation_btn_remote_home:
			home();
			break;
		case R.id.navigation_btn_remote_back:
			back();
			break;
		case R.id.navigation_btn_remote_keyboard:
			keyboard();
			break;
		case R.id.navigation_btn_remote_options:
			options();
			break;
		case R.id.navigation_btn_remote_program:
			program();
			break;
		case R.id.navigation_btn_remote_bookmark:
			bookmark();
			break;
		case R.id.navigation_btn_remote_thumbnail:
			thumbmail();
			break;
		case R.id.navigation_btn_remote_zoom:
			zoom();
			break;
		default:
			break;
		}
	}

	/**
	 * Bye-bye goes out before finish, while this activity is still the context CommandManager
	 * receives.
	 */
	private void backDiscovery() {
		CommandManager.getInstance(mActivity).sendByeByeCommand();
		mActivity.finish();
	}

	/**
	 * This page is not finished, so going back from PowerActivity returns here.
	 */
	private void power() {
		Intent intent = new Intent();
		intent.setClass(mActivity, PowerActivity.class);
		mActivity.startActivity(intent);
	}

	private void home() {
		CommandManager.getInstance(mActivity).sendHome();
	}

	private void back() {
		CommandManager.getInstance(mActivity).sendBack();
	}

	/**
	 * The command is sent first, then KeyboardActivity opens on top of this page, which is not
	 * finished.
	 */
	private void keyboard() {
		CommandManager.getInstance(mActivity).sendKeyboard();
		mActivity.startActivity(new Intent(mActivity, KeyboardActivity.class));
	}

	private void options() {
		CommandManager.getInstance(mActivity).sendOptions();
	}

	private void up() {
		CommandManager.getInstance(mActivity).sendUP();
	}

	private void down() {
		CommandManager.getInstance(mActivity).sendDown();
	}

	private void left() {
		CommandManager.getInstance(mActivity).sendLeft();
	}

	private void right() {
		CommandManager.getInstance(mActivity).sendRight();
	}

	private void ok() {
		CommandManager.getInstance(mActivity).sendOK();
	}

	private void program() {
		CommandManager.getInstance(mActivity).sendProgram();
	}

	private void bookmark() {
		CommandManager.getInstance(mActivity).sendBookmark();
	}

	private void bookmarkMode() {
		CommandManager.getInstance(mActivity).sendBookmarkMode();
	}

	private void thumbmail() {
		CommandManager.getInstance(mActivity).sendThumbmail();
	}

	private void zoom() {
		CommandManager.getInstance(mActivity).sendZoom();
	}

	@Override
	public void onUpClick(int id) {
		up();
	}

	@Override
	public void onLeftClick(int id) {
		left();
	}

	@Override
	public void onRightClick(int id) {
		right();
	}

	@Override
	public void onDownClick(int id) {
		down();
	}

	@Override
	public void onOKClick(int id) {
		ok();
	}

	/**
	 * A hold on up or down sends one more step in that direction per callback; holds on left and
	 * right send nothing.
	 */
	@Override
	public void onUpLongHold(int id) {
		up();
	}

	@Override
	public void onDownLongHold(int id) {
		down();
	}

	@Override
	public void onLeftLongHold(int id) {

	}

	@Override
	public void onRightLongHold(int id) {
	}

	private void openHarmanView() {
		CommandManager.getInstance(mActivity).openHarmanView();
	}

	/**
	 * v is not checked because only bookmark registers this listener; each long press sends
	 * bookmark mode, and returning true keeps onClick from also sending a plain bookmark.
	 */
	@Override
	public boolean onLongClick(View v) {
		bookmarkMode();
		return true;
	}

}
