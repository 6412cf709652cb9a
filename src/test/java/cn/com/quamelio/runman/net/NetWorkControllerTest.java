/*
 * Tests NetWorkController against the running backend. send() posts one RequestJsonObject, waits
 * until a callback is recorded and requires that only one was recorded. Each callback appends its
 * name and arguments to calls, so a test can read which path a response took. The paths are
 * successEntity with the parsed bean, error with the server's code and text, and errorListener
 * with an HTTP status and the dispatch. An HTTP failure is also stored in the error table, and a
 * request that gets no response reports status 0.
 */
package cn.com.quamelio.runman.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import backend.BackendServer;

import cn.com.quamelio.runman.AppTestCase;
import cn.com.quamelio.runman.ErrorDispatch;
import cn.com.quamelio.runman.bean.request.LoginRequestBean;
import cn.com.quamelio.runman.bean.request.WorkListByDateRequestBean;
import cn.com.quamelio.runman.bean.response.LoginResponseBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateParentResponseBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.utils.DBHelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** NetWorkController as the app creates it, posting through Volley to the backend stand-in. */
public class NetWorkControllerTest extends AppTestCase {
	/**
	 * Shared by all four callbacks and never emptied by send(), so it must be empty before each
	 * send(); the offline check clears it before posting again.
	 */
	private final List<Object[]> calls = new ArrayList<Object[]>();
	private final NetWorkController.NetWorkCallBack callBack = new NetWorkController.NetWorkCallBack() {
		// A reply in which the server reports an error, such as code 9003 with its text for a
		// wrong password.
		public void error(int code, String message) {
			calls.add(new Object[] {"error", code, message});
		}

		// Transport failures, with the HTTP status (or 0 when nothing came back) and the dispatch
		// name.
		public void errorListener(int errorCode, String dispatch) {
			calls.add(new Object[] {"errorListener", errorCode, dispatch});
		}

		public <T> void successEntity(String dispatch, T data) {
			calls.add(new Object[] {"successEntity", dispatch, data});
		}

		public <T> void successList(String dispatch, List<T> data) {
			calls.add(new Object[] {"successList", dispatch, data});
		}
	};

	/** Posts one request as the screens do and gives back the one callback it led to. */
	private Object[] send(String dispatch, Object params, Class<?> cls) throws Exception {
		// cls names the bean the response is parsed into; null is passed where no success is
		// expected.
		new NetWorkController(app, callBack, false).post(new RequestJsonObject(dispatch, params), cls);
		waitFor(() -> !calls.isEmpty());
		// This counts only the callbacks recorded so far, right after the first one arrived.
		assertEquals(1, calls.size());
		return calls.get(0);
	}

	private static LoginRequestBean credentials(String employeeNo, String password) {
		LoginRequestBean bean = new LoginRequestBean();
		bean.setEmployee_no(employeeNo);
		bean.setPassword(password);
		return bean;
	}

	@Test
	public void logInHandsBackTheLoginBean() throws Exception {
		Object[] call = send("system.login", credentials("1001", "123456"), LoginResponseBean.class);
		assertEquals("successEntity", call[0]);
		assertEquals("system.login", call[1]);
		LoginResponseBean bean = (LoginResponseBean) call[2];
		assertEquals(7, bean.getManager_role());
		assertEquals(1, bean.getOnce());
		// The token that login hands back is 32 characters long.
		assertEquals(32, bean.getToken().length());
	}

	@Test
	public void wrongPasswordHandsBackTheCodeWithItsText() throws Exception {
		Object[] call = send("system.login", credentials("1001", "654321"), LoginResponseBean.class);
		assertEquals("error", call[0]);
		assertEquals(9003, call[1]);
		assertEquals("密码错误", call[2]);
	}

	/** The day's orders come back as the list of the bean the home page reads, in order of their start. */
	@Test
	public void listDispatchHandsBackTheDaysOrders() throws Exception {
		WorkListByDateRequestBean request = new WorkListByDateRequestBean();
		// login() supplies the token that the list dispatch requires.
		request.setToken(login("1001", "123456"));
		request.setDate(LocalDate.now().plusDays(1).toString());
		Object[] call = send("staff.work.order.list", request, WorkListByDateParentResponseBean.class);
		assertEquals("successEntity", call[0]);
		List<WorkListByDateResponseBean> list = ((WorkListByDateParentResponseBean) call[2]).getList();
		assertEquals(2, list.size());
		assertEquals("103", list.get(0).getId());
		assertEquals(3, list.get(0).getType());
		assertEquals("106", list.get(1).getId());
		assertEquals(6, list.get(1).getType());
	}

	/** An HTTP error (the stand-in's 404 to a dispatch it doesn't have) reaches errorListener and is kept in error_dispatch. */
	@Test
	public void httpErrorReachesErrorListenerAndTheErrorTable() throws Exception {
		// The dispatch does not exist on the backend; an empty request bean is still posted.
		Object[] call = send("staff.no.such.dispatch", new WorkListByDateRequestBean(), null);
		assertEquals("errorListener", call[0]);
		assertEquals(404, call[1]);
		assertEquals("staff.no.such.dispatch", call[2]);
		List<ErrorDispatch> rows = DBHelper.getInstance(app).getErrorDispatchList();
		assertEquals(1, rows.size());
		// getStatuscode is cast to int so that assertEquals compares numbers rather than an
		// Integer with an Integer object.
		assertEquals(404, (int) rows.get(0).getStatuscode());
		assertEquals("staff.no.such.dispatch", rows.get(0).getDispatch());
	}

	/** A request that gets no response, or that a device off the network can't send and has no cached reply for, reaches errorListener as status 0. */
	@Test
	public void noResponseReachesErrorListenerAsStatusZero() throws Exception {
		// With the backend stopped, the request gets no response and is reported as status 0.
		backend.stop();
		Object[] call = send("system.login", credentials("1001", "123456"), LoginResponseBean.class);
		assertEquals("errorListener", call[0]);
		assertEquals(0, call[1]);
		// The backend is restarted on ports 80 and 443 for the offline check. calls is cleared
		// because that check reads calls.get(0) directly instead of going through send().
		backend = BackendServer.start(80, 443);
		calls.clear();
		// A null active network makes the device appear offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new NetWorkController(app, callBack, true).post(new RequestJsonObject("system.login", credentials("1001", "123456")), LoginResponseBean.class);
		// calls is read without waiting, so with no network and true as the third argument the
		// errorListener callback has to arrive before post() returns.
		assertEquals("errorListener", calls.get(0)[0]);
	}
}
