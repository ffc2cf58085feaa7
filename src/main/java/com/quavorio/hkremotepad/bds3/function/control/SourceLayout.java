/*
 * Builds the source-selection screen from an inflated layout and routes every tap on it through
 * one click handler. The constructor inflates the view, looks up its buttons and then registers
 * this object as their listener, so the lookups must come before registration. onClick picks a
 * private method by view id. Most of these send one source command through the CommandManager
 * singleton obtained from the activity. Back sends a bye-bye command and closes the activity,
 * power opens PowerActivity, and the logo asks CommandManager to open its view. The caller places
 * the result of getView() on screen.
 */
package com.quavorio.hkremotepad.bds3.function.control;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.bds3.function.MainActivity;
import com.quavorio.hkremotepad.bds3.function.PowerActivity;
import com.quavorio.hkremotepad.bds3.function.command.CommandManager;

public class SourceLayout implements View.OnClickListener {
	/**
	 * Views found in initView; every one of them gets this object as its click listener in
	 * initListen.
	 */
	private ImageButton mBackImageButton;
	private Button mRemotePicasaButton;
	private Button mRemoteUsbButton;
	private Button mRemoteDiscButton;
	private Button mRemoteBluetoothButton;
	private Button mRemoteAuxButton;
	private Button mRemoteCompButton;
	private Button mRemoteRadioButton;
	private Button mRemoteHdmi1Button;
	private Button mRemoteHdmi2Button;
	private Button mRemoteHdmi3Button;
	private Button mRemoteYoutubeButton;
	private ImageButton mPowerImageButton;
	private ImageView mHarmanImageView;
	/**
	 * Owning activity, used as context for inflation and CommandManager and as the target of
	 * finish() and startActivity().
	 */
	private MainActivity mActivity;
	private View mSourceView;

	public SourceLayout(MainActivity activity) {
		mActivity = activity;
		// Inflated with no parent, so the root's layout attributes from XML are not applied until
		// the caller adds the view to a container.
		mSourceView = LayoutInflater.from(activity).inflate(R.layout.bds3_control_source, null);
		// initView fills the fields that initListen then uses; swapping the two calls would leave
		// them null at registration.
		initView();
		initParam();
		initListen();
	}

	public View getView() {
		return mSourceView;
	}

	private void initView() {
		mRemoteUsbButton = mSourceView.findViewById(R.id.source_btn_remote_usb);
		mRemotePicasaButton = mSourceView.findViewById(R.id.source_btn_remote_picasa);
		mBackImageButton = mSourceView.findViewById(R.id.control_btn_back);
		mRemoteCompButton = mSourceView.findViewById(R.id.source_btn_remote_comp);
		mRemoteBluetoothButton = mSourceView.findViewById(R.id.source_btn_remote_bluetooth);
		mRemoteAuxButton = mSourceView.findViewById(R.id.source_btn_remote_aux);
		mRemoteDiscButton = mSourceView.findViewById(R.id.source_btn_remote_disc);
		mRemoteRadioButton = mSourceView.findViewById(R.id.source_btn_remote_radio);
		mRemoteYoutubeButton = mSourceView.findViewById(R.id.source_btn_remote_youtube);
		mRemoteHdmi3Button = mSourceView.findViewById(R.id.source_btn_remote_hdmi3);
		mPowerImageButton = mSourceView.findViewById(R.id.control_btn_power);
		mRemoteHdmi2Button = mSourceView.findViewById(R.id.source_btn_remote_hdmi2);
		mRemoteHdmi1Button = mSourceView.findViewById(R.id.source_btn_remote_hdmi1);
		mHarmanImageView = mSourceView.findViewById(R.id.bds3_hk_logo);
	}

	private void initParam() {

	}

	private void initListen() {
		mRemoteYoutubeButton.setOnClickListener(this);
		mRemotePicasaButton.setOnClickListener(this);
		mRemoteRadioButton.setOnClickListener(this);
		mRemoteBluetoothButton.setOnClickListener(this);
		mRemoteDiscButton.setOnClickListener(this);
		mRemoteHdmi3Button.setOnClickListener(this);
		mRemoteCompButton.setOnClickListener(this);
		mRemoteHdmi2Button.setOnClickListener(this);
		mRemoteUsbButton.setOnClickListener(this);
		mRemoteAuxButton.setOnClickListener(this);
		mRemoteHdmi1Button.setOnClickListener(this);
		mBackImageButton.setOnClickListener(this);
		mPowerImageButton.setOnClickListener(this);
		mHarmanImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids without a case fall through to default and are ignored.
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
		case R.id.source_btn_remote_disc:
			disc();
			break;
		case R.id.source_btn_remote_usb:
			usb();
			break;
		case R.id.source_btn_remote_bluetooth:
			bluetooth();
			break;

		case R.id.source_btn_remote_youtube:
			youtube();
			break;
		case R.id.source_btn_remote_picasa:
			picasa();
			break;
		case R.id.source_btn_remote_comp:
			comp();
			break;
		case R.id.source_btn_remote_aux:
			aux();
			break;
		case R.id.source_btn_remote_radio:
			radio();
			break;
		case R.id.source_btn_remote_hdmi3:
			hdmi3();
			break;
		case R.id.source_btn_remote_hdmi2:
			hdmi2();
			break;
		case R.id.source_btn_remote_hdmi1:
			hdmi1();
			break;
		default:
			break;
		}
	}

	/**
	 * The bye-bye command is sent before finish(), so it goes out while the activity handed to
	 * getInstance is still running.
	 */
	private void backDiscovery() {
		CommandManager.getInstance(mActivity).sendByeByeCommand();
		mActivity.finish();
	}

	/**
	 * Opens PowerActivity on top of this screen without sending any command itself.
	 */
	private void power() {
		Intent intent = new Intent();
		intent.setClass(mActivity, PowerActivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * Each source method fetches the CommandManager instance on every click and sends one command,
	 * changing no local state.
	 */
	private void disc() {
		CommandManager.getInstance(mActivity).sendDisc();
	}

	private void usb() {
		CommandManager.getInstance(mActivity).sendUSB();
	}

	private void bluetooth() {
		CommandManager.getInstance(mActivity).sendBluetooth();
	}

	private void youtube() {
		CommandManager.getInstance(mActivity).sendYoutube();
	}

	private void picasa() {
		CommandManager.getInstance(mActivity).sendPicasa();
	}

	private void comp() {
		CommandManager.getInstance(mActivity).sendComp();
	}

	private void aux() {
		CommandManager.getInstance(mActivity).sendAUX();
	}

	private void radio() {
		CommandManager.getInstance(mActivity).sendRadio();
	}

	private void hdmi3() {
		CommandManager.getInstance(mActivity).sendHdmi3();
	}

	private void hdmi2() {
		CommandManager.getInstance(mActivity).sendHdmi2();
	}

	private void hdmi1() {
		CommandManager.getInstance(mActivity).sendHdmi1();
	}

	private void openHarmanView(){
		CommandManager.getInstance(mActivity).openHarmanView();
	}

}
