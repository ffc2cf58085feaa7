/*
 * Checks both discovery screens against the stub devices on loopback. The tests cover the listed
 * rows, what a tapped row starts, the no-Wi-Fi dialog with its demo rows, the no-device dialog
 * after a round of searches, and the connect-failed dialog. rows flattens a list's adapter into
 * names, each followed by '|', using getDeviceName for Device items and the item itself otherwise,
 * and most assertions compare against that string. Row order is not fixed, so each test finds a
 * device's index from which name comes first.
 */
package com.quavorio.hkremotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavorio.hkremotepad.avr.ui.ControlAndsSourceActivity;
import com.quavorio.hkremotepad.bds3.function.DiscoveryActivity;
import com.quavorio.hkremotepad.bds3.function.MainActivity;
import com.quavorio.hkremotepad.bds3.function.model.Device;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Discovery on both screens, against the stand-in devices on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends AppTestBase {


	/**
	 * For example, two devices give "HK BDS 580|AVR 370/3700|", and splitting that on | yields 2
	 * pieces because split drops the trailing empty string.
	 */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.append(item instanceof Device ? ((Device) item).getDeviceName() : item).append('|');
		}
		return names.toString();
	}

	private static AlertDialog dialog() {
		// Returns null while no dialog has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void bdsScreenListsBothDevicesAndOpensWhatIsTapped() throws Exception {
		stub = new StubDevices();
		DiscoveryActivity activity = open(DiscoveryActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.bds3_dicovery_listview_device);
		// The demo rows must be gone, leaving exactly the two found devices.
		assertTrue(rows(list), waitFor(() -> rows(list).split("\\|").length == 2 && !rows(list).contains("DEMO"), 8000));
		assertTrue(rows(list), rows(list).contains("HK BDS 580") && rows(list).contains("AVR 370/3700"));
		// With two rows, a list that does not start with the BDS holds it at index 1.
		int bds = rows(list).startsWith("HK BDS 580") ? 0 : 1;
		list.performItemClick(null, bds, bds);
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The BDS tap has connected Bds3Help by the time MainActivity starts.
		assertTrue(com.quavorio.hkremotepad.bds3.net.Bds3Help.isConnected());
		// A tapped receiver opens its control screen once connected.
		list.performItemClick(null, 1 - bds, 1 - bds);
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
		Intent control = shadowOf(activity).getNextStartedActivity();
		assertEquals(ControlAndsSourceActivity.class.getName(), control.getComponent().getClassName());
		assertEquals("HK AVR370", control.getStringExtra("fileName"));
	}

	@Test
	public void avrScreenListsTheReceiverAndOpensItsControlScreen() throws Exception {
		stub = new StubDevices();
		com.quavorio.hkremotepad.avr.ui.DiscoveryActivity activity = open(com.quavorio.hkremotepad.avr.ui.DiscoveryActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.dicovery_listview);
		// Every device whose description names it is listed; the receiver's row shows its model.
		assertTrue(waitFor(() -> rows(list).contains("HK AVR370"), 8000));
		int avr = rows(list).startsWith("HK AVR370") ? 0 : 1;
		// The row view is built through the adapter so the click gets a real view. The receiver's
		// row shows "AVR 370/3700" in ssdp_tv, while its file name extra is "HK AVR370".
		list.performItemClick(list.getAdapter().getView(avr, null, list), avr, avr);
		assertEquals("AVR 370/3700", ((android.widget.TextView) list.getAdapter().getView(avr, null, list)
				.findViewById(R.id.ssdp_tv)).getText().toString());
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ControlAndsSourceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("type", 0));
		assertEquals("HK AVR370", intent.getStringExtra("fileName"));
	}

	@Test
	public void noWifiOffersTheSettingsAndKeepsTheDemos() throws Exception {
		// Without Wi-Fi this screen offers ACTION_WIFI_SETTINGS, where the receiver's screen opens
		// the wireless settings, and it still lists both demo entries in this order.
		setWifi(false);
		DiscoveryActivity activity = open(DiscoveryActivity.class, null);
		advance(100);
		AlertDialog dialog = dialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(100);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("BDS DEMO|AVR DEMO|",
				rows((ListView) activity.findViewById(R.id.bds3_dicovery_listview_device)));
	}

	@Test
	public void seventhUnansweredSearchBringsTheNoDeviceDialogWhoseButtonSearchesAgain() throws Exception {
		DiscoveryActivity activity = open(DiscoveryActivity.class, null);
		// Searches go out every 5 s; the seventh one ends the round.
		advance(29000);
		// Searches go out at 0, 5, 10, 15, 20, 25 and 30 s, so at 29 s the seventh has not yet
		// gone and no dialog is shown.
		assertTrue(ShadowAlertDialog.getLatestDialog() == null);
		assertTrue(waitFor(() -> dialog() != null, 6000));
		// The stub is started only now, so the device chosen below answers a direct connect.
		stub = new StubDevices();
		// The ended round has quit its threads; a device chosen now is still connected to.
		DeviceManager.getInstance(activity).connectDevice("127.0.0.2");
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The dialog's button starts a new round, and this time the round finds the BDS.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = (ListView) activity.findViewById(R.id.bds3_dicovery_listview_device);
		assertTrue(rows(list), waitFor(() -> rows(list).contains("HK BDS 580"), 8000));
	}

	@Test
	public void aListedDeviceThatNoLongerAnswersGivesTheConnectFailedDialog() throws Exception {
		stub = new StubDevices();
		DiscoveryActivity activity = open(DiscoveryActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.bds3_dicovery_listview_device);
		assertTrue(waitFor(() -> rows(list).startsWith("AVR 370/3700") || rows(list).startsWith("HK BDS 580"), 8000));
		// Stopping the stub after the listing keeps the rows, but the devices no longer answer.
		stub.stop();
		stub = null;
		int avr = rows(list).startsWith("AVR 370/3700") ? 0 : 1;
		// Tapping the receiver's row fails to connect, so the connect_fail dialog appears and no
		// screen starts.
		list.performItemClick(null, avr, avr);
		assertTrue(waitFor(() -> dialog() != null, 3000));
		assertEquals(activity.getString(R.string.connect_fail), shadowOf(dialog()).getMessage().toString());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}
}
