/*
 * Exercises the disc system's remote screens by checking each key against the command line the
 * stub logs. Before each test, connect opens Bds3Help to the stub and sets Bds3State.IP and
 * DeviceManager.remoteIp, the state a tapped discovery row leaves. The screens then send through
 * that shared connection, and static fields such as Bds3State.PLAYBACK and IS_MUTE hold what the
 * device reports, which decides some keys. sent fills in the zone, page finds a ViewPager page
 * from a view it holds, and started names the next started class or view intent. Two tests script
 * replies through their own socket, and one runs in demo mode.
 */
package com.quavorio.hkremotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;

import com.quavorio.hkremotepad.bds3.function.DiscoveryActivity;
import com.quavorio.hkremotepad.bds3.function.KeyboardActivity;
import com.quavorio.hkremotepad.bds3.function.MainActivity;
import com.quavorio.hkremotepad.bds3.function.PadMainActivity;
import com.quavorio.hkremotepad.bds3.function.PowerActivity;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;
import com.quavorio.hkremotepad.bds3.tool.AppConfig;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The disc system's remote screens, against the stand-in BDS at 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class BdsRemoteTest extends AppTestBase {

	@Before
	public void connect() throws Exception {
		stub = new StubDevices();
		// What a tapped BDS row does: DeviceManager connects to it and keeps its address.
		Bds3State.IP = "127.0.0.1";
		// The stub listens on this loopback address, and every test sends through the connection
		// opened here.
		Bds3Help.connectRemoteAVR("127.0.0.2");
		DeviceManager.remoteIp = "127.0.0.2";
	}

	/**
	 * Builds the line the stub logs for a BDS command: bye-bye and heart-alive carry an empty
	 * zone, and every other command carries Main Zone. The 50 ms advance lets the send reach the
	 * stub before the check.
	 */
	private void sent(String name, String para) throws InterruptedException {
		advance(50);
		String line = "BDS command: name=" + name + " zone=" + (name.equals("bye-bye") || name.equals("heart-alive") ? "" : "Main Zone") + " para=" + para;
		assertTrue(line, stub.received(line));
	}

	private static void tap(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	/** The pager's page that holds this view. */
	private static View page(ViewPager pager, int id) {
		// Climbs from the view to the child directly under the pager, so the result is the whole
		// page. Keys are then looked up within that page, which matters because pages reuse ids
		// such as navigation_btn_remote_up. An id that is not in the pager fails with a
		// NullPointerException.
		View view = pager.findViewById(id);
		for (ViewParent parent = view.getParent(); parent != pager; parent = parent.getParent()) {
			view = (View) parent;
		}
		return view;
	}

	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// An explicit intent gives its class name; any other gives the action and the data, such
		// as ACTION_VIEW followed by the Harman URI for the logo.
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
	}

	@Test
	public void mainScreenQueriesTheStateAndTheGalleryTurnsThePages() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		// Opening the main screen sends a query-status for each of these five states.
		for (String query : new String[] { "mute", "playback", "power", "source", "volume" }) {
			sent("query-status", query);
		}
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		Gallery gallery = (Gallery) main.findViewById(R.id.Gallery01);
		// The gallery is moved to item 500003 and the pager must follow to the same index, so the
		// two share one index space.
		gallery.setSelection(500003);
		assertTrue(waitFor(() -> pager.getCurrentItem() == 500003, 2000));
		// Back sends bye-bye and finishes the screen.
		main.onBackPressed();
		sent("bye-bye", "");
		assertTrue(main.isFinishing());
	}

	@Test
	public void sourcePageSendsEachSource() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		// The source page is found through its disc key, and keys and paras pair up by index.
		View source = page((ViewPager) main.findViewById(R.id.vPager), R.id.source_btn_remote_disc);
		int[] keys = { R.id.source_btn_remote_disc, R.id.source_btn_remote_usb, R.id.source_btn_remote_bluetooth,
				R.id.source_btn_remote_youtube, R.id.source_btn_remote_picasa, R.id.source_btn_remote_comp,
				R.id.source_btn_remote_aux, R.id.source_btn_remote_radio, R.id.source_btn_remote_hdmi1,
				R.id.source_btn_remote_hdmi2, R.id.source_btn_remote_hdmi3 };
		String[] paras = { "DISC", "USB", "Bluetooth", "YouTube", "Picasa", "Component", "AUX", "Radio", "HDMI1",
				"HDMI2", "HDMI3" };
		for (int i = 0; i < keys.length; i++) {
			tap(source, keys[i]);
			sent("source-selection", paras[i]);
		}
		// Power opens PowerActivity, the logo opens the Harman URI in a view intent, and back ends
		// the remote with bye-bye.
		tap(source, R.id.control_btn_power);
		assertEquals(PowerActivity.class.getName(), started(main));
		tap(source, R.id.bds3_hk_logo);
		assertEquals(Intent.ACTION_VIEW + " " + AppConfig.HARMAN_URI, started(main));
		tap(source, R.id.control_btn_back);
		sent("bye-bye", "");
		assertTrue(main.isFinishing());
	}

	@Test
	public void navigationPageSendsItsKeysAndThePadsDirections() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		View navigation = page((ViewPager) main.findViewById(R.id.vPager), R.id.navigation_circle_layout);
		int[] keys = { R.id.navigation_btn_remote_home, R.id.navigation_btn_remote_back, R.id.navigation_btn_remote_options,
				R.id.navigation_btn_remote_program, R.id.navigation_btn_remote_bookmark,
				R.id.navigation_btn_remote_thumbnail, R.id.navigation_btn_remote_zoom };
		// The names must match the logged case exactly: bookmark and thumbnail are lower case, the
		// others capitalised.
		String[] names = { "Home", "Back", "Options", "Program", "bookmark", "thumbnail", "Zoom" };
		for (int i = 0; i < keys.length; i++) {
			tap(navigation, keys[i]);
			sent(names[i], "");
		}
		// A long press on bookmark sends bookmark_mode rather than bookmark.
		assertTrue(navigation.findViewById(R.id.navigation_btn_remote_bookmark).performLongClick());
		sent("bookmark_mode", "");
		// The keyboard key both sends keyboard and opens KeyboardActivity.
		tap(navigation, R.id.navigation_btn_remote_keyboard);
		sent("keyboard", "");
		assertEquals(KeyboardActivity.class.getName(), started(main));
		// The direction keys are looked up inside navigation_circle_layout, because the control
		// page's pad reuses the same ids for volume and channel.
		View pad = navigation.findViewById(R.id.navigation_circle_layout);
		int[] directions = { R.id.navigation_btn_remote_up, R.id.navigation_btn_remote_down,
				R.id.navigation_btn_remote_left, R.id.navigation_btn_remote_right, R.id.navigation_btn_remote_ok };
		String[] commands = { "Up", "Down", "Left", "Right", "Ok" };
		for (int i = 0; i < directions.length; i++) {
			tap(pad, directions[i]);
			sent(commands[i], "");
		}
		// Holding down repeats it every 200 ms, and the release sends no extra click.
		View down = pad.findViewById(R.id.navigation_btn_remote_down);
		touch(down, MotionEvent.ACTION_DOWN);
		// Holding for 650 ms yields the three Down lines checked below. The click after the
		// release may add none, which the drain after another 500 ms confirms.
		advance(650);
		touch(down, MotionEvent.ACTION_UP);
		down.performClick();
		for (int i = 0; i < 3; i++) {
			sent("Down", "");
		}
		advance(500);
		assertFalse(stub.drain().contains("name=Down"));
	}

	@Test
	public void controlPageChoosesPlayAndMuteByTheDevicesState() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		View control = page((ViewPager) main.findViewById(R.id.vPager), R.id.control_circle_layout);
		int[] keys = { R.id.control_btn_remote_popup, R.id.control_btn_remote_display, R.id.control_btn_remote_topmenu,
				R.id.control_btn_remote_surround, R.id.control_btn_remote_replay, R.id.control_btn_remote_repeat };
		String[] names = { "popup", "display", "Top_menu", "surround", "replay", "repeat" };
		for (int i = 0; i < keys.length; i++) {
			tap(control, keys[i]);
			sent(names[i], "");
		}
		// A long press on repeat sends Repeat_AB.
		control.findViewById(R.id.control_btn_remote_repeat).performLongClick();
		sent("Repeat_AB", "");
		// Play sends Pause once the device has reported that it plays.
		tap(control, R.id.control_btn_remote_play);
		sent("Play", "");
		// The second tap depends on Bds3State.PLAYBACK, which becomes "play" only after the device
		// answers the first Play.
		assertTrue(waitFor(() -> Bds3State.PLAYBACK.equals("play"), 10000));
		tap(control, R.id.control_btn_remote_play);
		sent("Pause", "");
		// A long press on previous or next switches both to reverse and forward, and back.
		tap(control, R.id.control_btn_remote_previous);
		sent("Previous", "");
		// After the long press on next, previous sends Reverse and next sends Forward. A long
		// press on previous, further down, switches both keys back to Previous and Next.
		control.findViewById(R.id.control_btn_remote_next).performLongClick();
		tap(control, R.id.control_btn_remote_previous);
		sent("Reverse", "");
		tap(control, R.id.control_btn_remote_next);
		sent("Forward", "");
		// A page built again shows the icons of the mode in force.
		View again = page((ViewPager) open(MainActivity.class, null).findViewById(R.id.vPager), R.id.control_circle_layout);
		assertEquals(R.drawable.bds3_control_remote_next_long_selector,
				shadowOf(((ImageButton) again.findViewById(R.id.control_btn_remote_next)).getDrawable()).getCreatedFromResId());
		control.findViewById(R.id.control_btn_remote_previous).performLongClick();
		tap(control, R.id.control_btn_remote_next);
		sent("Next", "");
		// On this page the pad's up, down, left, right and ok keys send volume, channel and mute
		// commands instead of directions.
		View pad = control.findViewById(R.id.control_circle_layout);
		tap(pad, R.id.navigation_btn_remote_up);
		sent("volume-up", "");
		tap(pad, R.id.navigation_btn_remote_down);
		sent("volume-down", "");
		tap(pad, R.id.navigation_btn_remote_left);
		sent("channel_minus", "");
		tap(pad, R.id.navigation_btn_remote_right);
		sent("channel_plus", "");
		tap(pad, R.id.navigation_btn_remote_ok);
		sent("mute-on", "");
		// mute-off needs Bds3State.IS_MUTE, set by the device's reply to mute-on, just as Pause
		// needed the play state.
		assertTrue(waitFor(() -> Bds3State.IS_MUTE, 10000));
		tap(pad, R.id.navigation_btn_remote_ok);
		sent("mute-off", "");
	}

	@Test
	public void padScreenSendsItsKeys() throws Exception {
		PadMainActivity pad = open(PadMainActivity.class, null);
		View root = pad.getWindow().getDecorView();
		sent("query-status", "volume");
		// keys has seven entries and commands six, so the loop checks a command for every key
		// except the last one, the TV key.
		int[] keys = { R.id.pad_main_btn_remote_hdmi1, R.id.pad_main_control_btn_remote_stop,
				R.id.pad_main_control_btn_remote_pause, R.id.pad_main_navigation_btn_remote_home,
				R.id.bds3_pad_main_power_btn_power, R.id.bds3_pad_main_power_btn_eject, R.id.bds3_pad_main_power_btn_tv };
		String[][] commands = { { "source-selection", "HDMI1" }, { "Stop", "" }, { "Pause", "" }, { "Home", "" },
				{ "sleep", "" }, { "eject", "" } };
		for (int i = 0; i < keys.length; i++) {
			tap(root, keys[i]);
			if (i < commands.length) {
				sent(commands[i][0], commands[i][1]);
			}
		}
		// A long press on power sends power-off, where a tap sent sleep.
		root.findViewById(R.id.bds3_pad_main_power_btn_power).performLongClick();
		sent("power-off", "");
		// Both circles hold a navigation_btn_remote_up: inside the control circle it sends
		// volume-up, inside the navigation circle it sends Up.
		tap(root.findViewById(R.id.pad_main_control_circle_layout), R.id.navigation_btn_remote_up);
		sent("volume-up", "");
		tap(root.findViewById(R.id.pad_main_navigation_circle_layout), R.id.navigation_btn_remote_up);
		sent("Up", "");
		tap(root, R.id.pad_main_navigation_btn_remote_keyboard);
		assertEquals(KeyboardActivity.class.getName(), started(pad));
		// This power key opens PowerActivity instead of sending a command.
		tap(root, R.id.pad_main_btn_power);
		assertEquals(PowerActivity.class.getName(), started(pad));
		// The TV key sends nothing: CommandFactory has no TV command.
		advance(300);
		assertFalse(stub.drain(), stub.drain().contains("name=tv"));
	}

	@Test
	public void powerScreenSendsSleepPowerOffAndEject() throws Exception {
		PowerActivity power = open(PowerActivity.class, null);
		View root = power.getWindow().getDecorView();
		// A tap on power sends sleep.
		tap(root, R.id.power_btn_power);
		sent("sleep", "");
		// A finger held on power sends power-off alone.
		View key = root.findViewById(R.id.power_btn_power);
		touch(key, MotionEvent.ACTION_DOWN);
		advance(1000);
		touch(key, MotionEvent.ACTION_UP);
		sent("power-off", "");
		advance(300);
		// No sleep may follow the release, so the hold replaced the click rather than adding to
		// it.
		assertFalse(stub.drain().contains("name=sleep"));
		tap(root, R.id.power_btn_eject);
		sent("eject", "");
		tap(root, R.id.bds3_hk_logo);
		assertEquals(Intent.ACTION_VIEW + " " + AppConfig.HARMAN_URI, started(power));
		// Back finishes the power screen.
		tap(root, R.id.power_btn_back);
		assertTrue(power.isFinishing());
	}

	@Test
	public void keyboardSendsEachCharacterDelAndDone() throws Exception {
		KeyboardActivity keyboard = open(KeyboardActivity.class, null);
		EditText text = (EditText) keyboard.findViewById(R.id.keyboard_edittext);
		// Each character is sent on its own and in order: appending "bc" sends b, then c.
		text.getText().append("a");
		sent("keyboard", "a");
		text.getText().append("bc");
		sent("keyboard", "b");
		sent("keyboard", "c");
		// DEL through onKeyDown sends del, and the Done editor action sends done.
		keyboard.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		sent("keyboard", "del");
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		sent("keyboard", "done");
		tap(keyboard.getWindow().getDecorView(), R.id.keyboard_cancel);
		assertTrue(keyboard.isFinishing());
	}

	@Test
	public void thirdUnansweredHeartbeatBringsTheHeartStopDialog() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		sent("heart-alive", "");
		// The power screen, opened and closed, gives the remote its messages back.
		open(PowerActivity.class, null);
		controllers.get(1).pause().stop().destroy();
		// Stopping the stub leaves every later heartbeat unanswered.
		stub.stop();
		// Beats go every 10 s; the first was answered, and the third unanswered one, 30 s on,
		// drops the connection.
		advance(29000);
		// At 29 s no dialog is shown yet, and it must appear within 3 s more.
		assertTrue(ShadowAlertDialog.getLatestDialog() == null);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestDialog() != null, 3000));
		assertFalse(Bds3Help.isConnected());
		// The dialog's context is unwrapped through its ContextWrapper base contexts until an
		// Activity is reached, and that must be the main screen, not the closed power screen.
		Context owner = ShadowAlertDialog.getLatestDialog().getContext();
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		assertTrue(owner == main);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(50);
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(DiscoveryActivity.class.getName(), back.getComponent().getClassName());
		// OK goes back to the discovery screen with FLAG_ACTIVITY_CLEAR_TOP as its only flag, so
		// the screens above discovery are cleared.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}

	@Test
	public void aMalformedReplyIsPassedOverAndTheNextOneRead() throws Exception {
		// The connection made in connect is closed first, so only the socket bound here talks to
		// the screen.
		Bds3Help.close();
		try (ServerSocket device = new ServerSocket()) {
			device.bind(new InetSocketAddress("127.0.0.6", Bds3Help.CONNECT_PORT));
			Bds3Help.connectRemoteAVR("127.0.0.6");
			DeviceManager.remoteIp = "127.0.0.6";
			open(MainActivity.class, null);
			try (Socket peer = device.accept()) {
				OutputStream out = peer.getOutputStream();
				// Unlike the receiver's replies, these carry no HTTP header. An unterminated
				// message comes first, then a complete mute-on status, and IS_MUTE turning true
				// shows that the second was read after the first was dropped.
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds>\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				advance(300);
				out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds> <common> <status> <name>mute</name> "
						+ "<zone>Main Zone</zone> <para>on</para> </status> </common> </bds> </harman>\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				assertTrue(waitFor(() -> Bds3State.IS_MUTE, 3000));
			}
		}
	}

	@Test
	public void demoEntryOpensTheSameScreensAndSendsNothing() throws Exception {
		Bds3Help.close();
		// With the connection closed and remoteIp set to "demo", the screens run in demo mode.
		DeviceManager.remoteIp = "demo";
		MainActivity main = open(MainActivity.class, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		tap(page(pager, R.id.source_btn_remote_usb), R.id.source_btn_remote_usb);
		tap(page(pager, R.id.control_circle_layout).findViewById(R.id.control_circle_layout), R.id.navigation_btn_remote_ok);
		PadMainActivity pad = open(PadMainActivity.class, null);
		tap(pad.getWindow().getDecorView(), R.id.pad_main_btn_remote_usb);
		// The 11 s wait is longer than the 10 s heartbeat gap, and the stub's log must still be
		// empty.
		advance(11000);
		assertEquals("", stub.drain());
		assertNotNull(main);
	}
}
