package cn.com.quamelio.runman.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.RushRepair;
import cn.com.quamelio.runman.utils.DBHelper;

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
import org.robolectric.shadows.ShadowLog;

public class UploadPicServiceTest extends AppTestCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File bucket;
	private DBHelper db;

	@Before
	public void setUp() throws Exception {
		bucket = tmp.newFolder("bucket");
		System.setProperty("qiniu.bucket", bucket.getPath());
		db = DBHelper.getInstance(app);
	}

	@After
	public void clearBucket() {
		System.clearProperty("qiniu.bucket");
	}

	private File photo(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		return file;
	}

	/** Runs the service's 30 s rounds, and the replies between them, until the condition holds. */
	private static void roundsUntil(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			return condition.call();
		});
	}

	@Test
	public void uploadsThePhotosAndRemovesThoseOfAFinishedOrder() throws Exception {
		login("1003", "123456");
		File finished = photo("4_1");
		File going = photo("4_2");
		db.addToInstallPictureTable(new InstallPicture(null, "301", "4_1", "1", "116.4", "39.9", "", finished.getPath(), false, "1700000000", false, true));
		db.addToInstallPictureTable(new InstallPicture(null, "301", "4_2", "2", "116.4", "39.9", "", going.getPath(), false, "1700000000", false, false));
		Robolectric.buildService(UploadPicService.class).create().startCommand(0, 1);

		roundsUntil(() -> db.getInstallPictureList().size() == 1 && db.getInstallPictureList().get(0).getResponse_success());
		List<InstallPicture> rows = db.getInstallPictureList();
		assertEquals("4_2", rows.get(0).getFile_name());
		assertTrue(rows.get(0).getIsupload());
		assertFalse(finished.exists());
		assertTrue(going.exists());
		assertTrue(new File(bucket, "4_1").isFile() && new File(bucket, "4_2").isFile());
		JSONArray uploads = order("301").getJSONArray("uploads");
		assertEquals(2, uploads.size());
		assertEquals(1700000000, uploads.getJSONObject(0).getIntValue("timestamp"));
	}

	@Test
	public void aFailedUploadLeavesTheRowForTheNextRound() throws Exception {
		File photo = photo("8_1");
		db.addToRushRepairTable(new RushRepair(null, "108", "8_1", "13", "2", "116.4", "39.9", "1700000000", "", photo.getPath(), false, false, false));
		Robolectric.buildService(UploadPicService.class).create().startCommand(0, 1);
		// no log-in: the Qiniu token is refused, nothing goes up
		roundsUntil(() -> ShadowLog.getLogsForTag("DrWorkBench").stream().anyMatch(l -> l.msg.startsWith("上传图片error")));
		assertFalse(db.getRushRepairList().get(0).getIsupload());
		assertEquals(0, bucket.list().length);

		login("1001", "123456");
		File missing = new File(tmp.getRoot(), "8_2");
		db.addToRushRepairTable(new RushRepair(null, "108", "8_2", "13", "2", "116.4", "39.9", "1700000000", "", missing.getPath(), false, false, false));
		roundsUntil(() -> new File(bucket, "8_1").isFile());
		assertFalse(db.getRushRepairList().get(1).getIsupload());

		Files.write(missing.toPath(), new byte[] {4});
		roundsUntil(() -> new File(bucket, "8_2").isFile() && db.getRushRepairList().get(1).getIsupload());
	}
}
