package com.quavorio.hkremotepad.bds3.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.command.CommandManager;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;
import com.quavorio.hkremotepad.bds3.tool.ErrorUtil;

/**
 * Screen with the power, eject and TV keys. Each tap goes straight to the shared CommandManager,
 * and a lost heartbeat reported by DeviceManager shows a dialog here.
 */
public class PowerActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

	private RelativeLayout mPowerLayout;

	private ImageButton mTVImageButton;
	private ImageButton mPowerImageButton;
	private ImageButton mEjectImageButton;
	private ImageButton mBackImageButton;
	private ImageView mHarmanImageView;

	private Handler mPreviousUIHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bds3_power);
		initView();
		initParam();
		initListen();
		// DeviceManager posts its UI messages to mHandler. This runs after the views are set up,
		// so a message can open the dialog over a finished layout.
		DeviceManager mDeviceManager = DeviceManager.getInstance(this);
		mPreviousUIHandler = mDeviceManager.getUIHandler();
		mDeviceManager.setUIHandler(mHandler);
	}

	/**
	 * The screen under this one gets DeviceManager's UI messages back, so none reaches this
	 * finished screen. A screen that has taken them since keeps them.
	 */
	@Override
	protected void onDestroy() {
		DeviceManager mDeviceManager = DeviceManager.getInstance(this);
		if (mDeviceManager.getUIHandler() == mHandler) {
			mDeviceManager.setUIHandler(mPreviousUIHandler);
		}
		super.onDestroy();
	}

	private void initView() {
		mPowerLayout = findViewById(R.id.power_layout_power);
		mTVImageButton = findViewById(R.id.power_btn_tv);
		mPowerImageButton = findViewById(R.id.power_btn_power);
		mEjectImageButton = findViewById(R.id.power_btn_eject);
		mBackImageButton = findViewById(R.id.power_btn_back);
		mHarmanImageView = findViewById(R.id.bds3_hk_logo);
	}

	private void initParam() {
	}

	private void initListen() {
		mPowerImageButton.setOnClickListener(this);
		mPowerImageButton.setOnLongClickListener(this);
		mPowerLayout.setOnClickListener(this);
		mEjectImageButton.setOnClickListener(this);
		mTVImageButton.setOnClickListener(this);
		mBackImageButton.setOnClickListener(this);
		mHarmanImageView.setOnClickListener(this);
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so the dialog is shown from the UI thread. Only HEART_STOP_ERROR is acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Bds3Help.HEART_STOP_ERROR: // heartbeat to the device stopped
				showHeartStopDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bds3_hk_logo:
			openHarmanView();
			break;
		case R.id.power_btn_back:
			// Finishes this screen the same way the hardware back key does.
			super.onBackPressed();
			break;
		case R.id.power_btn_tv:// Click TVButton
			tvClick();
			break;
		case R.id.power_btn_power:
			powerClick();
			break;
		case R.id.power_btn_eject:
			ejectClick();
			break;
		default:
			break;
		}
	}

	private void ejectClick() {
		CommandManager.getInstance(this).sendEjectClick();
	}

	/**
	 * A short tap sends the sleep command. The power-off command is only sent from onLongClick.
	 */
	private void powerClick() {
		CommandManager.getInstance(this).sendPowerClick();

	}

	private void tvClick() {
		CommandManager.getInstance(this).sendTVClick();
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.power_btn_power) {
			CommandManager.getInstance(this).sendPowerLongClick();
		}
		// Consumed, so lifting the finger sends no sleep command after the power-off one.
		return true;
	}

	private void showHeartStopDialog() {
		ErrorUtil.showHeartStopDialog(this, R.string.bds3_heart_stop_tip,R.string.bds3_heart_stop_tip_content);
	}

	private void openHarmanView() {
		CommandManager.getInstance(this).openHarmanView();
	}
}
