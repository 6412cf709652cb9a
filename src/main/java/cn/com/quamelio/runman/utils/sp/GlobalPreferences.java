/*
 * Wraps the "global_sp" SharedPreferences file for values kept across logins: the
 * remember-password flag with the account name and password, and the in-progress task's flag, work
 * type and order id. Every setter writes with commit, which blocks until the file is written. Each
 * instance opens the same file, so a value set through one instance is seen by any other.
 */
package cn.com.quamelio.runman.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置，退出登录后保留(记住的账号密码、进行中的任务)
 */
public class GlobalPreferences {

	private static final String SP_NAME = "global_sp";

	private static final String IS_SAVE_PWD = "is_save_pwd";
	private static final String USER_NAME = "user_name";
	private static final String PASS_WORD = "pass_word";
	private static final String IS_HAS_TASK = "is_has_task";
	private static final String CURRENT_WORK_TYPE = "current_work_type";
	private static final String TASK_ORDER_ID = "task_order_id";

	private SharedPreferences mSp;

	public GlobalPreferences(Context context) {
		mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 是否记住密码
	 */
	public boolean getIsSavePwd() {
		return mSp.getBoolean(IS_SAVE_PWD, false);
	}

	public void setIsSavePwd(boolean isSavePwd) {
		mSp.edit().putBoolean(IS_SAVE_PWD, isSavePwd).commit();
	}

	public String getUserName() {
		// An unset name or password reads as an empty string.
		return mSp.getString(USER_NAME, "");
	}

	public void setUserName(String userName) {
		mSp.edit().putString(USER_NAME, userName).commit();
	}

	public String getPassWord() {
		return mSp.getString(PASS_WORD, "");
	}

	public void setPassWord(String passWord) {
		mSp.edit().putString(PASS_WORD, passWord).commit();
	}

	/**
	 * 是否有进行中的任务
	 */
	public boolean getIsHasTask() {
		return mSp.getBoolean(IS_HAS_TASK, false);
	}

	public void setIsHasTask(boolean isHasTask) {
		mSp.edit().putBoolean(IS_HAS_TASK, isHasTask).commit();
	}

	/**
	 * 进行中任务的工作类型
	 */
	public int getCurrentWorkType() {
		return mSp.getInt(CURRENT_WORK_TYPE, 0);
	}

	public void setCurrentWorkType(int workType) {
		mSp.edit().putInt(CURRENT_WORK_TYPE, workType).commit();
	}

	/**
	 * 进行中任务的工单id
	 */
	public String getTaskOrderId() {
		// Unlike the other getters, an unset order id reads as null.
		return mSp.getString(TASK_ORDER_ID, null);
	}

	public void setTaskOrderId(String orderId) {
		mSp.edit().putString(TASK_ORDER_ID, orderId).commit();
	}

	/**
	 * 任务完成后清除任务信息
	 */
	public void clearTaskInfo() {
		// One commit removes all three task keys; afterwards the getters return false, 0 and null.
		mSp.edit().remove(IS_HAS_TASK).remove(CURRENT_WORK_TYPE).remove(TASK_ORDER_ID).commit();
	}
}
