/*
 * Runs the app under Robolectric with native graphics. Each step line is "verb" or "verb:arg".
 * screens is a stack of activity controllers, and top is always its last entry. follow and
 * openScreen keep that stack in line with the intents the app starts and the activities it
 * finishes, so steps and printing always act on the foreground screen. When all steps have run,
 * the last screen's decor view is drawn into target/screen.png.
 */
package com.quavorio.hkremotepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not a test: the host that ./start runs the app in. It sets the phone's state, starts the
 * launcher screen, keeps Robolectric's clock in step with real time, and plays the user's steps
 * from the app.args property (one a line), printing the foreground screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		// Steps come in one newline-separated property. Blank lines are dropped, so a trailing
		// newline adds no step.
		List<String> args = new ArrayList<String>(Arrays.asList(System.getProperty("app.args", "").split("\n")));
		args.removeIf(String::isEmpty);
		// remove(Object) reports whether the flag was present and takes it out, so flags may stand
		// anywhere and never reach step.
		boolean avr = args.remove("--avr");
		boolean wifi = !args.remove("--no-wifi");
		boolean pad = args.remove("--pad");
		int model = args.indexOf("--avr-model");
		if (model >= 0) {
			// The value after --avr-model is removed first, so that model still points at the flag
			// when it is removed.
			args.remove(model + 1);
			args.remove(model);
		}
		AppTestBase.setWifi(wifi);
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// No phone radio plus a 1024x768 dp landscape configuration presents a tablet. GSM with
		// 360x640 dp presents a phone.
		shadowOf(telephony).setPhoneType(pad ? TelephonyManager.PHONE_TYPE_NONE : TelephonyManager.PHONE_TYPE_GSM);
		RuntimeEnvironment.setQualifiers(pad ? "w1024dp-h768dp-land" : "w360dp-h640dp");
		Class<? extends Activity> launcher = avr ? com.quavorio.hkremotepad.avr.ui.DiscoveryActivity.class
				: com.quavorio.hkremotepad.bds3.function.DiscoveryActivity.class;
		// setup runs create, start, post-create, resume and visible, so the launcher is in the
		// foreground before the first tick.
		screens.add(Robolectric.buildActivity(launcher).setup());
		tick(1000);
		print("start");
		for (String step : args) {
			step(step);
			tick(500);
			print(step);
		}
		File png = new File("target/screen.png");
		View root = top().getWindow().getDecorView();
		// Math.max(1, ...) keeps createBitmap from rejecting a zero size when the decor view was
		// never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	private static Dialog dialog() {
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void step(String step) throws Exception {
		String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
		// With no colon, verb is the whole step and arg is empty ("back" gives ""). Otherwise arg
		// is everything after the first colon ("wait:1.5" gives "1.5").
		String arg = step.substring(verb.length() == step.length() ? step.length() : verb.length() + 1);
		Activity activity = top();
		switch (verb) {
		case "wait":
			// Seconds, fractions allowed: 1.5 becomes 1500 ms.
			tick((long) (Double.parseDouble(arg) * 1000));
			break;
		case "row":
			AdapterView<?> list = find(activity.getWindow().getDecorView(), AdapterView.class);
			int row = Integer.parseInt(arg);
			if (list instanceof Gallery) {
				// A tap on a gallery item ends with that item selected.
				list.setSelection(list.getFirstVisiblePosition() + row);
				break;
			}
			// getChildAt takes an index among the visible children, so the position is shifted by
			// the first visible one. With the list scrolled to 4, row 6 is child 2. The row also
			// serves as the item id.
			list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
			break;
		case "tap":
			View tapped = view(arg);
			// A real down/up pair goes through the view's touch handling, so onTouch listeners
			// such as CircleLayout's run as they would for a finger.
			AppTestBase.touch(tapped, MotionEvent.ACTION_DOWN);
			AppTestBase.touch(tapped, MotionEvent.ACTION_UP);
			break;
		case "long":
			view(arg).performLongClick();
			break;
		case "hold":
			View key = view(arg);
			AppTestBase.touch(key, MotionEvent.ACTION_DOWN);
			// A one-second press lets delayed repeat callbacks fire several times before the
			// release.
			tick(1000);
			AppTestBase.touch(key, MotionEvent.ACTION_UP);
			break;
		case "menu":
			shadowOf(activity).clickMenuItem(id(arg));
			break;
		case "type":
			// Inserts one character at a time at the cursor, 50 ms apart, so text watchers see
			// each change.
			EditText field = (EditText) activity.getWindow().getDecorView().findFocus();
			for (char c : arg.toCharArray()) {
				field.getText().insert(field.getSelectionStart(), String.valueOf(c));
				tick(50);
			}
			break;
		case "key":
			// The arg is a KeyEvent constant name without its prefix, such as ENTER for
			// KEYCODE_ENTER, resolved by reflection.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.class.getField("KEYCODE_" + arg).getInt(null)));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.class.getField("KEYCODE_" + arg).getInt(null)));
			break;
		case "done":
			((EditText) activity.getWindow().getDecorView().findFocus()).onEditorAction(EditorInfo.IME_ACTION_DONE);
			break;
		case "back":
			activity.onBackPressed();
			break;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** The view with that id name in the dialog when one shows, else on the screen; PARENT/ID looks inside PARENT. */
	private View view(String name) throws Exception {
		Dialog dialog = dialog();
		View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		// Each part of the name narrows the search to the inside of the view found for the part
		// before it.
		for (String part : name.split("/")) {
			root = root.findViewById(id(part));
		}
		if (root == null) {
			throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
		}
		return root;
	}

	private static int id(String name) throws Exception {
		try {
			// The app's ids are tried first, then the platform's, so names such as list or button1
			// also resolve.
			return R.id.class.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			return android.R.id.class.getField(name).getInt(null);
		}
	}

	/** Lets millis pass, in real time and on Robolectric's clock, following the screens the app opens and closes. */
	private void tick(long millis) throws InterruptedException {
		// Sleeping in real time lets the app's own threads and sockets progress, then the looper
		// advances by the same 50 ms. A 120 ms tick runs three slices, 150 ms in all.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
		// A final idle runs anything already due, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	private void follow() {
		Activity activity = top();
		// Each call takes at most one started intent. Any others are handled by later follow
		// calls.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			// An intent without a component, such as a web link, is only printed; no screen is
			// built for it.
			if (next.getComponent() == null) {
				System.out.println("  opens: " + next.getAction() + (next.getData() != null ? " " + next.getDataString() : ""));
			} else {
				openScreen(next);
			}
		}
		// The bottom screen is never popped. The screen below is brought back through restart,
		// start and resume before the closed one is destroyed.
		if (activity.isFinishing() && screens.size() > 1) {
			ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
			closed.pause().stop();
			screens.get(screens.size() - 1).restart().start().resume();
			closed.destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private void openScreen(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// With CLEAR_TOP, screens above the nearest instance of the target class are
			// destroyed, but the bottom one is always kept. If that instance is now on top, it is
			// resumed instead of a new one being built.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = screens.size() - 1; i > 0 && !type.isInstance(screens.get(i).get()); i--) {
					screens.remove(i).pause().stop().destroy();
				}
				if (type.isInstance(top())) {
					screens.get(screens.size() - 1).restart().start().resume();
					return;
				}
			}
			// The current screen pauses, the new one is built, then the old one stops, in the
			// order of a forward transition.
			screens.get(screens.size() - 1).pause();
			screens.add(Robolectric.buildActivity(type, intent).setup());
			screens.get(screens.size() - 2).stop();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void print(String step) {
		// Lays the screen out again, so that rows added since the last frame show.
		View root = top().getWindow().getDecorView();
		// Measuring exactly to the current size lays the tree out again without changing the
		// window's dimensions.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		StringBuilder out = new StringBuilder("[" + step + "] " + top().getClass().getName() + "\n");
		texts(top().getWindow().getDecorView(), out);
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("  dialog:\n");
			if (dialog instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				out.append("    ").append(title).append(" / ").append(message).append('\n');
			}
			texts(dialog.getWindow().getDecorView(), out);
		}
		System.out.print(out);
	}

	private static void texts(View view, StringBuilder out) {
		// A view that is not visible also hides its subtree, so its children are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts are printed, each tagged with its widget class.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("    ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Searches depth-first, the view itself included, and returns the first match in child order,
	 * or null if there is none.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
