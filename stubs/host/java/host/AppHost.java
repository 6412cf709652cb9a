/*
 * Stand-in for the device that runs the app: Robolectric is the app's host here. It starts the
 * backend stand-in (stubs/server) in-process, then starts the app as a launcher does, from the
 * activity the manifest names for MAIN/LAUNCHER, with no saved log-in. Like a device, it gives each
 * screen the window focus, runs the main looper with the clock moving as wall time does (so
 * animations run and Volley's answers come), pauses a screen when it starts another and follows
 * that one. It prints each screen it shows (the activity's class and its visible texts) and stops
 * when a screen rests, starting nothing more. Not a test: README.md ("Start") names the command
 * that runs it alone.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	/** A screen that starts nothing for this long is resting. */
	private static final long REST_MS = 5000;

	@Test
	public void run() throws Exception {
		BackendServer backend = BackendServer.start(80, 443);
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			ActivityController<?> shown = null;
			while (next != null) {
				if (shown != null) {
					shown.pause();
				}
				ActivityController<?> started = open(next);
				if (shown != null) {
					shown.stop();
					if (shown.get().isFinishing()) {
						shown.destroy();
					}
				}
				shown = started;
				next = runUntilNextOrRest(shown.get());
				print(shown.get());
			}
		} finally {
			backend.stop();
		}
	}

	private static ActivityController<?> open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
		controller.windowFocusChanged(true);
		return controller;
	}

	/** Runs the main looper as time passes; gives the activity the screen starts, or null once it rests. */
	private static Intent runUntilNextOrRest(Activity screen) throws InterruptedException {
		long start = System.currentTimeMillis(), last = start;
		while (System.currentTimeMillis() - start < REST_MS) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getName());
		walk(screen.getWindow().getDecorView());
		System.out.println();
	}

	private static void walk(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println(edit.length() > 0 ? "   [" + edit.getText() + "]" : "   [" + edit.getHint() + "] (hint)");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			String text = ((TextView) view).getText().toString();
			System.out.println(view instanceof Button ? "   <" + text + ">" : "   " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i));
			}
		}
	}
}
