package cn.com.quamelio.runman.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.widget.wheel.WheelView;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The order jobs' tests: engineer 1001 with a location fix, orders on the stand-in, screens as the app starts them. */
public abstract class OrderTestCase extends AppTestCase {
	private final List<Intent> startedScreens = new ArrayList<>();

	/** As the base, with the engineer at a location fix. */
	@Override
	protected Intent tapOrder(String id, int state) throws Exception {
		locate(39.99, 116.48);
		return super.tapOrder(id, state);
	}

	/** Waits for the app to start the screen of the given class (or action) and gives its intent. */
	protected Intent started(String name) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				startedScreens.add(i);
			}
			for (Intent i : startedScreens) {
				if (name.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return startedScreens.remove(found[0]);
		});
		return found[0];
	}

	protected Intent started(Class<? extends Activity> screen) throws Exception {
		return started(screen.getName());
	}

	/** Starts the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Whether the app has sent a broadcast with this action. */
	protected boolean broadcast(String action) {
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** Picks today at hour:minute (a multiple of 5) on the booking screen's time picker; gives that time in seconds. */
	protected String book(Activity booking, int hour, int minute) {
		booking.findViewById(R.id.btn_order_meeting_time).performClick();
		View picker = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.wv_hour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.wv_minute)).setCurrentItem(minute / 5);
		picker.findViewById(R.id.btn_confirm).performClick();
		return String.valueOf(LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	/** Taps the grid's last (add) cell, answers the camera the app starts with a JPEG at its output and gives that file. */
	protected File takePhoto(Activity activity, int gridId) throws Exception {
		AdapterView<?> grid = activity.findViewById(gridId);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		return takePhoto(activity);
	}

}
