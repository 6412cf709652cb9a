/*
 * Pushed work orders are followed from the broadcast the push service sends to the screen they end
 * on, under Robolectric. push() builds that broadcast around a payload from order() and idles the
 * main looper, so the receiver has finished before any assert. Tests then fire the content intent
 * of notification 0, follow the HomePageActivity it starts and press the grab dialog's button.
 * They check which call-phone screen starts and which staff the backend records on the order.
 * Every test logs in first except the one with unparsed payloads and the one that builds a dialog
 * by hand.
 */
package cn.com.quamelio.runman.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.activity.install.InstallCallPhoneActivity;
import cn.com.quamelio.runman.activity.renew.RenewCallPhoneActivity;
import cn.com.quamelio.runman.activity.repair.RepairCallPhoneActivity;
import cn.com.quamelio.runman.utils.sp.UserPreferences;
import cn.com.quamelio.runman.widget.dialog.GrabOrderDialog;

import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PushReceiverTest extends AppTestCase {
	/**
	 * Shadowed so each test can read the notification with id 0, which a push is expected to post.
	 */
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Sends a pass-through message as the push service does. */
	private void push(String payload) {
		// The action is the push SDK's prefix plus the package name; action code 10001 is the
		// pass-through message, and the payload goes in as UTF-8 bytes.
		Intent intent = new Intent("com.igexin.sdk.action." + app.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		intent.putExtra("taskid", "task-1");
		intent.putExtra("messageid", "msg-1");
		app.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before
		// push() returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String order(int type, String orderId, int dispatchType) {
		// In these tests type 4 leads to the install screen, 5 to repair and 6 to renew, while
		// dispatch_type 1 gives a "查看工单" button in place of "抢单".
		return "{\"type\":" + type + ",\"title\":\"新工单\",\"content\":\"望京西园5号楼\",\"data\":{\"order_id\":\"" + orderId
				+ "\",\"dispatch_type\":" + dispatchType + ",\"booking_time\":\"1797523200\",\"contact\":\"何先生\",\"address\":\"望京西园5号楼\"}}";
	}

	private void tapOrderButton(String label) {
		// No activity is built in the tests that call this, so the latest dialog is the one shown
		// when the push arrived.
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button button = (Button) dialog.findViewById(R.id.btn_grab_order);
		// The label is checked before the click, so a grab dialog cannot pass for an
		// assigned-order dialog.
		assertEquals(label, button.getText().toString());
		button.performClick();
	}

	@Test
	public void theClientIdIsStoredAndReported() throws Exception {
		login("1001", "123456");
		PushManager.getInstance().initialize(app);
		UserPreferences prefs = new UserPreferences(app);
		// Initializing the push SDK yields a client id; the test waits until the preferences mark
		// it uploaded, then compares it with gt_client_id of the backend's first staff entry.
		waitFor(prefs::isUploadedCid);
		assertEquals(prefs.getClientId(), backend.data().getJSONArray("staff").getJSONObject(0).getString("gt_client_id"));
	}

	@Test
	public void aPushedOrderIsNotifiedAndGrabbedFromItsDialog() throws Exception {
		login("1001", "123456");
		push(order(4, "401", 0));
		// The receiver's feedback to the push service is seen only as a PushManager log message
		// that starts with "feedback 90001".
		assertTrue(ShadowLog.getLogsForTag("PushManager").stream().anyMatch(l -> l.msg.startsWith("feedback 90001")));
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals("新工单", shadowOf(notification).getContentTitle());
		// Sending the content intent starts HomePageActivity with isPush set; the idle lets that
		// start be recorded.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isPush", false));

		tapOrderButton("抢单");
		// The grab goes to the backend before the call screen starts, so the test polls for the
		// start instead of reading it at once.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(InstallCallPhoneActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("401", call.getStringExtra("order_id"));
		// The backend now lists the logged-in staff 1001 on order 401.
		assertEquals("1001", order("401").getString("staff"));
	}

	/** The grab dialog the home page shows, once its order's details have come. */
	private static GrabOrderDialog grabDialog() throws Exception {
		// Polls for a showing GrabOrderDialog, because the home page shows it only after the
		// order's details arrive.
		Callable<Optional<Dialog>> shown = () -> ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof GrabOrderDialog && d.isShowing()).findFirst();
		waitFor(() -> shown.call().isPresent());
		return (GrabOrderDialog) shown.call().get();
	}

	@Test
	public void theNotificationsTapShowsTheGrabDialogOnTheHomePage() throws Exception {
		login("1001", "123456");
		push(order(5, "402", 0));
		shadowOf(notifications).getNotification(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tap = shadowOf(app).getNextStartedActivity();
		// a home page the tap starts: the order's booking time, contact and address; the close icon
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, tap).setup();
		GrabOrderDialog dialog = grabDialog();
		assertEquals("预约时间:09:30", ((TextView) dialog.findViewById(R.id.tv_appointment)).getText().toString());
		assertEquals("许女士", ((TextView) dialog.findViewById(R.id.tv_customer_name)).getText().toString());
		assertEquals("朝阳区阳光花园2号楼1单元702", ((TextView) dialog.findViewById(R.id.tv_address)).getText().toString());
		dialog.findViewById(R.id.iv_close).performClick();
		assertFalse(dialog.isShowing());
		// Closing by the icon grabs nothing, so order 402 still has no staff.
		assertNull(order("402").getString("staff"));
		// a home page already open gets the tap as a new intent; a grab takes the order
		push(order(6, "403", 0));
		shadowOf(notifications).getNotification(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The running activity receives the tap through newIntent instead of a second instance
		// being built.
		home.newIntent(shadowOf(app).getNextStartedActivity());
		grabDialog().findViewById(R.id.btn_grab_order).performClick();
		waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
		// This start comes from the activity, so it is read from the activity's shadow rather than
		// the application's.
		Intent call = started(home.get());
		assertEquals(RenewCallPhoneActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("403", call.getStringExtra("order_id"));
		assertEquals("1001", order("403").getString("staff"));
	}

	@Test
	public void anAssignedOrderOpensAtOnce() throws Exception {
		login("1001", "123456");
		push(order(5, "105", 1));
		tapOrderButton("查看工单");
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(RepairCallPhoneActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("105", call.getStringExtra("order_id"));
	}

	@Test
	public void onlyInstallRepairAndRenewGetTheDialogAndAnUnparsedPayloadChangesNothing() throws Exception {
		push("");
		// An empty payload is dropped before any notification is posted.
		assertNull(shadowOf(notifications).getNotification(0));
		push(order(1, "101", 1));
		// Type 1 still gets a notification but shows no dialog.
		assertEquals("新工单", shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutItsOrderTheGrabDialogOnlyCloses() throws Exception {
		List<String> answered = new ArrayList<>();
		// Built with type 4 and no order id, contact or address, so pressing grab must close the
		// dialog without calling the listener.
		GrabOrderDialog dialog = new GrabOrderDialog(Robolectric.buildActivity(Activity.class).setup().get(), 4, null, null, null);
		dialog.setListener((view, type, orderId) -> answered.add(orderId));
		dialog.show();
		dialog.findViewById(R.id.btn_grab_order).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(answered.isEmpty());
	}
}
