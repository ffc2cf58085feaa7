/*
 * Runs a remote-control screen for an AV receiver. Each button builds one command, made of a name,
 * a zone and a parameter, and sends it through AVRHelp, unless the launch key marks demo mode. The
 * "type" extra picks one of two layouts and also switches several buttons between two command
 * names. Outside demo mode, one thread blocks reading replies in a loop and another sends a
 * heartbeat every 10 seconds. The heartbeat counter is reset when a heart-alive reply reaches the
 * main thread, and a received bye-bye finishes the activity. Every send shares one field:
 * createMessage stores the command, then sendMessage sends it.
 */
package com.quavorio.hkremotepad.avr.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavorio.hkremotepad.R;
import com.quavorio.hkremotepad.avr.AVRHelp;
import com.quavorio.hkremotepad.avr.CommandObject;
import com.quavorio.hkremotepad.avr.widget.SlipButton;

import java.io.IOException;

import org.xml.sax.SAXException;

@SuppressLint("ResourceAsColor")
public class ControlAndsSourceActivity extends Activity {
	/**
	 * Launch key read from the "remark" extra; each send path passes it to AVRHelp.isDemo and
	 * skips network work when it reports demo mode.
	 */
	private int selectKey = 0;
	private RelativeLayout control_1 = null;
	private LinearLayout control_2 = null;
	private LinearLayout control_3 = null;
	private LinearLayout control_4 = null;
	private RelativeLayout control_5 = null;

	private LinearLayout source_1 = null;
	private RelativeLayout source_2 = null;
	private RelativeLayout source_3 = null;
	private LinearLayout source_4 = null;
	private LinearLayout source_5 = null;

	private TextView control_tv = null;
	private TextView source_tv = null;
	private TextView main_zone_tv = null;
	private TextView zone2_tv = null;
	private ImageView circle_2_iv = null;

	private Button back_iv = null;

	private Button home_iv = null;

	private Button options_iv = null;

	private Button info_iv = null;

	private Button ok_iv = null;

	private Button btn_up_iv = null;

	private Button btn_down_iv = null;

	private Button btn_left_iv = null;

	private Button btn_right_iv = null;

	private Button voldown_iv = null;

	private Button volmute_iv = null;

	private Button volup_iv = null;

	private Button previous_iv = null;

	private Button pause_iv = null;

	private Button next_iv = null;

	private Button play_iv = null;

	private Button forward_iv = null;

	private Button reverse_iv = null;

	private Button poweron_iv = null;

	private Button poweroff_iv = null;

	private Button sleep_iv = null;

	private Button quit_iv = null;

	/*
	 * Source button ID view
	 */

	private Button iv_1 = null;
	private Button iv_2 = null;
	private Button iv_3 = null;
	private Button iv_4 = null;
	private Button iv_5 = null;
	private Button iv_6 = null;
	private Button iv_7 = null;
	private Button iv_8 = null;
	private Button iv_9 = null;
	private Button iv_10 = null;
	private Button iv_11 = null;
	private Button iv_12 = null;
	private Button iv_13 = null;
	private Button iv_14 = null;
	private Button iv_15 = null;
	private Button iv_16 = null;
	private SlipButton zone_button = null;

	/**
	 * Both looper threads are created in isDemo only outside demo mode, so all four stay null in
	 * demo mode.
	 */
	private ReceiveHandler receiveHandler = null;
	private HandlerThread handlerThread = null;
	private AlwaysHandler alwaysHandler = null;
	private HandlerThread alwaysSendHandlerThread = null;

	/**
	 * Heartbeats sent since the last heart-alive reply; heartRunnable increments it and
	 * mainHandler sets it back to 0.
	 */
	private int block = 0;

	/**
	 * Last command built by createMessage; sendMessage sends whatever this holds, so every send
	 * must be preceded by its own createMessage.
	 */
	private CommandObject commandObject = null;

	/**
	 * Layout selector from the "type" extra; AVRHelp.avrType(type) chooses both the layout and the
	 * command names sent by the info, forward, reverse and source buttons.
	 */
	private int type = 0;
	/**
	 * Value of the "fileName" extra; init checks it for "161" and "171" to pick the fourth source
	 * label and to show or hide the zone switch.
	 */
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtra calls setContentView, so it must run before findView; otherwise every
		// findViewById lookup would return null.
		getExtra();
		findView();
		inisSelectTab();
		setListener();
		init();
		// Runs last so the send and receive threads start only after all views and listeners are
		// in place.
		isDemo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// In demo mode no handler threads exist, so there is nothing to post to. Otherwise the
		// bye-bye goes through the always_send thread instead of being sent here on the main
		// thread, and that thread closes the connection once the bye-bye is out.
		if (!AVRHelp.isDemo(selectKey)) {
			if (alwaysHandler != null) {
				alwaysHandler.post(byebyeRunnable);
				return;
			}
		}
		AVRHelp.close();
	}

	private void isDemo() {
		if (!AVRHelp.isDemo(selectKey)) {
			// The receive loop is posted first; it blocks inside AVRHelp.receiveMessage on its own
			// thread, which keeps the main thread free.
			handlerThread = new HandlerThread("receive_msg");
			handlerThread.start();
			receiveHandler = new ReceiveHandler(handlerThread.getLooper());
			receiveHandler.post(receiveOrderRunnable);

			// The heartbeat runs on a separate thread, so a receive call that is blocked waiting
			// never delays the 10-second heartbeat.
			alwaysSendHandlerThread = new HandlerThread("always_send");
			alwaysSendHandlerThread.start();
			alwaysHandler = new AlwaysHandler(
					alwaysSendHandlerThread.getLooper());
			alwaysHandler.post(heartRunnable);
		}
	}

	/**
	 * Called from byebyeRunnable on the always_send thread. Setting the fields to null makes a
	 * second call do nothing.
	 */
	private void closeHandler() {
		if (handlerThread != null) {
			// HandlerThread.quit drops any messages still queued, so a heartbeat posted for later
			// never runs once this returns.
			handlerThread.quit();
			handlerThread = null;
		}
		if (alwaysSendHandlerThread != null) {
			alwaysSendHandlerThread.quit();
			alwaysSendHandlerThread = null;
		}
	}

	/**
	 * The launching intent must carry extras, and getExtras() is dereferenced without a check.
	 * "remark" defaults to DEMO_CODE and "type" to 0. fileName is read with name.contains in the
	 * avrType branch of init, so it must be present for that layout.
	 */
	private void getExtra() {
		selectKey = this.getIntent().getExtras().getInt("remark", AVRHelp.DEMO_CODE);
		type = this.getIntent().getExtras().getInt("type", 0);
		name = this.getIntent().getExtras().getString("fileName");
		// True selects controlsource and the tone, tune and sleep variants; false selects
		// controlsourceother with the main zone and zone 2 labels.
		if (AVRHelp.avrType(type)) {
			setContentView(R.layout.controlsource);
		} else {
			setContentView(R.layout.controlsourceother);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		// Sets the same typeface on all sixteen source buttons before the layout-specific labels
		// below are applied.
		iv_1.setTypeface(AVRHelp.getTypeface(this));
		iv_2.setTypeface(AVRHelp.getTypeface(this));
		iv_3.setTypeface(AVRHelp.getTypeface(this));
		iv_4.setTypeface(AVRHelp.getTypeface(this));
		iv_5.setTypeface(AVRHelp.getTypeface(this));
		iv_6.setTypeface(AVRHelp.getTypeface(this));
		iv_7.setTypeface(AVRHelp.getTypeface(this));
		iv_8.setTypeface(AVRHelp.getTypeface(this));
		iv_9.setTypeface(AVRHelp.getTypeface(this));
		iv_10.setTypeface(AVRHelp.getTypeface(this));
		iv_11.setTypeface(AVRHelp.getTypeface(this));
		iv_12.setTypeface(AVRHelp.getTypeface(this));
		iv_13.setTypeface(AVRHelp.getTypeface(this));
		iv_14.setTypeface(AVRHelp.getTypeface(this));
		iv_15.setTypeface(AVRHelp.getTypeface(this));
		iv_16.setTypeface(AVRHelp.getTypeface(this));

		if (AVRHelp.avrType(type)) {
			// The sleep button is looked up and wired only in this branch, so in the other layout
			// sleep_iv stays null and no sleep command can be sent.
			sleep_iv = findViewById(R.id.sleep_iv);
			sleep_iv.setOnClickListener(sleep_iv_click);
			iv_14.setVisibility(View.GONE);
			iv_1.setText(R.string.cable);
			iv_2.setText(R.string.tv);
			iv_3.setText(R.string.disc);
			// A file name containing "161" or "171" shows "MHL" on the fourth source button; any
			// other name shows the server label.
			if (name.contains("161") || name.contains("171")) {
				iv_4.setText("MHL");
			} else {
				iv_4.setText(R.string.server);
			}
			iv_5.setText(R.string.aux);
			iv_6.setText(R.string.game);
			iv_7.setText(R.string.stb);
			iv_8.setText(R.string.audio);
			iv_9.setText(R.string.ipod);
			iv_10.setText(R.string.usb);
			iv_11.setText(R.string.fm);
			iv_12.setText(R.string.am);
			iv_13.setText(R.string.home);
			iv_15.setText(R.string.vtuner);
			iv_13.setBackgroundResource(R.drawable.source_left_selector);
			iv_15.setBackgroundResource(R.drawable.source_mid_selector);
			// Unless the name contains "171", the zone switch and its labels are hidden and sleep
			// is shown. A hidden switch receives no touches, so selectedZone stays "Main Zone" for
			// every command.
			if (!name.contains("171")) {
				main_zone_tv.setVisibility(View.INVISIBLE);
				zone2_tv.setVisibility(View.INVISIBLE);
				zone_button.setVisibility(View.INVISIBLE);
				sleep_iv.setVisibility(View.VISIBLE);
			}
			forward_iv.setBackgroundResource(R.drawable.tuneup_selector);
			reverse_iv.setBackgroundResource(R.drawable.tunedown_selector);

			info_iv.setBackgroundResource(R.drawable.tone_selector);

		} else {
			// In this layout the last six source buttons show the blank label. iv_11 and iv_12 are
			// also disabled, so their click listeners cannot fire.
			main_zone_tv.setText(R.string.mainzone);
			zone2_tv.setText(R.string.zone2);

			main_zone_tv.setTypeface(AVRHelp.getTypeface(this));
			zone2_tv.setTypeface(AVRHelp.getTypeface(this));

			iv_1.setText(R.string.cable);
			iv_2.setText(R.string.disc);
			iv_3.setText(R.string.dvr);
			iv_4.setText(R.string.radio);
			iv_5.setText(R.string.tv);
			iv_6.setText(R.string.usb);
			iv_7.setText(R.string.game);
			iv_8.setText(R.string.media);
			iv_9.setText(R.string.home);
			iv_10.setText(R.string.aux);
			iv_11.setText(R.string.blank);
			iv_12.setText(R.string.blank);
			iv_11.setEnabled(false);
			iv_12.setEnabled(false);
			iv_13.setText(R.string.blank);
			iv_14.setText(R.string.blank);
			iv_15.setText(R.string.blank);
			iv_16.setText(R.string.blank);
			iv_13.setBackgroundResource(R.drawable.source_a_selector);
			iv_14.setBackgroundResource(R.drawable.source_b_selector);
			iv_15.setBackgroundResource(R.drawable.source_c_selector);
			iv_16.setBackgroundResource(R.drawable.source_d_selector);
			forward_iv.setBackgroundResource(R.drawable.forward_selector);
			reverse_iv.setBackgroundResource(R.drawable.reverse_selector);
			info_iv.setBackgroundResource(R.drawable.info_selector);
		}
	}

	private void inisSelectTab() {
		// Opens on the control tab: the five control panels are visible and the five source panels
		// are hidden but still take up their space.
		control_1.setVisibility(View.VISIBLE);
		control_2.setVisibility(View.VISIBLE);
		control_3.setVisibility(View.VISIBLE);
		control_4.setVisibility(View.VISIBLE);
		control_5.setVisibility(View.VISIBLE);
		source_1.setVisibility(View.INVISIBLE);
		source_2.setVisibility(View.INVISIBLE);
		source_3.setVisibility(View.INVISIBLE);
		source_4.setVisibility(View.INVISIBLE);
		source_5.setVisibility(View.INVISIBLE);
		// The power buttons start with power-off shown as the active state; the power listeners
		// swap these two backgrounds on each press.
		poweroff_iv.setBackgroundResource(R.drawable.power_off_enable_selector);
		poweron_iv.setBackgroundResource(R.drawable.power_on_disable_selector);
	}

	private void findView() {
		// Control and source panels are declared with different layout types, so each id must
		// resolve to the matching class in both layout files, or the assignment throws
		// ClassCastException.
		control_1 = findViewById(R.id.control_1);
		control_2 = findViewById(R.id.control_2);
		control_3 = findViewById(R.id.control_3);
		control_4 = findViewById(R.id.control_4);
		control_5 = findViewById(R.id.control_5);

		source_1 = findViewById(R.id.source_1);
		source_2 = findViewById(R.id.source_2);
		source_3 = findViewById(R.id.source_3);
		source_4 = findViewById(R.id.source_4);
		source_5 = findViewById(R.id.source_5);

		control_tv = findViewById(R.id.control_tv);
		source_tv = findViewById(R.id.source_tv);
		main_zone_tv = findViewById(R.id.main_zone_tv);
		zone2_tv = findViewById(R.id.zone2_tv);
		circle_2_iv = findViewById(R.id.circle_2_iv);

		ok_iv = findViewById(R.id.ok_iv);
		btn_up_iv = findViewById(R.id.btn_up_iv);
		btn_down_iv = findViewById(R.id.btn_down_iv);
		btn_left_iv = findViewById(R.id.btn_left_iv);
		btn_right_iv = findViewById(R.id.btn_right_iv);

		back_iv = findViewById(R.id.back_iv);
		home_iv = findViewById(R.id.home_iv);
		options_iv = findViewById(R.id.options_iv);
		info_iv = findViewById(R.id.info_iv);

		voldown_iv = findViewById(R.id.voldown_iv);
		volmute_iv = findViewById(R.id.volmute_iv);
		volup_iv = findViewById(R.id.volup_iv);

		previous_iv = findViewById(R.id.previous_iv);
		pause_iv = findViewById(R.id.pause_iv);
		next_iv = findViewById(R.id.next_iv);

		reverse_iv = findViewById(R.id.reverse_iv);
		play_iv = findViewById(R.id.play_iv);
		forward_iv = findViewById(R.id.forward_iv);

		poweron_iv = findViewById(R.id.poweron_iv);
		poweroff_iv = findViewById(R.id.poweroff_iv);

		quit_iv = findViewById(R.id.quit_iv);

		/*
		 * Source button ID view
		 */

		iv_1 = findViewById(R.id.iv_1);
		iv_2 = findViewById(R.id.iv_2);
		iv_3 = findViewById(R.id.iv_3);
		iv_4 = findViewById(R.id.iv_4);
		iv_5 = findViewById(R.id.iv_5);
		iv_6 = findViewById(R.id.iv_6);
		iv_7 = findViewById(R.id.iv_7);
		iv_8 = findViewById(R.id.iv_8);
		iv_9 = findViewById(R.id.iv_9);
		iv_10 = findViewById(R.id.iv_10);
		iv_11 = findViewById(R.id.iv_11);
		iv_12 = findViewById(R.id.iv_12);
		iv_13 = findViewById(R.id.iv_13);
		iv_14 = findViewById(R.id.iv_14);
		iv_15 = findViewById(R.id.iv_15);
		iv_16 = findViewById(R.id.iv_16);
		zone_button = findViewById(R.id.zone_button);
	}

	private void setListener() {
		// The tab labels use touch listeners rather than click listeners and act on ACTION_UP,
		// swapping which set of panels is visible.
		control_tv.setOnTouchListener(control_tv_touch);
		source_tv.setOnTouchListener(source_tv_touch);

		control_tv.setTypeface(AVRHelp.getTypeface(this));
		source_tv.setTypeface(AVRHelp.getTypeface(this));
		control_tv.setText(R.string.control);
		source_tv.setText(R.string.source);

		ok_iv.setOnClickListener(ok_iv_click);
		// The four direction keys use touch listeners so the press image can be shown on
		// ACTION_DOWN, and the command is sent on ACTION_UP.
		btn_up_iv.setOnTouchListener(btn_up_iv_click);
		btn_down_iv.setOnTouchListener(btn_down_iv_click);
		btn_left_iv.setOnTouchListener(btn_left_iv_click);
		btn_right_iv.setOnTouchListener(btn_right_iv_click);

		back_iv.setOnClickListener(back_iv_click);

		home_iv.setOnClickListener(home_iv_click);

		options_iv.setOnClickListener(options_iv_click);

		info_iv.setOnClickListener(info_iv_click);

		voldown_iv.setOnClickListener(voldown_iv_click);

		volmute_iv.setOnClickListener(volmute_iv_click);

		volup_iv.setOnClickListener(volup_iv_click);

		previous_iv.setOnClickListener(previous_iv_click);

		pause_iv.setOnClickListener(pause_iv_click);

		next_iv.setOnClickListener(next_iv_click);

		reverse_iv.setOnClickListener(reverse_iv_click);

		play_iv.setOnClickListener(play_iv_click);

		forward_iv.setOnClickListener(forward_iv_click);

		poweron_iv.setOnClickListener(poweron_iv_click);

		poweroff_iv.setOnClickListener(poweroff_iv_click);

		quit_iv.setOnClickListener(quit_iv_click);

		// Each source button sends a "source-selection" command whose parameter depends on its
		// position and on the layout type.
		iv_1.setOnClickListener(iv_1_touch);
		iv_2.setOnClickListener(iv_2_touch);
		iv_3.setOnClickListener(iv_3_touch);
		iv_4.setOnClickListener(iv_4_touch);
		iv_5.setOnClickListener(iv_5_touch);
		iv_6.setOnClickListener(iv_6_touch);
		iv_7.setOnClickListener(iv_7_touch);
		iv_8.setOnClickListener(iv_8_touch);
		iv_9.setOnClickListener(iv_9_touch);
		iv_10.setOnClickListener(iv_10_touch);
		iv_11.setOnClickListener(iv_11_touch);
		iv_12.setOnClickListener(iv_12_touch);
		iv_13.setOnClickListener(iv_13_touch);
		iv_14.setOnClickListener(iv_14_touch);
		iv_15.setOnClickListener(iv_15_touch);
		iv_16.setOnClickListener(iv_16_touch);

		// The zone switch sets selectedZone, which every later button command passes as its zone.
		zone_button.SetOnChangedListener(onChange);

	}

	/**
	 * Zone name passed with every button command; it starts as "Main Zone" and changes only
	 * through onChange. Heartbeat and bye-bye send an empty zone instead.
	 */
	private String selectedZone = "Main Zone";
	/**
	 * Zone switch listener
	 */
	private SlipButton.OnChangedListener onChange = new SlipButton.OnChangedListener() {
		public void OnChanged(boolean CheckState) {
			// When checked, "Zone 2" becomes the target and its label turns white while the main
			// zone label turns gray; when unchecked, the reverse.
			if (CheckState) {
				selectedZone = "Zone 2";
				main_zone_tv.setTextColor(Color.GRAY);
				zone2_tv.setTextColor(Color.WHITE);
			} else {
				selectedZone = "Main Zone";
				main_zone_tv.setTextColor(Color.WHITE);
				zone2_tv.setTextColor(Color.GRAY);
			}
		}
	};

	/**
	 * Control button onclick listener
	 */

	private OnTouchListener control_tv_touch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP switches tabs, so the panels change when the finger is lifted, not
			// when it first touches.
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				control_1.setVisibility(View.VISIBLE);
				control_2.setVisibility(View.VISIBLE);
				control_3.setVisibility(View.VISIBLE);
				control_4.setVisibility(View.VISIBLE);
				control_5.setVisibility(View.VISIBLE);

				source_1.setVisibility(View.INVISIBLE);
				source_2.setVisibility(View.INVISIBLE);
				source_3.setVisibility(View.INVISIBLE);
				source_4.setVisibility(View.INVISIBLE);
				source_5.setVisibility(View.INVISIBLE);

				control_tv.setTextColor(Color.WHITE);
				source_tv.setTextColor(Color.GRAY);

				control_tv.setBackgroundResource(R.drawable.control_select);
				// Resource 0 clears the background, so only the selected tab keeps the
				// control_select highlight.
				source_tv.setBackgroundResource(0);

				break;

			default:
				break;

			}

			// Returning true for ACTION_DOWN is what lets this TextView keep receiving the
			// gesture, so the ACTION_UP that switches tabs is delivered.
			return true;
		}
	};

	private OnTouchListener source_tv_touch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				control_1.setVisibility(View.INVISIBLE);
				control_2.setVisibility(View.INVISIBLE);
				control_3.setVisibility(View.INVISIBLE);
				control_4.setVisibility(View.INVISIBLE);
				control_5.setVisibility(View.INVISIBLE);

				source_1.setVisibility(View.VISIBLE);
				source_2.setVisibility(View.VISIBLE);
				source_3.setVisibility(View.VISIBLE);
				source_4.setVisibility(View.VISIBLE);
				source_5.setVisibility(View.VISIBLE);

				control_tv.setTextColor(Color.GRAY);
				source_tv.setTextColor(Color.WHITE);

				control_tv.setBackgroundResource(0);
				source_tv.setBackgroundResource(R.drawable.control_select);
				break;

			default:
				break;

			}

			return true;
		}
	};

	/**
	 * quit button
	 * */

	private OnClickListener quit_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only closes the activity; onDestroy then sends bye-bye and closes the connection.
			finish();
		}
	};

	private OnTouchListener btn_up_iv_click = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			// Shows the overlay with the up-press image while the finger is down; ACTION_UP hides
			// it again, including in demo mode.
			case MotionEvent.ACTION_DOWN:
				circle_2_iv.setVisibility(View.VISIBLE);
				circle_2_iv.setBackgroundResource(R.drawable.press_up);
				break;
			case MotionEvent.ACTION_UP:
				// The command goes out once per press, when the finger is lifted, not while the
				// key is held.
				if (!AVRHelp.isDemo(selectKey)) {
					createMessage("up", selectedZone, "");
					sendMessage();
				}
				circle_2_iv.setVisibility(View.INVISIBLE);
				break;

			default:
				break;

			}

			// Returning false lets the Button's own touch handling run as well, so its pressed
			// state still updates.
			return false;
		}
	};

	private OnTouchListener btn_down_iv_click = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				circle_2_iv.setVisibility(View.VISIBLE);
				circle_2_iv.setBackgroundResource(R.drawable.press_down);
				break;
			case MotionEvent.ACTION_UP:
				if (!AVRHelp.isDemo(selectKey)) {
					createMessage("down", selectedZone, "");
					sendMessage();
				}
				circle_2_iv.setVisibility(View.INVISIBLE);
				break;
			default:
				break;

			}

			return false;
		}
	};

	private OnTouchListener btn_left_iv_click = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				circle_2_iv.setVisibility(View.VISIBLE);
				circle_2_iv.setBackgroundResource(R.drawable.press_left);
				break;
			case MotionEvent.ACTION_UP:
				if (!AVRHelp.isDemo(selectKey)) {
					createMessage("left", selectedZone, "");
					sendMessage();
				}
				circle_2_iv.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}

			return false;
		}
	};

	private OnTouchListener btn_right_iv_click = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				circle_2_iv.setVisibility(View.VISIBLE);
				circle_2_iv.setBackgroundResource(R.drawable.press_right);
				break;

			case MotionEvent.ACTION_UP:
				if (!AVRHelp.isDemo(selectKey)) {
					createMessage("right", selectedZone, "");
					sendMessage();
				}
				circle_2_iv.setVisibility(View.INVISIBLE);
				break;
			default:
				break;

			}

			return true;
		}
	};

	private OnClickListener ok_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("ok", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener back_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("back", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener home_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("home", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener options_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("options", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener info_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				// The avrType layout shows a tone image on this button (set in init), so it sends
				// "tone"; the other layout sends "info".
				if (AVRHelp.avrType(type)) {
					createMessage("tone", selectedZone, "");
				} else {
					createMessage("info", selectedZone, "");
				}
				sendMessage();
			}
		}
	};

	private OnClickListener voldown_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("volume-down", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener volmute_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("mute-toggle", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener volup_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("volume-up", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener previous_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("previous", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener pause_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("pause", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener next_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("next", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener reverse_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				// Matches the tunedown background that init sets for the avrType layout; the other
				// layout sends "reverse".
				if (AVRHelp.avrType(type)) {
					createMessage("tune-down", selectedZone, "");
				} else {
					createMessage("reverse", selectedZone, "");
				}
				sendMessage();
			}
		}
	};

	private OnClickListener play_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("play", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener forward_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				// Matches the tuneup background that init sets for the avrType layout; the other
				// layout sends "forward".
				if (AVRHelp.avrType(type)) {
					createMessage("tune-up", selectedZone, "");
				} else {
					createMessage("forward", selectedZone, "");
				}
				sendMessage();
			}
		}
	};

	private OnClickListener poweron_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The power images change on every press, even in demo mode, and before any send, so
			// the display reflects the button pressed, not a state reported by the receiver.
			poweron_iv.setBackgroundResource(R.drawable.power_on_enable_selector);
			poweroff_iv
					.setBackgroundResource(R.drawable.power_off_disable_selector);
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("power-on", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener poweroff_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {

			poweron_iv.setBackgroundResource(R.drawable.power_on_disable_selector);
			poweroff_iv
					.setBackgroundResource(R.drawable.power_off_enable_selector);
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("power-off", selectedZone, "");
				sendMessage();
			}
		}
	};

	private OnClickListener sleep_iv_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("sleep", selectedZone, "");
				sendMessage();
			}
		}
	};

	/**
	 * Source button onclick listener
	 */

	private OnClickListener iv_1_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Position 1 sends "Cable Sat" in both layouts; the other positions send different
			// names depending on the layout.
			if (!AVRHelp.isDemo(selectKey)) {
				createMessage("source-selection", selectedZone, "Cable Sat");
				sendMessage();
			}
		}
	};

	private OnClickListener iv_2_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				// For example, the avrType layout labels this button TV and sends "TV", while the
				// other layout labels it Disc and sends "Disc"; each branch matches the label set
				// in init.
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "TV");
				} else {
					createMessage("source-selection", selectedZone, "Disc");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_3_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "Disc");
				} else {
					createMessage("source-selection", selectedZone, "DVR");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_4_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "Server");
				} else {
					createMessage("source-selection", selectedZone, "Radio");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_5_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "AUX");
				} else {
					createMessage("source-selection", selectedZone, "TV");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_6_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "Game");
				} else {
					createMessage("source-selection", selectedZone, "USB");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_7_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "STB");
				} else {
					createMessage("source-selection", selectedZone, "Game");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_8_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "Audio");
				} else {
					createMessage("source-selection", selectedZone,
							"Media Server");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_9_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "iPod");
				} else {
					createMessage("source-selection", selectedZone,
							"Home Network");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_10_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "USB");
				} else {
					createMessage("source-selection", selectedZone, "AUX");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_11_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "FM");
				} else {
					createMessage("source-selection", selectedZone, "AUX");
				}
				sendMessage();
			}
		}
	};

	private OnClickListener iv_12_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "AM");
				} else {
					createMessage("source-selection", selectedZone, "AUX");
				}
				sendMessage();
			}
		}
	};

	private OnClickListener iv_13_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone,
							"Home Network");
				} else {
					createMessage("source-selection", selectedZone, "Source A");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_14_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone,
							"Sirius Radio");
				} else {
					createMessage("source-selection", selectedZone, "Source B");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_15_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {
				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "vTuner");
				} else {
					createMessage("source-selection", selectedZone, "Source C");
				}
				sendMessage();
			}
		}
	};
	private OnClickListener iv_16_touch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!AVRHelp.isDemo(selectKey)) {

				if (AVRHelp.avrType(type)) {
					createMessage("source-selection", selectedZone, "Pandora");
				} else {
					createMessage("source-selection", selectedZone, "Source D");
				}
				sendMessage();
			}
		}
	};

	/** send the last created command */
	private void sendMessage() {
		try {

			// The null check covers a send before any command has been created; no command is
			// built during construction.
			if (commandObject != null) {
				AVRHelp.sendMessage(commandObject);
			}
		} catch (IOException e) {
			// A failed send is only logged, is not retried, and does not reach the button that
			// called it.
			AVRHelp.LogE("ControlAndsSourceActivity", "sendMessage:",
					e.toString());
		}

	}

	private void createMessage(String name, String zone, String para) {
		// Replaces the shared commandObject, so the next sendMessage sends this command.
		commandObject = new CommandObject(this, name, zone, para);
	}

	class ReceiveHandler extends Handler {
		/**
		 * Declares no message handling and is used only to post runnables onto the receive_msg
		 * looper.
		 */
		public ReceiveHandler(Looper looper) {
			super(looper);
		}
	}

	class AlwaysHandler extends Handler {
		/**
		 * Declares no message handling and is used only to post the heartbeat and bye-bye
		 * runnables onto the always_send looper.
		 */
		public AlwaysHandler(Looper looper) {
			super(looper);
		}
	}

	private Runnable receiveOrderRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				AVRHelp.LogD("wait for receiving............");
				// Blocks this thread until the next reply is read; a null result is skipped, and
				// the loop is posted again.
				CommandObject commandRece = AVRHelp.receiveMessage();
				if (commandRece != null) {
					String name = commandRece.getName();
					Log.i("debug", "CommandObject");
					// Only heart-alive and bye-bye are acted on; any other name is dropped. Views
					// may be touched only on the main thread, so the result is passed on as
					// RECEIVE_ALIVE_OK or RECEIVE_ALIVE_NO.
					if ("heart-alive".equals(name)) {
						Log.i("debug", "heart-alive");
						mainHandler.sendEmptyMessage(AVRHelp.RECEIVE_ALIVE_OK);
					} else if ("bye-bye".equals(name)) {
						mainHandler.sendEmptyMessage(AVRHelp.RECEIVE_ALIVE_NO);
					}
				}
				// Posting itself again after each reply turns this runnable into a loop on
				// receive_msg that runs until the looper quits.
				receiveHandler.post(receiveOrderRunnable);
			} catch (IOException e) {
				// An IOException ends the loop, since nothing posts the runnable again, and the
				// heartbeat thread keeps running.
				AVRHelp.LogE("ControlAndsSourceActivity",
						"receiveOrderRunnable()", e.toString());
			} catch (SAXException e) {
				AVRHelp.LogE("ControlAndsSourceActivity",
						"receiveOrderRunnable()", e.toString());
				// A malformed reply is dropped, and the next one is read.
				receiveHandler.post(receiveOrderRunnable);
			}

		}
	};

	private Runnable heartRunnable = new Runnable() {
		@Override
		public void run() {
			// For example, starting from 0 with no replies, the first two ticks raise block to 1
			// and 2 and each sends a heartbeat. The third tick raises it to 3 and sends nothing
			// until a heart-alive reply resets it.
			block++;
			AVRHelp.LogD("seng hart_alive commmand............");
			AVRHelp.LogD("AVRHelp.isConnected()---> " + AVRHelp.isConnected());
			// stop sending heartbeats once two have gone unanswered
			if (block <= 2) {
				createMessage("heart-alive", "", "");
				sendMessage();
			}
			// Re-posts every 10 seconds even while sends are suppressed, so heartbeats resume as
			// soon as block is reset; only closeHandler stops it.
			alwaysHandler.postDelayed(heartRunnable, 10000L);
		}
	};

	private Runnable byebyeRunnable = new Runnable() {
		@Override
		public void run() {
			// The bye-bye must be sent before AVRHelp.close, because sendMessage needs the
			// connection still open.
			createMessage("bye-bye", "", "");
			sendMessage();
			AVRHelp.close();
			// Quits both loopers, including the one this runs on. That is allowed here because
			// quit takes effect after this runnable returns.
			closeHandler();
		}
	};

	/**
	 * Built during field initialisation on the main thread, so the no-argument Handler binds to
	 * the main looper. Its two codes are sent only by receiveOrderRunnable.
	 */
	private Handler mainHandler = new Handler() {

		// Runs on the main thread. Any message code other than these two is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AVRHelp.RECEIVE_ALIVE_OK:
				// A heart-alive reply clears the count, so heartRunnable sends again on its next
				// tick.
				block = 0;
				break;
			case AVRHelp.RECEIVE_ALIVE_NO:
				block = 0;
				Log.i("debug", "RECEIVE_ALIVE_NO");
				// The receiver said bye-bye, so the screen closes. onDestroy still posts a bye-bye
				// of its own and closes the connection.
				finish();
				break;

			}
		}
	};

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Returning true marks every trackball event as handled, so trackball movement does
		// nothing on this screen.
		return true;
	}

}
