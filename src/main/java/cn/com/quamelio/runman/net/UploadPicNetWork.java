/*
 * Sends photo-upload records to a REST endpoint as JSON POSTs and reports each outcome through one
 * caller-supplied callback. Six public methods run the same steps and differ only in the record
 * type they carry and which success method of PhotoUploadCallBack they call. Each method reads the
 * dispatch code from the request, builds a Volley request, and queues it only when a connection is
 * reported. On a reply it optionally caches the raw JSON under that code, checks the business
 * "code", and turns "data" into the caller's class. HTTP failures are saved to the error-dispatch
 * table before errorListener is told.
 */
package cn.com.quamelio.runman.net;

import android.content.Context;
import android.text.TextUtils;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.ErrorDispatch;
import cn.com.quamelio.runman.InstallPicture;
import cn.com.quamelio.runman.MaintainPicture;
import cn.com.quamelio.runman.ReformRoom;
import cn.com.quamelio.runman.RenewPicture;
import cn.com.quamelio.runman.RushRepair;
import cn.com.quamelio.runman.WorkPicture;
import cn.com.quamelio.runman.constant.ErrorMessage;
import cn.com.quamelio.runman.utils.ACache;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.NetWorkUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance shares its context, callback, cache and cache flag across all six upload methods,
 * so every reply from this instance goes to the same PhotoUploadCallBack and callers tell uploads
 * apart by the dispatch string.
 */
public class UploadPicNetWork {

	// 上下文环境
	private Context mContext; 
	// 成功回调接口
	private PhotoUploadCallBack mPhotoCallBack;
	// 缓存
	private ACache mCache;
	// 默认缓存
	private boolean isCache = false;

	// 定义请求超时时间
	private final int REQUEST_TIME_OUT = 45000; // 45秒超时

	// 请求最大重连次数
	private final int DEFAULT_RETRIES = 0; // 不重试

	/**
	 * 
	 * @param context  上下文环境
	 * @param callBack 回调接口
	 * @param isCache  是否缓存
	 */
	public UploadPicNetWork(Context context, PhotoUploadCallBack callBack,  boolean isCache){
		this.mContext = context;
		this.mPhotoCallBack = callBack;
		this.isCache = isCache;
		// The cache is fetched even when isCache is false; it is written only in onResponse, and
		// only when isCache was true at construction.
		mCache = ACache.get(mContext);
	}
	
	/**
	 * Returns at once, and the outcome arrives later through mPhotoCallBack. workPicture is not
	 * added to the request body; it is held by the listener and handed back to picUploadSuccess so
	 * the caller can match the reply to its record.
	 */
	public <T> void postPhotoUploadSuccess(RequestJsonObject requestJsonObject, final Class<T> cls, final WorkPicture workPicture){
		// The try wraps only the read of the dispatch code. If getString throws, as org.json does
		// for a missing key, the trace is printed, nothing is sent and no callback runs.
		try {
			// 获取调度编码 区分不同的请求
			final String dispatch = requestJsonObject.getString(RequestJsonObject.DISPATCH);
			// An empty dispatch code also sends nothing and fires no callback, because the code is
			// both the cache key and the value reported to the callback.
			if (!TextUtils.isEmpty(dispatch)) {
				Logger.d(dispatch + "请求Json结构" + requestJsonObject.toString());
				// The whole requestJsonObject becomes the POST body, and dispatch is captured as
				// final so both listeners can use it after this method has returned.
				JsonRequest<JSONObject> postRequest = new JsonObjectRequest(
						Request.Method.POST, "https://api.example/rest", requestJsonObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								// The raw reply is cached before its code is checked, so replies
								// with a non-zero code are stored as well; a later reply for the
								// same dispatch goes under the same key.
								if (isCache) {
									mCache.put(dispatch, response);
								}
								// 成功的时候
								int code=response.optInt("code");
								// Only getString("data") below can throw here; it throws when code
								// is 0 but "data" is missing.
								try {
									// optInt returns 0 when "code" is absent or not numeric, so a
									// reply like {"data":{"id":1}} with no code is taken as
									// success.
									if(code==0){
										Logger.d(dispatch + " request success----->"+ response.toString());
										// With a null cls a successful reply ends here, and no
										// callback of any kind is made.
										if(cls!=null){
											
											//数据请求成功之后 此处一定要判断是 JsonArray类型还是JsonObject类型
											
											Object json = new JSONTokener( response.getString("data")).nextValue();
										    // getString gives the text of "data" whether the
										    // server sent a nested object or a string holding
										    // JSON, and JSONTokener re-parses that text. Only a
										    // JSONObject result reaches picUploadSuccess, and a
										    // number or plain string matches neither branch.
										    if (json instanceof JSONObject){
										
											  JSONObject obj = (JSONObject) json;
											
										      // fastjson maps the object's keys onto cls fields by
										      // name, and the result is passed on as the generic
										      // T.
										      T t = JSON.parseObject(obj.toString(), cls);
									          
										      mPhotoCallBack.picUploadSuccess(dispatch, t, workPicture);
										      
										    }else if (json instanceof JSONArray){
										    	 JSONArray jsonArray = (JSONArray) json;
											
											     JSON.parseArray(jsonArray.toString(), cls);
										    }
										}
									}else{
										// A non-zero business code goes to error together with the
										// text ErrorMessage finds for it. This path writes no
										// error-dispatch row, unlike an HTTP failure.
										mPhotoCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
									}
									
								} catch (JSONException e) {
									// Reached when a code-0 reply has no "data". The trace is
									// printed and the caller is not told.
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								// The HTTP status, not the business code, is stored with the
								// dispatch in the error table and passed to errorListener; a
								// failure with no response (a timeout, a dropped connection) as 0.
								int code = null != error.networkResponse ? error.networkResponse.statusCode : 0;
								ErrorDispatch errorDispatch = new ErrorDispatch(code, dispatch);
								// The row is written before errorListener runs, so the failure
								// stays recorded whatever the callback then does.
								DBHelper.getInstance(mContext).addToErrorDispatchTable(errorDispatch);
								mPhotoCallBack.errorListener(code,dispatch);
							}
						});
				// Each request gets a 45 s timeout and zero retries, so Volley never resends it: a
				// timeout goes straight to onErrorResponse, and the backoff multiplier has no
				// effect.
				postRequest.setRetryPolicy(new DefaultRetryPolicy(
						REQUEST_TIME_OUT, DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				/** 添加至即时队列 */
				if(NetWorkUtils.isNetworkConnected(mContext)){
				  // The request is queued only when NetWorkUtils reports a connection. Otherwise
				  // nothing is sent and errorListener hears status 0.
				  DrApplication.getInstance().getQueue().add(postRequest);
				}else{
				  // This offline path writes no ErrorDispatch row, so the error table holds only
				  // failures of requests that were sent.
				  mPhotoCallBack.errorListener(0,dispatch);
				}
			}

		} catch (JSONException e) {
			// Failing to read the dispatch code is only printed, and the caller gets no callback.
			e.printStackTrace();
		}
	}
	
	/**
	 * Same flow as postPhotoUploadSuccess, except that installPicture is handed back through
	 * installPicUploadSuccess. error and errorListener are the same shared methods.
	 */
	public <T> void postInstallPhotoUploadSuccess(RequestJsonObject requestJsonObject, final Class<T> cls, final InstallPicture installPicture){
		try {
			// 获取调度编码 区分不同的请求
			final String dispatch = requestJsonObject.getString(RequestJsonObject.DISPATCH);
			if (!TextUtils.isEmpty(dispatch)) {
				Logger.d(dispatch + "请求Json结构" + requestJsonObject.toString());
				JsonRequest<JSONObject> postRequest = new JsonObjectRequest(
						Request.Method.POST, "https://api.example/rest", requestJsonObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (isCache) {
									mCache.put(dispatch, response);
								}
								// 成功的时候
								int code=response.optInt("code");
								try {
									if(code==0){
										Logger.d(dispatch + " request success----->"+ response.toString());
										if(cls!=null){
											
											//数据请求成功之后 此处一定要判断是 JsonArray类型还是JsonObject类型
											
											Object json = new JSONTokener( response.getString("data")).nextValue();
										    if (json instanceof JSONObject){
										
											  JSONObject obj = (JSONObject) json;
											
										      T t = JSON.parseObject(obj.toString(), cls);
									          
										      // Reached only for code 0, a non-null cls and "data"
										      // that parses as a JSON object.
										      mPhotoCallBack.installPicUploadSuccess(dispatch, t, installPicture);
										      
										    }else if (json instanceof JSONArray){
										    	 JSONArray jsonArray = (JSONArray) json;
											
											     JSON.parseArray(jsonArray.toString(), cls);
										    }
										}
									}else{
										mPhotoCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								// HTTP status as in postPhotoUploadSuccess, with 0 when Volley got
								// no response at all.
								int code = null != error.networkResponse ? error.networkResponse.statusCode : 0;
								ErrorDispatch errorDispatch = new ErrorDispatch(code, dispatch);
								DBHelper.getInstance(mContext).addToErrorDispatchTable(errorDispatch);
								mPhotoCallBack.errorListener(code,dispatch);
							}
						});
				postRequest.setRetryPolicy(new DefaultRetryPolicy(
						REQUEST_TIME_OUT, DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				/** 添加至即时队列 */
				if(NetWorkUtils.isNetworkConnected(mContext)){
				  DrApplication.getInstance().getQueue().add(postRequest);
				}else{
				  // As in the other methods, being offline reports status 0 with no table row.
				  mPhotoCallBack.errorListener(0,dispatch);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as postPhotoUploadSuccess; maintainPicture is returned only through
	 * maintainPicUploadSuccess.
	 */
	public <T> void postMaintainPhotoUploadSuccess(RequestJsonObject requestJsonObject, final Class<T> cls, final MaintainPicture maintainPicture){
		try {
			// 获取调度编码 区分不同的请求
			final String dispatch = requestJsonObject.getString(RequestJsonObject.DISPATCH);
			if (!TextUtils.isEmpty(dispatch)) {
				Logger.d(dispatch + "请求Json结构" + requestJsonObject.toString());
				JsonRequest<JSONObject> postRequest = new JsonObjectRequest(
						Request.Method.POST, "https://api.example/rest", requestJsonObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (isCache) {
									mCache.put(dispatch, response);
								}
								// 成功的时候
								int code=response.optInt("code");
								try {
									if(code==0){
										Logger.d(dispatch + " request success----->"+ response.toString());
										if(cls!=null){
											
											//数据请求成功之后 此处一定要判断是 JsonArray类型还是JsonObject类型
											
											Object json = new JSONTokener( response.getString("data")).nextValue();
										    if (json instanceof JSONObject){
										
											  JSONObject obj = (JSONObject) json;
											
										      T t = JSON.parseObject(obj.toString(), cls);
									          
										      // The maintenance record passes through untouched,
										      // and only the parsed T comes from the server.
										      mPhotoCallBack.maintainPicUploadSuccess(dispatch, t, maintainPicture);
										      
										    }else if (json instanceof JSONArray){
										    	 JSONArray jsonArray = (JSONArray) json;
											
											     JSON.parseArray(jsonArray.toString(), cls);
										    }
										}
									}else{
										mPhotoCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								// A status of 0 here means there was no response, the same value
								// the offline branch below sends.
								int code = null != error.networkResponse ? error.networkResponse.statusCode : 0;
								ErrorDispatch errorDispatch = new ErrorDispatch(code, dispatch);
								DBHelper.getInstance(mContext).addToErrorDispatchTable(errorDispatch);
								mPhotoCallBack.errorListener(code,dispatch);
							}
						});
				postRequest.setRetryPolicy(new DefaultRetryPolicy(
						REQUEST_TIME_OUT, DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				/** 添加至即时队列 */
				if(NetWorkUtils.isNetworkConnected(mContext)){
				  DrApplication.getInstance().getQueue().add(postRequest);
				}else{
				  mPhotoCallBack.errorListener(0,dispatch);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as postPhotoUploadSuccess; renewPicture is returned only through
	 * renewPicUploadSuccess.
	 */
	public <T> void postRenewPhotoUploadSuccess(RequestJsonObject requestJsonObject, final Class<T> cls, final RenewPicture renewPicture){
		try {
			// 获取调度编码 区分不同的请求
			final String dispatch = requestJsonObject.getString(RequestJsonObject.DISPATCH);
			if (!TextUtils.isEmpty(dispatch)) {
				Logger.d(dispatch + "请求Json结构" + requestJsonObject.toString());
				JsonRequest<JSONObject> postRequest = new JsonObjectRequest(
						Request.Method.POST, "https://api.example/rest", requestJsonObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (isCache) {
									mCache.put(dispatch, response);
								}
								// 成功的时候
								int code=response.optInt("code");
								try {
									if(code==0){
										Logger.d(dispatch + " request success----->"+ response.toString());
										if(cls!=null){
											
											//数据请求成功之后 此处一定要判断是 JsonArray类型还是JsonObject类型
											
											Object json = new JSONTokener( response.getString("data")).nextValue();
										    if (json instanceof JSONObject){
										
											  JSONObject obj = (JSONObject) json;
											
										      T t = JSON.parseObject(obj.toString(), cls);
									          
										      // Called only for a code-0 reply whose "data" is a
										      // JSON object and when cls was non-null.
										      mPhotoCallBack.renewPicUploadSuccess(dispatch, t, renewPicture);
										      
										    }else if (json instanceof JSONArray){
										    	 JSONArray jsonArray = (JSONArray) json;
											
											     JSON.parseArray(jsonArray.toString(), cls);
										    }
										}
									}else{
										mPhotoCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								int code = null != error.networkResponse ? error.networkResponse.statusCode : 0;
								ErrorDispatch errorDispatch = new ErrorDispatch(code, dispatch);
								DBHelper.getInstance(mContext).addToErrorDispatchTable(errorDispatch);
								mPhotoCallBack.errorListener(code,dispatch);
							}
						});
				postRequest.setRetryPolicy(new DefaultRetryPolicy(
						REQUEST_TIME_OUT, DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				/** 添加至即时队列 */
				if(NetWorkUtils.isNetworkConnected(mContext)){
				  DrApplication.getInstance().getQueue().add(postRequest);
				}else{
				  mPhotoCallBack.errorListener(0,dispatch);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as postPhotoUploadSuccess; rushRepair is returned only through
	 * rushRepairPicUploadSuccess.
	 */
	public <T> void postRushRepairPhotoUploadSuccess(RequestJsonObject requestJsonObject, final Class<T> cls, final RushRepair rushRepair){
		try {
			// 获取调度编码 区分不同的请求
			final String dispatch = requestJsonObject.getString(RequestJsonObject.DISPATCH);
			if (!TextUtils.isEmpty(dispatch)) {
				Logger.d(dispatch + "请求Json结构" + requestJsonObject.toString());
				JsonRequest<JSONObject> postRequest = new JsonObjectRequest(
						Request.Method.POST, "https://api.example/rest", requestJsonObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (isCache) {
									mCache.put(dispatch, response);
								}
								// 成功的时候
								int code=response.optInt("code");
								try {
									if(code==0){
										Logger.d(dispatch + " request success----->"+ response.toString());
										if(cls!=null){
											
											//数据请求成功之后 此处一定要判断是 JsonArray类型还是JsonObject类型
											
											Object json = new JSONTokener( response.getString("data")).nextValue();
										    if (json instanceof JSONObject){
										
											  JSONObject obj = (JSONObject) json;
											
										      T t = JSON.parseObject(obj.toString(), cls);
									          
										      mPhotoCallBack.rushRepairPicUploadSuccess(dispatch, t, rushRepair);
										      
										    }else if (json instanceof JSONArray){
										    	 JSONArray jsonArray = (JSONArray) json;
											
											     JSON.parseArray(jsonArray.toString(), cls);
										    }
										}
									}else{
										mPhotoCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								// A 4xx or 5xx status is kept as it is, for example 500 is stored
								// and reported as 500.
								int code = null != error.networkResponse ? error.networkResponse.statusCode : 0;
								ErrorDispatch errorDispatch = new ErrorDispatch(code, dispatch);
								DBHelper.getInstance(mContext).addToErrorDispatchTable(errorDispatch);
								mPhotoCallBack.errorListener(code,dispatch);
							}
						});
				postRequest.setRetryPolicy(new DefaultRetryPolicy(
						REQUEST_TIME_OUT, DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				/** 添加至即时队列 */
				if(NetWorkUtils.isNetworkConnected(mContext)){
				  DrApplication.getInstance().getQueue().add(postRequest);
				}else{
				  mPhotoCallBack.errorListener(0,dispatch);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as postPhotoUploadSuccess; reformRoom is returned only through
	 * reformRoomPicUploadSuccess.
	 */
	public <T> void postReformRoomPhotoUploadSuccess(RequestJsonObject requestJsonObject, final Class<T> cls, final ReformRoom reformRoom){
		try {
			// 获取调度编码 区分不同的请求
			final String dispatch = requestJsonObject.getString(RequestJsonObject.DISPATCH);
			if (!TextUtils.isEmpty(dispatch)) {
				Logger.d(dispatch + "请求Json结构" + requestJsonObject.toString());
				JsonRequest<JSONObject> postRequest = new JsonObjectRequest(
						Request.Method.POST, "https://api.example/rest", requestJsonObject,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (isCache) {
									mCache.put(dispatch, response);
								}
								// 成功的时候
								int code=response.optInt("code");
								try {
									if(code==0){
										Logger.d(dispatch + " request success----->"+ response.toString());
										if(cls!=null){
											
											//数据请求成功之后 此处一定要判断是 JsonArray类型还是JsonObject类型
											
											Object json = new JSONTokener( response.getString("data")).nextValue();
										    if (json instanceof JSONObject){
										
											  JSONObject obj = (JSONObject) json;
											
										      T t = JSON.parseObject(obj.toString(), cls);
									          
										      // The reformRoom record is the one the caller passed
										      // in, returned unchanged with the parsed result.
										      mPhotoCallBack.reformRoomPicUploadSuccess(dispatch, t, reformRoom);
										      
										    }else if (json instanceof JSONArray){
										    	 JSONArray jsonArray = (JSONArray) json;
											
											     JSON.parseArray(jsonArray.toString(), cls);
										    }
										}
									}else{
										mPhotoCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {

								int code = null != error.networkResponse ? error.networkResponse.statusCode : 0;
								ErrorDispatch errorDispatch = new ErrorDispatch(code, dispatch);
								DBHelper.getInstance(mContext).addToErrorDispatchTable(errorDispatch);
								mPhotoCallBack.errorListener(code,dispatch);
							}
						});
				postRequest.setRetryPolicy(new DefaultRetryPolicy(
						REQUEST_TIME_OUT, DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				/** 添加至即时队列 */
				if(NetWorkUtils.isNetworkConnected(mContext)){
				  // The request joins the application-wide Volley queue, so it is not tied to this
				  // object and may finish after the caller's screen is gone.
				  DrApplication.getInstance().getQueue().add(postRequest);
				}else{
				  mPhotoCallBack.errorListener(0,dispatch);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Callers implement all eight methods. A single post call ends in one of three ways: its own
	 * success method, error, errorListener, or no callback at all in the cases noted above.
	 */
	public interface PhotoUploadCallBack{
		/**
		 * Receives the non-zero business code from the reply body, never an HTTP status.
		 */
		public void error(int code, String msg);
		
		/**
		 * T is a type parameter of the method, not of the interface, so an implementation receives
		 * whatever the caller's cls produced and has to cast it itself.
		 */
		public <T> void picUploadSuccess(String dispatch,T t,WorkPicture workPicture);
		public <T> void installPicUploadSuccess(String dispatch,T t,InstallPicture installPicture);
		/**
		 * Receives an HTTP status, or 0 for no response or no connection, together with the
		 * dispatch of the request that failed.
		 */
		public void errorListener(int code,String dispatch);
		public <T> void maintainPicUploadSuccess(String dispatch,T t,MaintainPicture maintainPicture);
		public <T> void renewPicUploadSuccess(String dispatch,T t,RenewPicture renewPicture);
		public <T> void reformRoomPicUploadSuccess(String dispatch,T t,ReformRoom reformRoom);
		public <T> void rushRepairPicUploadSuccess(String dispatch,T t,RushRepair rushRepair);
	}
}
