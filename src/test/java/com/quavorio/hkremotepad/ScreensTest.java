/*
 * Opens each activity of both the BDS and the AVR parts under Robolectric through the base class's
 * open, and checks a few views that show the right layout came up. MainActivity is checked for its
 * pager's start item and its three pad layouts. It is also checked that, after the activity is
 * destroyed, its pad backgrounds stop changing. ControlAndsSourceActivity is opened with intents
 * from avrIntent, whose type extra picks which layout appears.
 */
package com.quavorio.hkremotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavorio.hkremotepad.avr.ui.ControlAndsSourceActivity;
import com.quavorio.hkremotepad.bds3.function.AboutActivity;
import com.quavorio.hkremotepad.bds3.function.KeyboardActivity;
import com.quavorio.hkremotepad.bds3.function.MainActivity;
import com.quavorio.hkremotepad.bds3.function.PadMainActivity;
import com.quavorio.hkremotepad.bds3.function.PowerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each screen opens without an exception. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

	@Test
	public void discoveryScreensOpen() {
		assertNotNull(open(com.quavorio.hkremotepad.bds3.function.DiscoveryActivity.class, null));
		assertNotNull(open(com.quavorio.hkremotepad.avr.ui.DiscoveryActivity.class, null));
	}

	@Test
	public void mainActivityHoldsThreePagesTwice() throws InterruptedException {
		MainActivity main = open(MainActivity.class, null);
		// ViewPager.findViewById searches only the page views the pager has created, so each
		// layout found here is a page built around the start item.
		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		// The pager and the gallery start at the same page: 500002 is the navigation page.
		assertEquals(500002, pager.getCurrentItem());
		assertNotNull(pager.findViewById(R.id.navigation_circle_layout));
		assertNotNull(pager.findViewById(R.id.control_circle_layout));
		assertNotNull(pager.findViewById(R.id.source_btn_remote_disc));
		// Once the screen is gone, neither pad's background cycles on.
		ImageView navigation = (ImageView) pager.findViewById(R.id.navigation_circle_layout).findViewById(R.id.navigation_img_aperture);
		ImageView control = (ImageView) pager.findViewById(R.id.control_circle_layout).findViewById(R.id.navigation_img_aperture);
		// The frames are captured only after pause, stop and destroy, so any later change would
		// come from work that outlived the activity. assertSame compares object identity, not what
		// is drawn.
		controllers.get(0).pause().stop().destroy();
		Drawable navigationFrame = navigation.getDrawable();
		Drawable controlFrame = control.getDrawable();
		advance(400);
		assertSame(navigationFrame, navigation.getDrawable());
		assertSame(controlFrame, control.getDrawable());
	}

	@Test
	public void bds3ScreensOpen() {
		assertNotNull(open(PadMainActivity.class, null));
		assertNotNull(open(PowerActivity.class, null));
		assertNotNull(open(KeyboardActivity.class, null));
		assertNotNull(open(AboutActivity.class, null));
	}

	@Test
	public void controlScreenOpensWithEitherLayout() {
		// The same activity is opened twice with only the type and fileName extras differing, and
		// the views asserted show which layout each got.
		Activity type1 = open(ControlAndsSourceActivity.class, avrIntent(1, "HK AVR171"));
		assertNotNull(type1.findViewById(R.id.sleep_iv));
		Activity type2 = open(ControlAndsSourceActivity.class, avrIntent(2, "HK AVR370"));
		assertEquals("Main Zone", ((TextView) type2.findViewById(R.id.main_zone_tv)).getText().toString());
		assertTrue(type2.findViewById(R.id.sleep_iv) == null);
	}

	/**
	 * Builds the extras that ControlAndsSourceActivity is opened with: a fixed remark of 8, plus a
	 * type and fileName of the kind AppMessage derives for a receiver.
	 */
	static Intent avrIntent(int type, String fileName) {
		Intent intent = new Intent();
		intent.putExtra("remark", 8);
		intent.putExtra("type", type);
		intent.putExtra("fileName", fileName);
		return intent;
	}
}
