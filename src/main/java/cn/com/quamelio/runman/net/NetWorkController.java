/*
 * Sends JSON requests to a single REST endpoint through the application's Volley queue and turns
 * the replies into callbacks. The request's "dispatch" field names the operation and serves as the
 * cache key, the error-table key and the first callback argument. A reply whose "code" is 0 has
 * its "data" string parsed into an entity or a list of the requested class. Any other code goes to
 * error with a looked-up message. When isCache is set, each reply is stored under its dispatch,
 * and with no network the stored reply is replayed through the same parsing.
 */
package cn.com.quamelio.runman.net;

import android.content.Context;
import android.text.TextUtils;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.ErrorDispatch;
import cn.com.quamelio.runman.constant.ErrorMessage;
import cn.com.quamelio.runman.utils.ACache;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.utils.NetWorkUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetWorkController {
	private NetWorkCallBack mCallBack;
	private Context mContext;
	private boolean isCache = false;
	// 设置超时时间10分钟
	private final int REQUEST_TIME_OUT = 60 * 10 * 1000;
	// set retries
	private final int DEFAULT_RETRIES = 1;
	private ACache mCache;

	public NetWorkController(Context context, NetWorkCallBack callBack, boolean isCache) {
		mContext = context;
		mCallBack = callBack;
		this.isCache = isCache;
		mCache = ACache.get(mContext);
	}

	/**
	 * get方式请求服务器
	 */
	private <T> void get(final RequestJsonObject requestJsonObject, final Class<T> cls) {
		// Follows the same flow as post, except that a null cls gives no callback, HTTP failures
		// are only recorded and never reported, and the offline branch does nothing when caching
		// is off.
		Logger.d(cls.getName() + "请求Json结构" + requestJsonObject.toString());
		final String dispatch;
		try {
			// getString throws JSONException when "dispatch" is absent. The outer catch then
			// prints it, and nothing is sent or called back. An empty dispatch is also skipped
			// without any callback.
			dispatch = requestJsonObject.getString(RequestJsonObject.DISPATCH);
			if (!TextUtils.isEmpty(dispatch)) {
				Logger.d("接口名:" + dispatch);
				JsonRequest<JSONObject> getRequest = new JsonObjectRequest(Method.GET, "http://service.example/rest", requestJsonObject,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (isCache) {
									// The reply is cached before its code is checked, so error
									// replies are stored too, and replaying one offline reaches
									// error again.
									mCache.put(dispatch, response);
								}
								// optInt yields 0 when "code" is missing or not numeric, so such a
								// reply takes the success path.
								int code = response.optInt("code") ;
								try {
									if (code == 0){
										// 数据访问成功后
										if (cls != null) {
											// "data" holds JSON text inside a string. nextValue
											// returns a JSONObject for an object and a JSONArray
											// for an array. Any other value, such as a number or a
											// plain string, matches neither branch, and no
											// callback fires. A missing "data" throws a
											// JSONException, which is caught below with no
											// callback.
											Object obj = new JSONTokener(response.getString("data")).nextValue();
											if (obj instanceof JSONObject) {
												JSONObject jsonObj = (JSONObject) obj;
												// 返回实体
												T data = JSON.parseObject(jsonObj.toString(), cls);
												mCallBack.successEntity(dispatch, data);
											} else if (obj instanceof JSONArray) {
												JSONArray jsArray = (JSONArray) obj;
												// 返回实体链表
												List<T> data = JSON.parseArray(jsArray.toString(), cls);
												mCallBack.successList(dispatch, data);
											}
										}
									} else {
										// 接口返回异常 统一处理
										mCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Only failures that carry an HTTP response are recorded, keyed by
								// status and dispatch. Timeouts and dropped connections leave no
								// row, and the callback is not told in either case.
								if (error.networkResponse != null) {
									int errorCode = error.networkResponse.statusCode;
									// 插入数据库
									ErrorDispatch errorDispatch = new ErrorDispatch(errorCode, dispatch);
									DBHelper.getInstance(mContext).addToErrorDispatchTable(errorDispatch);
								}
							}
						});
				// With a backoff multiplier of 1, Volley's DefaultRetryPolicy doubles the timeout
				// for the retry: the first attempt waits 600,000 ms and the single retry waits
				// 1,200,000 ms.
				getRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT, DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				/** 添加到加载队列 开始访问网络 */
				if (NetWorkUtils.isNetworkConnected(mContext)) {
					// 有网络通讯
					DrApplication.getInstance().getQueue().add(getRequest);
				} else {
					// 无网络通讯 读取缓存
					if (isCache) {
						// Replays the stored reply through the same code and data handling as a
						// live response.
						JSONObject obj = mCache.getAsJSONObject(dispatch);
						int code = obj.optInt("code");
						try {
							if (code == 0){
								// 数据访问成功后
								if (cls != null) {
									Object o = new JSONTokener(obj.getString("data")).nextValue();
									if (o instanceof JSONObject) {
										JSONObject jsonObj = (JSONObject) o;
										// 返回实体
										T data = JSON.parseObject(jsonObj.toString(), cls);
										mCallBack.successEntity(dispatch, data);
									} else if (o instanceof JSONArray) {
										JSONArray jsArray = (JSONArray) o;
										// 返回实体链表
										List<T> data = JSON.parseArray(jsArray.toString(), cls);
										mCallBack.successList(dispatch, data);
									}
								}
							} else {
								// 接口返回异常 统一处理
								mCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 数据提交post方式
	 */
	public <T> void post(final RequestJsonObject requestJsonObject, final Class<T> cls) {
		String dispatch;
		try {
			dispatch = requestJsonObject.getString(RequestJsonObject.DISPATCH);
			if (!TextUtils.isEmpty(dispatch)) {
				Logger.d(dispatch + "请求Json结构" + requestJsonObject.toString());
				JsonRequest<JSONObject> postRequest = new JsonObjectRequest(
						Method.POST,
						"http://service.example/rest",
						requestJsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (isCache) {
                                    mCache.put(dispatch, response);
                                }
                                int code = response.optInt("code");
                                try {
                                    // On code 0 with a null cls, successEntity receives null to
                                    // signal success without a body. Otherwise the data string is
                                    // parsed as in get.
                                    if (code == 0){
                                        Logger.d(dispatch + " request success----->" + response.toString());
                                        // 数据访问成功后
                                        if(cls!=null) {
                                            Object obj = new JSONTokener(response.getString("data")).nextValue();
                                            if (obj instanceof JSONObject) {
                                                JSONObject jsonObj = (JSONObject) obj;
                                                // 返回实体
                                                T data = JSON.parseObject(jsonObj.toString(), cls);
                                                mCallBack.successEntity(dispatch, data);
                                            } else if (obj instanceof JSONArray) {
                                                JSONArray jsArray = (JSONArray) obj;
                                                // 返回实体链表
                                                List<T> data = JSON.parseArray(jsArray.toString(), cls);
                                                mCallBack.successList(dispatch, data);
                                            }
                                        }else{
                                            // 只表示成功状态
                                            mCallBack.successEntity(dispatch, null);
                                        }
                                    } else {
                                        // 接口返回异常 统一处理
                                        mCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
                                // A failure with no response (a timeout, a dropped connection) has status 0.
                                int errorCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                                // 插入数据库
                                ErrorDispatch errorDispatch = new ErrorDispatch(errorCode, dispatch);
                                // The failure is written to the error table before the callback
                                // runs, so the row exists even if the callback throws.
                                DBHelper.getInstance(mContext).addToErrorDispatchTable(errorDispatch);
                                // callBack
                                mCallBack.errorListener(errorCode, dispatch);
							}
						});
				
				postRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT, DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			
				/** 添加到加载队列 开始访问网络 */
				if (NetWorkUtils.isNetworkConnected(mContext)) {
					// 有网络通讯
					DrApplication.getInstance().getQueue().add(postRequest);
				} else {
					// 无网络通讯 读取缓存; with nothing cached errorListener hears status 0
					JSONObject obj = isCache ? mCache.getAsJSONObject(dispatch) : null;
					// When offline with a cached reply, the cached code decides between success
					// and error. Unlike the online path, a null cls here produces no callback at
					// all.
					if (obj != null) {
						int code = obj.optInt("code");
                        try {
                            if (code == 0){
                    			// 数据访问成功后
                    			if(cls!=null){
                    				Object o = new JSONTokener(obj.getString("data")).nextValue();
                    				if (o instanceof JSONObject) {
                    					JSONObject jsonObj = (JSONObject) o;
                    					// 返回实体
                    					T data = JSON.parseObject(jsonObj.toString(), cls);
                    					mCallBack.successEntity(dispatch, data);
                    				} else if (o instanceof JSONArray) {
                    					JSONArray jsArray = (JSONArray) o;
                    					// 返回实体链表
                    					List<T> data = JSON.parseArray(jsArray.toString(), cls);
                    					mCallBack.successList(dispatch, data);
                    				}
                    			}
                            } else {
                                // 接口返回异常 统一处理
                                mCallBack.error(code, ErrorMessage.errorMessage(code, mContext));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
					} else {
						mCallBack.errorListener(0, dispatch);
					}
				}
			}
		} catch (JSONException e1) {
			// A request without "dispatch" ends here: nothing is queued and no callback runs.
			e1.printStackTrace();
		}
	}



	/**
	 * error carries the reply's own code with ErrorMessage's text, and errorListener carries an
	 * HTTP status or 0. successEntity and successList receive the parsed data along with the
	 * dispatch it answers.
	 */
	public interface NetWorkCallBack {
        /**
         * 失败回调监听
         */
        void error(int code, String message);

        /**
         * 服务器异常回调
         * @param errorCode HTTP状态码
         */
        void errorListener(int errorCode,String dispatch);

        /**
         * 成功回调监听
         */
        <T>void successEntity(String dispatch, T data);
        <T>void successList(String dispatch, List<T> data);
	}
}
