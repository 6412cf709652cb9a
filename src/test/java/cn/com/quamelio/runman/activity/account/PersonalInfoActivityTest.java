/*
 * Two tests of the personal info screen. The first logs in as 1001 and checks the name, work
 * number, phone, avatar and role badges. Logging out must then finish the screen and the home page
 * and start LoginActivity. It must also clear the token and the error-dispatch table, stop
 * location and two services, and keep the push client id. The second test reuses a logged-out
 * token and checks that the rejected staff call leads back to log-in through an error alert.
 */
package cn.com.quamelio.runman.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.ErrorDispatch;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.HomePageActivity;
import cn.com.quamelio.runman.activity.LoginActivity;
import cn.com.quamelio.runman.service.HeartbeatService;
import cn.com.quamelio.runman.service.UploadPicService;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalInfoActivityTest extends AppTestCase {

	private static String text(PersonalInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void personalInfoShowsTheEngineerAndLogOutEndsTheSession() throws Exception {
		login("1001", "123456");
		// The home page is opened first so the test can check that logging out finishes it too.
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// A row is put in the error-dispatch table before logging out, so the test can see logout
		// empty it.
		DBHelper.getInstance(app).addToErrorDispatchTable(new ErrorDispatch(500, "staff.work.order.list"));
		final PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		final ImageView avatar = (ImageView) activity.findViewById(R.id.civ_personal_icon);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // ImageLoader hands on its batch later
			// Polls until the avatar holds a bitmap 64 pixels wide.
			return avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64;
		});
		assertEquals("张建国", text(activity, R.id.tv_name));
		assertEquals("1001", text(activity, R.id.tv_work_no));
		assertEquals("13800001001", text(activity, R.id.tv_tel_num));
		// worker_role "1,2,3": campaign, repair and install
		int[] badges = {R.id.liv_proganda, R.id.iv_repair, R.id.liv_install, R.id.iv_reformroom, R.id.iv_rush_repair};
		// The badge array is ordered so the first three are the roles listed and the last two must
		// be gone.
		for (int i = 0; i < badges.length; i++) {
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, activity.findViewById(badges[i]).getVisibility());
		}

		// Location must be running before logout for its stop to mean anything.
		assertTrue(DrApplication.getInstance().getLocClient().isStarted());
		// The client id is set just before logout, so surviving it is what the later assertion
		// shows.
		new UserPreferences(app).setClientId("cid-1");
		activity.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertEquals("", new UserPreferences(app).getToken());
		// the push client id belongs to the install and stays for the next log-in
		assertEquals("cid-1", new UserPreferences(app).getClientId());
		assertTrue(DBHelper.getInstance(app).getErrorDispatchList().isEmpty());
		assertFalse(DrApplication.getInstance().getLocClient().isStarted());
		Set<String> stopped = new HashSet<>();
		// Exactly two stop requests are read into a set, so their order doesn't matter; fewer than
		// two makes getNextStoppedService return null and the test fail.
		for (int i = 0; i < 2; i++) {
			stopped.add(shadowOf(app).getNextStoppedService().getComponent().getClassName());
		}
		assertTrue(stopped.contains(HeartbeatService.class.getName()) && stopped.contains(UploadPicService.class.getName()));
	}

	@Test
	public void aStaffCallWithALoggedOutTokenLeadsToLogIn() throws Exception {
		String token = login("1003", "123456");
		final PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// Waiting for the server's name shows the first screen worked with the token before
		// logout.
		waitFor(() -> "王磊".equals(text(activity, R.id.tv_name)));
		activity.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> activity.isFinishing());
		// Stores the token again after logout, so the next screen's request carries a token the
		// session no longer accepts.
		new UserPreferences(app).setToken(token);
		final PersonalInfoActivity later = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		waitFor(() -> alert(SweetAlertDialog.ERROR_TYPE) != null);
		assertEquals("登录已过期，请重新登录", toast(later));
		// Confirming the error alert is what finishes the screen and opens log-in.
		confirm(alert(SweetAlertDialog.ERROR_TYPE));
		assertTrue(later.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(later).getComponent().getClassName());
	}
}
