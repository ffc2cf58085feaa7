package com.quavorio.hkremotepad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quavorio.hkremotepad.bds3.function.command.CommandManager;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;
import com.quavorio.hkremotepad.bds3.tool.Bds3State;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each test starts as a new process would: Wi-Fi connected and no singleton left from an earlier
 * test. Activities that a test opens are destroyed after it, so their sockets close.
 */
public abstract class AppTestBase {

	protected final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/** The stand-in devices, when a test starts them; stopped after it. */
	protected StubDevices stub;

	@Before
	public void newProcess() throws Exception {
		setStatic(DeviceManager.class, "mDeviceManager", null);
		setStatic(CommandManager.class, "mCommandManager", null);
		setStatic(com.quavorio.hkremotepad.bds3.function.MainActivity.class, "IS_FIRST_SCROLL", true);
		DeviceManager.remoteIp = null;
		Bds3State.IS_MUTE = false;
		Bds3State.PLAYBACK = "";
		setWifi(true);
	}

	@After
	public void closeScreens() throws InterruptedException {
		for (ActivityController<?> controller : controllers) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyDestroyed) {
				// finished by the test itself
			}
		}
		Bds3Help.close();
		if (stub != null) {
			stub.stop();
		}
	}

	protected static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	/**
	 * Moves Robolectric's clock on in 50 ms steps, with real time passing too, so that the app's
	 * own threads and sockets keep up, until the condition holds or maxMillis have passed.
	 */
	protected static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		for (long t = 0; t < maxMillis; t += 50) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(15);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return condition.getAsBoolean();
	}

	protected static void advance(long millis) throws InterruptedException {
		waitFor(() -> false, millis);
	}

	protected static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** Opens the screen as the system does, and destroys it after the test. */
	protected <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
		ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
