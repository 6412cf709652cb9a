/*
 * Checks the update path from the loading screen to the installer. It starts LoadingActivity and
 * polls until a service is started, which must be DownApkService. It then runs that service with
 * the same intent and polls until an ACTION_VIEW intent appears. That intent must carry the APK
 * MIME type and point into the public Downloads directory, at a file whose bytes equal the stub
 * server's runman-1.1.apk.
 */
package cn.com.quamelio.runman.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.service.DownApkService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateDownloadTest extends AppTestCase {

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup().windowFocusChanged(true);
		AtomicReference<Intent> download = new AtomicReference<>();
		waitFor(() -> {
			// Each poll advances the main looper by 500 ms, so delayed posts from the loading
			// screen get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The value sits in an AtomicReference because the lambda cannot assign a local
			// variable.
			download.set(shadowOf(app).getNextStartedService());
			return download.get() != null;
		});
		assertEquals(DownApkService.class.getName(), download.get().getComponent().getClassName());

		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(DownApkService.class, download.get()).create().startCommand(0, 1);
		AtomicReference<Intent> install = new AtomicReference<>();
		waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			// Other activities started in the meantime are taken off the queue and skipped; only a
			// view intent ends the wait.
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install.set(next);
			}
			return install.get() != null;
		});
		assertEquals("application/vnd.android.package-archive", install.get().getType());
		File apk = new File(install.get().getData().getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
		// Byte-for-byte comparison, so a truncated or partial download fails.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/runman-1.1.apk")), Files.readAllBytes(apk.toPath()));
	}
}
