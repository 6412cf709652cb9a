/*
 * Runs the picture upload service against the backend, with uploaded files written into a
 * temporary folder named by the qiniu.bucket system property. roundsUntil() advances the main
 * looper 30 seconds at a time, one upload round, and checks a condition between rounds. Each test
 * stores rows through DBHelper, starts the service and waits for a row flag, a bucket file or a
 * backend record to change. The cases are: a finished order's row and file removed after upload, a
 * refused token or missing file keeping a row for a later round, a record post retried once the
 * network returns, and a refused Qiniu token refresh being asked again.
 */
package cn.com.quamelio.runman.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.RushRepair;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class UploadPicServiceTest extends AppTestCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File bucket;
	private DBHelper db;

	@Before
	public void setUp() throws Exception {
		bucket = tmp.newFolder("bucket");
		// Set before any service starts so that uploads land in this folder; cleared after each
		// test.
		System.setProperty("qiniu.bucket", bucket.getPath());
		db = DBHelper.getInstance(app);
	}

	@After
	public void clearBucket() {
		System.clearProperty("qiniu.bucket");
	}

	private File photo(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// The content does not matter; the file only has to exist.
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		return file;
	}

	/** Runs the service's 30 s rounds, and the replies between them, until the condition holds. */
	private static void roundsUntil(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			// Each poll advances virtual time by one 30-second round, so the service's posted
			// rounds and the replies queued between them get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			return condition.call();
		});
	}

	private static boolean logged(String start) {
		return ShadowLog.getLogsForTag("DrWorkBench").stream().anyMatch(l -> l.msg.startsWith(start));
	}

	@Test
	public void uploadsThePhotosAndRemovesThoseOfAFinishedOrder() throws Exception {
		login("1003", "123456");
		File finished = photo("4_1");
		File going = photo("4_2");
		// The two rows differ in time and last flag: 4_1 has a time and true, 4_2 no time and
		// false. The test expects 4_1's row and file to be removed once uploaded and 4_2's row to
		// stay.
		db.addToInstallPictureTable(new InstallPicture(null, "301", "4_1", "1", "116.4", "39.9", "", finished.getPath(), false, "1700000000", false, true));
		db.addToInstallPictureTable(new InstallPicture(null, "301", "4_2", "2", "116.4", "39.9", "", going.getPath(), false, "", false, false));
		ServiceController<UploadPicService> service = Robolectric.buildService(UploadPicService.class).create().startCommand(0, 1);

		// Done once only 4_2 is left and its record post has succeeded.
		roundsUntil(() -> db.getInstallPictureList().size() == 1 && db.getInstallPictureList().get(0).getResponse_success());
		List<InstallPicture> rows = db.getInstallPictureList();
		assertEquals("4_2", rows.get(0).getFile_name());
		assertTrue(rows.get(0).getIsupload());
		assertFalse(finished.exists());
		assertTrue(going.exists());
		assertTrue(new File(bucket, "4_1").isFile() && new File(bucket, "4_2").isFile());
		JSONArray uploads = order("301").getJSONArray("uploads");
		assertEquals(2, uploads.size());
		for (Object upload : uploads) {
			// a row stored without a time is sent with the clock's seconds
			long expected = "4_1".equals(((JSONObject) upload).getString("file_name")) ? 1700000000 : System.currentTimeMillis() / 1000;
			assertEquals(expected, ((JSONObject) upload).getLongValue("timestamp"), 300);
		}

		// a destroyed service uploads nothing more
		service.destroy();
		db.addToInstallPictureTable(new InstallPicture(null, "301", "4_3", "1", "116.4", "39.9", "", photo("4_3").getPath(), false, "1700000000", false, false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertFalse(new File(bucket, "4_3").isFile());
	}

	@Test
	public void aFailedUploadLeavesTheRowForTheNextRound() throws Exception {
		File photo = photo("8_1");
		db.addToRushRepairTable(new RushRepair(null, "108", "8_1", "13", "2", "116.4", "39.9", "1700000000", "", photo.getPath(), false, false, false));
		ServiceController<UploadPicService> service = Robolectric.buildService(UploadPicService.class).create().startCommand(0, 1);
		// no log-in: the Qiniu token is refused, nothing goes up
		roundsUntil(() -> logged("上传图片error"));
		// The failed round leaves the row marked not uploaded and the bucket empty.
		assertFalse(db.getRushRepairList().get(0).getIsupload());
		assertEquals(0, bucket.list().length);

		login("1001", "123456");
		File missing = new File(tmp.getRoot(), "8_2");
		// 8_2 points at a file not yet written, so its round fails while 8_1 goes up.
		db.addToRushRepairTable(new RushRepair(null, "108", "8_2", "13", "2", "116.4", "39.9", "1700000000", "", missing.getPath(), false, false, false));
		roundsUntil(() -> new File(bucket, "8_1").isFile());
		// Index 1 is 8_2, still not uploaded.
		assertFalse(db.getRushRepairList().get(1).getIsupload());

		Files.write(missing.toPath(), new byte[] {4});
		// Once the file exists, the next round uploads it.
		roundsUntil(() -> new File(bucket, "8_2").isFile() && db.getRushRepairList().get(1).getIsupload());
		service.startCommand(0, 2);
		// The second start command must not register the destroy receiver again, so exactly one
		// remains.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("upload_pic_service_destory_action")).size());
	}

	@Test
	public void aRecordPostThatCouldNotGoOutGoesNextRound() throws Exception {
		login("1003", "123456");
		// Unlike the other rows, this one is stored with its ninth argument true, and the test
		// waits only for response success, the record post.
		db.addToInstallPictureTable(new InstallPicture(null, "301", "4_2", "2", "116.4", "39.9", "", photo("4_2").getPath(), true, "1700000000", false, false));
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// No active network for one round, so the post cannot go out; restoring the network lets a
		// later round send it.
		shadowOf(network).setActiveNetworkInfo(null);
		Robolectric.buildService(UploadPicService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		shadowOf(network).setActiveNetworkInfo(online);
		roundsUntil(() -> db.getInstallPictureList().get(0).getResponse_success());
	}

	@Test
	public void aRefusedTokenRefreshIsAskedAgain() throws Exception {
		String token = login("1001", "123456");
		Robolectric.buildService(UploadPicService.class).create().startCommand(0, 1);
		JSONObject staff = backend.data().getJSONArray("staff").getJSONObject(0);
		// Waits for the first Qiniu token fetch, then keeps that token for comparison.
		waitFor(() -> logged("七牛token获取成功"));
		String first = staff.getString("qiniu_token");
		UserPreferences user = new UserPreferences(app);
		user.setToken("stale");
		// the hour's countdown ends and its refresh is refused
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3630));
		waitFor(() -> logged("上传图片error"));
		user.setToken(token);
		// With the valid token back, a later round fetches a new Qiniu token, which shows the
		// refused refresh was asked again.
		roundsUntil(() -> !first.equals(staff.getString("qiniu_token")));
	}
}
