/*
 * Drives the AV receiver's discovery and control screens and checks what reaches the network: list
 * rows, the demo entry, the dialogs, and the command lines that the StubDevices instance in stub
 * logs for each key. Each control test creates its StubDevices with a model, connects AVRHelp to a
 * loopback address, and only then opens ControlAndsSourceActivity with a type and a file name, so
 * the connection exists before the screen starts. Commands are checked through sent, which lets 50
 * ms run and then looks for the exact logged line. Two tests bind their own sockets instead, to
 * count SSDP searches or to read and write raw heartbeat traffic.
 */
package com.quavorio.hkremotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.hkremotepad.avr.AVRHelp;
import com.quavorio.hkremotepad.avr.ui.ControlAndsSourceActivity;
import com.quavorio.hkremotepad.avr.ui.DiscoveryActivity;
import com.quavorio.hkremotepad.bds3.function.AboutActivity;
import com.quavorio.hkremotepad.bds3.tool.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The AV receiver's screens, against the stand-in receiver at 127.0.0.3. */
@RunWith(RobolectricTestRunner.class)
public class AvrTest extends AppTestBase {


	/**
	 * Checks that the stub received one formatted command line. Empty zone and para still appear
	 * as "zone= para=", as heart-alive shows. The 50 ms advance comes first, so a check made right
	 * after a tap does not run ahead of the send.
	 */
	private void sent(String name, String zone, String para) throws InterruptedException {
		advance(50);
		String line = "AVR command: name=" + name + " zone=" + zone + " para=" + para;
		assertTrue(line, stub.received(line));
	}

	/** The control screen, connected to the receiver as its discovery screen leaves it. */
	private ControlAndsSourceActivity control(String model, int type) throws Exception {
		// The stub is created with the model before the connection is made, and the screen opens
		// last, as the discovery screen leaves things. The intent carries remark 9, against the 8
		// that the demo button puts in its intent.
		stub = new StubDevices("--avr-model", model);
		AVRHelp.connectRemoteAVR("127.0.0.3");
		Intent intent = ScreensTest.avrIntent(type, "HK AVR" + model);
		intent.putExtra("remark", 9);
		return open(ControlAndsSourceActivity.class, intent);
	}

	/**
	 * performClick returns false for a view with no click listener, so this also fails for a key
	 * that is not wired. An id that is absent from the layout fails with a NullPointerException.
	 */
	private static void tap(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	@Test
	public void discoveryScreenDemoMenuLogoAndRefresh() throws Exception {
		stub = new StubDevices();
		// The controller is kept so the test can drive its lifecycle, and it is added to
		// controllers like the screens opened through open.
		ActivityController<DiscoveryActivity> controller = org.robolectric.Robolectric.buildActivity(DiscoveryActivity.class).setup();
		controllers.add(controller);
		DiscoveryActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.dicovery_listview);
		tap(activity, R.id.demo_button);
		Intent demo = shadowOf(activity).getNextStartedActivity();
		// The demo button starts the control screen with remark 8 and the AVR170 file, without any
		// search result.
		assertEquals(8, demo.getIntExtra("remark", 0));
		assertEquals("AVR170", demo.getStringExtra("fileName"));
		tap(activity, R.id.mark_textview);
		assertEquals(AppConfig.HARMAN_URI, shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_info));
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The search must fill two rows, one for each device the stub answers as.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 8000));
		// Back from a device screen, a refresh empties the list and finds the receiver again.
		controller.pause().stop().restart().start().resume();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		advance(100);
		// After 100 ms the old rows are gone but the new search has not answered yet, so the count
		// is 0 between the two waits.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 8000));
	}

	@Test
	public void aSearchStillRunningWhenTheScreenComesBackIsReplaced() throws Exception {
		// Binding port 1900 on loopback lets the test receive and count the search datagrams the
		// screen sends.
		try (DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900))) {
			ActivityController<DiscoveryActivity> controller = org.robolectric.Robolectric.buildActivity(DiscoveryActivity.class).setup();
			controllers.add(controller);
			// Pausing and resuming starts a new search while the first is still running;
			// afterwards only one search may go on sending.
			controller.pause().stop().restart().start().resume();
			// The new search's seven requests are out within 30 s; after that none goes.
			advance(35000);
			// The 100 ms timeout makes searches return once no packet is waiting. This first call
			// only empties what was sent so far.
			ssdp.setSoTimeout(100);
			searches(ssdp);
			// An 11 s stretch with no new datagram shows that both the old and the new search have
			// stopped.
			advance(11000);
			assertEquals(0, searches(ssdp));
		}
	}

	/** The search requests that reached the SSDP port since the last call. */
	private static int searches(DatagramSocket ssdp) throws IOException {
		// Receives until the socket times out, reusing one 1 KB packet because only the count
		// matters. The timeout exception is the normal way out, so setSoTimeout must be set before
		// calling, or this blocks for good.
		int count = 0;
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		try {
			while (true) {
				ssdp.receive(packet);
				count++;
			}
		} catch (SocketTimeoutException drained) {
			return count;
		}
	}

	@Test
	public void discoveryScreenWithoutWifiOffersTheWirelessSettings() throws Exception {
		// With Wi-Fi off the screen shows a dialog at once, and its positive button must open the
		// wireless settings.
		setWifi(false);
		DiscoveryActivity activity = open(DiscoveryActivity.class, null);
		advance(50);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(50);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void discoveryScreenTellsWhenTheReceiverDoesNotAnswer() throws Exception {
		stub = new StubDevices();
		DiscoveryActivity activity = open(DiscoveryActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.dicovery_listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 8000));
		// Back on the connecting spinner cancels the connection.
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().onBackPressed();
		// The 1.5 s pause gives any pending connection time to finish; none may start the control
		// screen after the cancel.
		advance(1500);
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
		// With the stub stopped, the row still lists the receiver, so the next tap tries to
		// connect and must end on the connect_fail message within 4 s.
		stub.stop();
		stub = null;
		list.performItemClick(null, 0, 0);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && activity.getString(R.string.connect_fail)
				.equals(shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()), 4000));
	}

	@Test
	public void typeOneScreenSendsItsKeysInTheZoneTheSwitchSelects() throws Exception {
		// Type 1 with model 171. The first heartbeat goes out with an empty zone and an empty
		// para.
		ControlAndsSourceActivity activity = control("171", 1);
		sent("heart-alive", "", "");
		tap(activity, R.id.sleep_iv);
		sent("sleep", "Main Zone", "");
		tap(activity, R.id.forward_iv);
		sent("tune-up", "Main Zone", "");
		tap(activity, R.id.info_iv);
		sent("tone", "Main Zone", "");
		// iv_4 sends Server as its source, yet its label reads MHL, so the label and the sent name
		// differ for this key.
		tap(activity, R.id.iv_4);
		sent("source-selection", "Main Zone", "Server");
		assertEquals("MHL", ((TextView) activity.findViewById(R.id.iv_4)).getText().toString());
		// The zone switch turns the Zone 2 label white and sends the following keys with zone
		// "Zone 2" until it is tapped again.
		tap(activity, R.id.zone_button);
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.zone2_tv)).getCurrentTextColor());
		tap(activity, R.id.volup_iv);
		sent("volume-up", "Zone 2", "");
		View up = activity.findViewById(R.id.btn_up_iv);
		// A touch down shows the circle highlight; the up command is only checked after the
		// release.
		touch(up, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_2_iv).getVisibility());
		touch(up, MotionEvent.ACTION_UP);
		sent("up", "Zone 2", "");
		tap(activity, R.id.zone_button);
		tap(activity, R.id.poweron_iv);
		sent("power-on", "Main Zone", "");
		tap(activity, R.id.quit_iv);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void typeTwoScreenSendsItsOwnKeysAndSourcesAToD() throws Exception {
		ControlAndsSourceActivity activity = control("370", 2);
		// The type-two layout has no sleep key: the expression yields GONE only when findViewById
		// returns null.
		assertEquals(View.GONE, activity.findViewById(R.id.sleep_iv) == null ? View.GONE : View.VISIBLE);
		// In this layout forward_iv and info_iv send forward and info, where type one sent tune-up
		// and tone.
		tap(activity, R.id.forward_iv);
		sent("forward", "Main Zone", "");
		tap(activity, R.id.info_iv);
		sent("info", "Main Zone", "");
		// A down followed by an up on source_tv swaps the control panel for the source panel.
		touch(activity.findViewById(R.id.source_tv), MotionEvent.ACTION_DOWN);
		touch(activity.findViewById(R.id.source_tv), MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.source_1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.control_1).getVisibility());
		tap(activity, R.id.iv_2);
		sent("source-selection", "Main Zone", "Disc");
		// iv_16 sends Source D, and iv_11 is disabled in this layout.
		tap(activity, R.id.iv_16);
		sent("source-selection", "Main Zone", "Source D");
		assertFalse(activity.findViewById(R.id.iv_11).isEnabled());
	}

	@Test
	public void leavingTheScreenSendsByeBye() throws Exception {
		ControlAndsSourceActivity activity = control("370", 2);
		sent("heart-alive", "", "");
		// controllers.get(0) is the screen that control opened, and destroying it must send
		// bye-bye.
		controllers.get(0).pause().stop().destroy();
		sent("bye-bye", "", "");
	}

	@Test
	public void twoUnansweredBeatsStopTheHeartbeatAndByeByeFromTheReceiverClosesTheScreen() throws Exception {
		// The test binds its own listener on another loopback address, so it can read the screen's
		// raw requests and write the replies by hand.
		try (ServerSocket receiver = new ServerSocket()) {
			receiver.bind(new InetSocketAddress("127.0.0.5", AVRHelp.CONNECT_PORT));
			AVRHelp.connectRemoteAVR("127.0.0.5");
			Intent intent = ScreensTest.avrIntent(2, "HK AVR370");
			intent.putExtra("remark", 9);
			ControlAndsSourceActivity activity = open(ControlAndsSourceActivity.class, intent);
			try (Socket peer = receiver.accept()) {
				InputStream in = peer.getInputStream();
				// Forty seconds pass with no reply, and exactly two heartbeats may have arrived,
				// so beating stops after the second unanswered one.
				advance(40000);
				byte[] buffer = new byte[8192];
				StringBuilder got = new StringBuilder();
				// available() counts only bytes that have already arrived, so the loop ends
				// without blocking. split with limit -1 keeps a trailing empty piece, so the
				// length minus one counts the occurrences: "x<a>y<a>" splits into 3 pieces, which
				// gives 2 beats.
				while (in.available() > 0) {
					got.append(new String(buffer, 0, in.read(buffer), StandardCharsets.UTF_8));
				}
				assertEquals(2, got.toString().split("<name>heart-alive</name>", -1).length - 1);
				OutputStream out = peer.getOutputStream();
				// A malformed reply is passed over, and the one after it is still read.
				out.write("HTTP/1.1 200 OK\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds>\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				advance(300);
				// The second reply is a complete status named bye-bye, which must close the screen
				// within 3 s.
				out.write(("HTTP/1.1 200 OK\r\n\r\n<?xml version=\"1.0\" encoding=\"UTF-8\"?> <harman> <bds> <common> <status> "
						+ "<name>bye-bye</name> <zone></zone> <para></para> </status> </common> </bds> </harman>\r\n")
						.getBytes(StandardCharsets.UTF_8));
				out.flush();
				assertTrue(waitFor(activity::isFinishing, 3000));
			}
		}
	}

	@Test
	public void demoModeWorksOnScreenAndSendsNothing() throws Exception {
		stub = new StubDevices();
		// This intent has no remark extra, and the screen runs as a demo: the taps act on screen,
		// but nothing may reach the stub.
		ControlAndsSourceActivity activity = open(ControlAndsSourceActivity.class, ScreensTest.avrIntent(1, "AVR170"));
		tap(activity, R.id.volup_iv);
		tap(activity, R.id.poweron_iv);
		tap(activity, R.id.iv_1);
		advance(11000);
		// drain returns what the stub has logged, and an empty string means no command or
		// heartbeat reached it during the 11 s.
		assertEquals("", stub.drain());
		assertNotNull(activity.findViewById(R.id.poweron_iv).getBackground());
	}
}
