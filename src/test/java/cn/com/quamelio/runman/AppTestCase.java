package cn.com.quamelio.runman;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: the app as the manifest creates it, with the process-wide singletons of an
 * earlier test dropped, and the backend stand-in started in-process on fresh data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected DrApplication app;
	protected BackendServer backend;

	@Before
	public void startApp() throws Exception {
		for (String name : new String[] {"instance", "mContext"}) {
			clear(DBHelper.class, name);
		}
		clear(DrApplication.class, "mDaoMaster");
		clear(DrApplication.class, "mDaoSession");
		StepDetector.CURRENT_STEP = 0;
		app = (DrApplication) RuntimeEnvironment.getApplication();
		backend = BackendServer.start(80, 443);
	}

	@After
	public void stopApp() {
		backend.stop();
		app.getQueue().stop();
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Posts one envelope to the stand-in, outside the app, and gives back its {code, data}. */
	protected static JSONObject post(String dispatch, JSONObject params) throws Exception {
		JSONObject envelope = new JSONObject();
		envelope.put("dispatch", dispatch);
		envelope.put("params", params);
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/rest").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			return JSON.parseObject(scanner.useDelimiter("\\A").next());
		}
	}

	/** Logs the engineer in on the stand-in and keeps the token where the app reads it. */
	protected String login(String employeeNo, String password) throws Exception {
		JSONObject params = new JSONObject();
		params.put("employee_no", employeeNo);
		params.put("password", password);
		String token = post("system.login", params).getJSONObject("data").getString("token");
		new UserPreferences(app).setToken(token);
		return token;
	}

	/** Runs the main looper (where Volley answers) until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
