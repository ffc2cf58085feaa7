package com.quavorio.hkremotepad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavorio.hkremotepad.bds3.function.command.CommandManager;
import com.quavorio.hkremotepad.bds3.net.Bds3Help;
import com.quavorio.hkremotepad.bds3.net.DeviceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

	@Before
	public void newProcess() throws Exception {
		setStatic(DeviceManager.class, "mDeviceManager", null);
		setStatic(CommandManager.class, "mCommandManager", null);
		DeviceManager.remoteIp = null;
		setWifi(true);
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : controllers) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyDestroyed) {
				// finished by the test itself
			}
		}
		Bds3Help.close();
	}

	protected static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
