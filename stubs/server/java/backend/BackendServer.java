/*
 * Stand-in for the app's backend, the server behind http://service.example/rest,
 * https://api.example/rest and http://images.example/, which can't be had here. It takes the app's
 * envelope {dispatch, version, timestamp, params, extras} POSTed as JSON to /rest and answers
 * {code, data}: code 0 with the data, or one of ErrorMessage's codes. It works over the staff,
 * orders and construction teams of data.json beside it, kept in memory while it runs, and serves the
 * avatar PNG and the update APK beside it to GET. Listens on 127.0.0.1:80 and, with the key that
 * the build makes in target/backend.jks, on 127.0.0.1:443. Tests start it in-process; README.md
 * ("Backend stand-in") names the command that starts it alone.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	static final char[] KEY_PASSWORD = "backend".toCharArray();
	static final int BAD_PARAMS = 9001, NO_EMPLOYEE = 9002, BAD_PASSWORD = 9003, BAD_VERIFY_CODE = 9004,
			BAD_STATE = 9005, BAD_TOKEN = 9006, NO_ORDER = 9007;
	/** The order dispatches "staff.<group>.<step>": group, the order type it serves, its steps. */
	static final String[][] GROUPS = {
			{"campaign", "1", "details checkin checkout image.upload"},
			{"meeting", "2", "details checkin"},
			{"reform", "3", "details checkin checkout complete image.upload"},
			{"open", "4", "details answer booking checkin checkout lose.checkout image.upload"},
			{"service", "5", "details answer booking checkin checkout"},
			{"renew", "6", "details answer booking checkin checkout lose.checkout image.upload"},
			{"reform.room", "7", "details checkin checkout image.upload"},
			{"rush.repair", "8", "details checkin checkout image.upload"}};
	static final List<String> SYSTEM = Arrays.asList("system.check.app.android.version", "system.login",
			"system.logout", "system.report.phone.model", "system.report.clientid", "system.get.verify.code",
			"system.rest.password", "system.rest.password.first", "system.get.qiniu.auth.token", "system.heartbeat",
			"system.load.engineer", "staff.personal.info", "staff.work.order.calendar", "staff.work.order.list",
			"staff.work.order.list.today");

	/** A refused request: the reply's code. */
	static class Refusal extends Exception {
		final int code;

		Refusal(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	private final Path dir;
	private final JSONObject data;
	private final Map<String, JSONObject> tokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http, https;
	private ExecutorService executor;

	BackendServer(Path dir) throws IOException {
		this.dir = dir;
		data = JSON.parseObject(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
		LocalDate today = LocalDate.now();
		for (JSONObject order : list(data, "orders")) {
			LocalDate day = today.plusDays(order.getIntValue("day"));
			order.put("date", day.toString());
			order.put("begin_time", epoch(day, order.getString("begin")));
			order.put("end_time", epoch(day, order.getString("end")));
			if (order.getIntValue("type") >= 4 && order.getIntValue("type") <= 6) {
				order.put("booking_time", order.get("begin_time"));
			}
		}
	}

	/** Starts the stand-in on 127.0.0.1 with its data in stubs/server (or -Dbackend.dir). */
	public static BackendServer start(int httpPort, int httpsPort) throws Exception {
		BackendServer server = new BackendServer(Paths.get(System.getProperty("backend.dir", "stubs/server")));
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/backend.jks")))) {
			keys.load(in, KEY_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, KEY_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.https = https;
		// one thread serves both ports, so the data needs no locking
		server.executor = Executors.newSingleThreadExecutor();
		for (HttpServer s : new HttpServer[] {server.http, server.https}) {
			s.createContext("/", server::handle);
			s.setExecutor(server.executor);
			s.start();
		}
		return server;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		executor.shutdown();
	}

	/** What the stand-in holds now: its staff, orders and what it has recorded, for tests to read. */
	public JSONObject data() {
		return data;
	}

	public static void main(String[] args) throws Exception {
		start(80, 443);
		System.out.println("Backend stand-in on 127.0.0.1:80 and 127.0.0.1:443 (Ctrl-C stops it)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && "/rest".equals(path)) {
				JSONObject request = JSON.parseObject(ex.getRequestBody(), StandardCharsets.UTF_8, JSONObject.class);
				JSONObject reply = new JSONObject();
				try {
					Object result = answer(request.getString("dispatch"), request.getJSONObject("params"), request.getJSONObject("extras"));
					if (result == null) {
						send(ex, 404, null, null);
						return;
					}
					reply.put("code", 0);
					reply.put("data", result);
				} catch (Refusal r) {
					reply.put("code", r.code);
				}
				send(ex, 200, "application/json; charset=utf-8", JSON.toJSONBytes(reply));
			} else if ("GET".equals(ex.getRequestMethod()) && path.matches("/[\\w.-]+\\.(png|apk)")
					&& Files.isRegularFile(dir.resolve(path.substring(1)))) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive",
						Files.readAllBytes(dir.resolve(path.substring(1))));
			} else {
				send(ex, 404, null, null);
			}
		} catch (RuntimeException e) {
			send(ex, 400, null, null);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (body == null && status >= 400) {
			// an error page: HTTP clients such as Volley read the status only with a body
			type = "text/plain";
			body = ("HTTP " + status).getBytes(StandardCharsets.UTF_8);
		}
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	/** The data of a dispatch's reply, or null for a dispatch the app's backend doesn't have. */
	Object answer(String dispatch, JSONObject params, JSONObject extras) throws Refusal {
		JSONObject p = params == null ? new JSONObject() : params;
		String[] group = group(dispatch);
		if (dispatch == null || group == null && !SYSTEM.contains(dispatch)) {
			return null;
		}
		switch (dispatch) {
			case "system.check.app.android.version": {
				JSONObject newest = data.getJSONObject("version");
				boolean newer = compareVersions(newest.getString("name"), need(p, "version")) > 0;
				return obj("flag", newer ? 1 : 0, "url", newer ? "http://service.example/" + newest.getString("apk") : "");
			}
			case "system.login": {
				JSONObject staff = employee(p);
				if (!need(p, "password").equals(staff.getString("password"))) {
					throw new Refusal(BAD_PASSWORD);
				}
				tokens.values().remove(staff);
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, staff);
				if (extras != null && extras.getString("gt_client_id") != null) {
					staff.put("gt_client_id", extras.getString("gt_client_id"));
				}
				JSONObject reply = pick(staff, "deptid", "once", "manager_role", "worker_role");
				reply.put("token", token);
				return reply;
			}
			case "system.get.verify.code": {
				JSONObject staff = employee(p);
				staff.put("verify_code", String.format("%06d", random.nextInt(1000000)));
				return obj("employee_no", staff.getString("employee_no"));
			}
			case "system.rest.password": {
				JSONObject staff = employee(p);
				String password = need(p, "new_password");
				if (staff.getString("verify_code") == null || !staff.getString("verify_code").equals(p.getString("ver_code"))) {
					throw new Refusal(BAD_VERIFY_CODE);
				}
				staff.remove("verify_code");
				staff.put("password", password);
				return obj("success", true);
			}
			default:
		}
		String token = p.getString("token");
		JSONObject staff = token == null ? null : tokens.get(token);
		if (staff == null) {
			throw new Refusal(BAD_TOKEN);
		}
		p.remove("token");
		String employeeNo = staff.getString("employee_no");
		switch (dispatch) {
			case "system.logout":
				tokens.remove(token);
				return obj("success", true);
			case "system.report.phone.model":
				staff.put("device", p);
				return obj("employee_no", employeeNo);
			case "system.report.clientid":
				staff.put("gt_client_id", need(p, "gt_client_id"));
				return obj("success", true);
			case "system.rest.password.first":
				staff.put("password", need(p, "new_password"));
				staff.put("once", 1);
				return obj("success", true);
			case "system.get.qiniu.auth.token":
				staff.put("qiniu_token", "qiniu-" + employeeNo + "-" + UUID.randomUUID());
				return obj("token", staff.getString("qiniu_token"));
			case "system.heartbeat":
				staff.put("state", p.getIntValue("state"));
				if (!staff.containsKey("points")) {
					staff.put("points", new JSONArray());
				}
				if (p.getJSONArray("location") != null) {
					staff.getJSONArray("points").addAll(p.getJSONArray("location"));
				}
				return obj("success", true);
			case "system.load.engineer":
				return obj("list", data.getJSONArray("constructions"));
			case "staff.personal.info":
				return obj("info", pick(staff, "name", "employee_no", "mobile", "worker_role", "pic_url"));
			case "staff.work.order.calendar": {
				String from = need(p, "begin_date"), to = need(p, "end_date");
				TreeSet<String> dates = new TreeSet<>();
				for (JSONObject order : list(data, "orders")) {
					String date = order.getString("date");
					if (employeeNo.equals(order.getString("staff")) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
						dates.add(date);
					}
				}
				return obj("list", dates);
			}
			case "staff.work.order.list":
			case "staff.work.order.list.today": {
				String date = dispatch.endsWith(".today") ? LocalDate.now().toString() : need(p, "date");
				List<JSONObject> orders = new ArrayList<>();
				for (JSONObject order : list(data, "orders")) {
					if (employeeNo.equals(order.getString("staff")) && date.equals(order.getString("date"))) {
						JSONObject item = pick(order, "id", "type", "state", "attendance", "begin_time", "end_time", "work_name", "location");
						item.put("deptid", staff.getString("deptid"));
						item.put("employees", employeeNo);
						orders.add(item);
					}
				}
				orders.sort((a, b) -> Long.compare(a.getLongValue("begin_time"), b.getLongValue("begin_time")));
				return obj("list", orders);
			}
			default:
				return orderStep(staff, group, dispatch.substring(("staff." + group[0] + ".").length()), p);
		}
	}

	/** Answer, booking, check-in, check-out and the rest on one order: 0 not started, 2 booked, 1 in progress, 9 done. */
	private Object orderStep(JSONObject staff, String[] group, String step, JSONObject p) throws Refusal {
		int type = Integer.parseInt(group[1]);
		String id = need(p, "order_id");
		JSONObject order = null;
		for (JSONObject o : list(data, "orders")) {
			if (id.equals(o.getString("id")) && o.getIntValue("type") == type) {
				order = o;
			}
		}
		if (order == null) {
			throw new Refusal(NO_ORDER);
		}
		int state = order.getIntValue("state");
		if ("answer".equals(step)) {
			if (order.containsKey("staff") || state != 0) {
				throw new Refusal(BAD_STATE);
			}
			order.put("staff", staff.getString("employee_no"));
			return obj("success", true);
		}
		// an order not yet grabbed shows its details to every engineer, for the grab dialog
		boolean open = "details".equals(step) && !order.containsKey("staff");
		if (!open && !staff.getString("employee_no").equals(order.getString("staff"))) {
			throw new Refusal(NO_ORDER);
		}
		boolean visit = type >= 4 && type <= 6;
		switch (step) {
			case "details":
				return obj(type == 2 || type == 3 ? "detail" : "details", details(order));
			case "booking": {
				long time;
				try {
					time = Long.parseLong(need(p, "booking_time"));
				} catch (NumberFormatException e) {
					throw new Refusal(BAD_PARAMS);
				}
				to(order, state == 0 || state == 2, 2);
				long length = order.getLongValue("end_time") - order.getLongValue("begin_time");
				order.put("date", Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalDate().toString());
				order.put("booking_time", String.valueOf(time));
				order.put("begin_time", String.valueOf(time));
				order.put("end_time", String.valueOf(time + length));
				break;
			}
			case "checkin":
				if (type == 8) {
					JSONObject team = null;
					for (JSONObject t : list(data, "constructions")) {
						if (t.getString("id").equals(p.getString("construction_id"))) {
							team = t;
						}
					}
					if (team == null) {
						throw new Refusal(BAD_PARAMS);
					}
					order.put("construction_id", team.getString("id"));
				}
				if (type == 2) {
					to(order, state != 9 && order.getIntValue("attendance") == 0, 1);
					order.put("attendance", 1);
				} else {
					to(order, state == (visit ? 2 : 0), 1);
				}
				order.put("checkin", p);
				break;
			case "checkout":
			case "lose.checkout":
				// a repair may also be finished straight from its booking screen, without check-in
				to(order, state == 1 || type == 5 && state != 9, 9);
				order.put(step, p);
				break;
			case "complete": {
				JSONObject box = null;
				for (JSONObject b : list(order, "boxes")) {
					if (b.getString("box_no").equals(p.getString("box_no"))) {
						box = b;
					}
				}
				if (box == null) {
					throw new Refusal(BAD_PARAMS);
				}
				to(order, state == 1, 1);
				box.put("is_reform", 1);
				break;
			}
			default: // image.upload, also after check-out while the photos are still going up
				need(p, "file_name");
				to(order, state == 1 || state == 9, state);
				if (!order.containsKey("uploads")) {
					order.put("uploads", new JSONArray());
				}
				order.getJSONArray("uploads").add(p);
		}
		return obj("success", true);
	}

	/** An order's details as its screen reads them: its own fields, times, places, boxes and photos. */
	private JSONObject details(JSONObject order) {
		JSONObject d = new JSONObject();
		if (order.getJSONObject("detail") != null) {
			d.putAll(order.getJSONObject("detail"));
		}
		d.put("id", order.getIntValue("id"));
		d.put("order_id", order.getIntValue("id"));
		d.put("work_type", order.getString("type"));
		d.putAll(pick(order, "begin_time", "end_time", "booking_time", "work_name", "construction_id"));
		JSONArray path = new JSONArray();
		for (Object community : order.getJSONArray("communities") == null ? new JSONArray() : order.getJSONArray("communities")) {
			for (JSONObject c : list(data, "communities")) {
				if (c.getIntValue("id") == (Integer) community) {
					path.add(c.getJSONArray("path"));
					if (!d.containsKey("community_id")) {
						d.put("community_id", community);
						d.put("community_name", c.getString("name"));
					}
				}
			}
		}
		d.put("path", path);
		if (order.containsKey("boxes")) {
			d.put("box_list", order.getJSONArray("boxes"));
			d.put("box_cnt", order.getJSONArray("boxes").size());
		}
		JSONArray images = new JSONArray();
		for (JSONObject upload : list(order, "uploads")) {
			images.add(obj("box_no", upload.getString("box_no"), "source_image", upload.getString("file_name"),
					"category", upload.getIntValue("category")));
		}
		d.put("image_list", images);
		return d;
	}

	/** Moves an order to the next state, or refuses a step out of order. */
	private static void to(JSONObject order, boolean allowed, int next) throws Refusal {
		if (!allowed) {
			throw new Refusal(BAD_STATE);
		}
		order.put("state", next);
	}

	private JSONObject employee(JSONObject p) throws Refusal {
		String no = need(p, "employee_no");
		for (JSONObject staff : list(data, "staff")) {
			if (no.equals(staff.getString("employee_no"))) {
				return staff;
			}
		}
		throw new Refusal(NO_EMPLOYEE);
	}

	private static String[] group(String dispatch) {
		for (String[] g : GROUPS) {
			String prefix = "staff." + g[0] + ".";
			if (dispatch != null && dispatch.startsWith(prefix)
					&& (" " + g[2] + " ").contains(" " + dispatch.substring(prefix.length()) + " ")) {
				return g;
			}
		}
		return null;
	}

	private static String need(JSONObject p, String key) throws Refusal {
		String value = p.getString(key);
		if (value == null || value.isEmpty()) {
			throw new Refusal(BAD_PARAMS);
		}
		return value;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int number(String s) {
		return s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}

	private static String epoch(LocalDate day, String time) {
		return String.valueOf(day.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> items = new ArrayList<>();
		if (o.getJSONArray(key) != null) {
			for (Object item : o.getJSONArray(key)) {
				items.add((JSONObject) item);
			}
		}
		return items;
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			if (from.containsKey(key)) {
				o.put(key, from.get(key));
			}
		}
		return o;
	}

	private static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}
}
