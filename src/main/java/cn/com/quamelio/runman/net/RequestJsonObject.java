/*
 * Builds the request envelope that NetWorkController sends. Every constructor writes dispatch,
 * version "1", a timestamp, params and an empty extras object, and the constructors differ only in
 * the shape of params. Values become org.json objects by being serialised with fastjson and the
 * text parsed back. Any exception is caught and printed, leaving only the keys written before it.
 */
package cn.com.quamelio.runman.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.utils.sp.UserPreferences;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint warning for the toLowerCase call made without a Locale in the third
 * constructor.
 */
@SuppressLint("DefaultLocale")
public class RequestJsonObject extends JSONObject {
	/** 参数名称key */
	public static final String DISPATCH = "dispatch";
	private static final String VERSION = "version";
	private static final String TIMESTAMP = "timestamp";
	public static final String PARAMS = "params";
	public static final String EXTRAS = "extras";
	/** 版本号 */
	private final String VERSION_VALUE = "1";
	private UserPreferences mUserPreferences;

	public <T> RequestJsonObject(String dispatch, T t) {
		try {
			put(DISPATCH, dispatch);
			put(VERSION, VERSION_VALUE);
			put(TIMESTAMP, TimeUtil.getPhpTimestamp());
			// If t serialises to something other than a JSON object, such as null or a plain
			// string, this line throws, and params and extras are never written.
			JSONObject json = new JSONObject(JSON.toJSONString(t));
			put(PARAMS, json);
			JSONObject json_extras = new JSONObject();
			put(EXTRAS, json_extras);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * params becomes an array of the elements in list order. A null or empty list gives an empty
	 * array.
	 */
	public <T> RequestJsonObject(String dispatch, List<T> lt) {
		try {
			put(DISPATCH, dispatch);
			put(VERSION, VERSION_VALUE);
			put(TIMESTAMP, TimeUtil.getPhpTimestamp());
			JSONArray jsonArray = new JSONArray();
			if (lt != null && lt.size() > 0) {
				int size = lt.size();
				for (int i = 0; i < size; i++) {
					JSONObject json = new JSONObject(JSON.toJSONString(lt.get(i)));
					jsonArray.put(i, json);
				}
			}
			put(PARAMS, jsonArray);
			JSONObject json_extras = new JSONObject();
			put(EXTRAS, json_extras);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T> RequestJsonObject(String dispatch, List<T> params, Context context) {
		mUserPreferences = new UserPreferences(context);
		try {
			put(DISPATCH, dispatch);
			put(VERSION, VERSION_VALUE);
			put(TIMESTAMP, TimeUtil.getPhpTimestamp());
			JSONObject json_params = new JSONObject();
			String token = mUserPreferences.getToken();
			if(!TextUtils.isEmpty(token)){
				json_params.put("token", token);
			}
			JSONArray jsonArray = new JSONArray();
			if (params != null && params.size() > 0) {
				int size = params.size();
				for (int i = 0; i < size; i++) {
					JSONObject json = new JSONObject(JSON.toJSONString(params.get(i)));
					jsonArray.put(i, json);
				}
				// The array is keyed by the first element's class name in lower case, so elements
				// of class TrackPoint land under "trackpoint". With no elements, params holds only
				// the token, or nothing at all.
				json_params.put(params.get(0).getClass().getSimpleName().toLowerCase(), jsonArray);
			}
			put(PARAMS, json_params);
			JSONObject json_extras = new JSONObject();
			put(EXTRAS, json_extras);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public <T> RequestJsonObject(String dispatch,  List<T> location, String token,  int state, BDLocation bdLocation) {
		try {
			put(DISPATCH, dispatch);
			put(VERSION, VERSION_VALUE);
			// The timestamp comes from the fix's own time string rather than the current time. A
			// null bdLocation throws here, leaving only dispatch and version.
			put(TIMESTAMP, TimeUtil.getTimestampByTime(bdLocation.getTime(), "yyyy-MM-dd HH:mm:ss"));
			JSONObject json_params = new JSONObject();
			json_params.put("token", token);
			json_params.put("state", state);
			JSONArray jsonArray = new JSONArray();
			if (location != null && location.size() > 0) {
				int size = location.size();
				for (int i = 0; i < size; i++) {
					JSONObject json = new JSONObject(JSON.toJSONString(location.get(i)));
					jsonArray.put(i, json);
				}
			}
			json_params.put("location", jsonArray);
			put(PARAMS, json_params);
			JSONObject json_extras = new JSONObject();
			put(EXTRAS, json_extras);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
