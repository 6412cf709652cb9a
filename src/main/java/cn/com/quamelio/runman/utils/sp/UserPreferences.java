/*
 * Wraps the "user_sp" SharedPreferences file for the logged-in user: token, push client id, state,
 * worker role, the uploaded-cid flag, the current step count and one starting step count per work
 * type. Each setter writes one key and commits synchronously. Every getter falls back to "", 0 or
 * false when its key is unset. clearUserSP wipes the file at logout but carries the client id
 * over.
 */
package cn.com.quamelio.runman.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录用户的配置，退出登录时清空
 */
public class UserPreferences {

	private static final String SP_NAME = "user_sp";

	private static final String TOKEN = "token";
	private static final String CLIENT_ID = "client_id";
	private static final String STATE = "state";
	private static final String WORKER_ROLE = "worker_role";
	private static final String IS_UPLOADED_CID = "is_uploaded_cid";
	private static final String CURRENT_STEP = "current_step";
	/**
	 * One key per work type, each holding an int step count. All default to 0 and are all removed
	 * by clearUserSP.
	 */
	private static final String PROGANDA_START_STEP = "proganda_start_step";
	private static final String INSTALL_START_STEP = "install_start_step";
	private static final String MAINTAIN_START_STEP = "maintain_start_step";
	private static final String REPAIR_START_STEP = "repair_start_step";
	private static final String RENEW_START_STEP = "renew_start_step";
	private static final String REFORM_ROOM_START_STEP = "reform_room_start_step";
	private static final String RUSH_REPAIR_START_STEP = "rush_repair_start_step";

	private SharedPreferences mSp;

	public UserPreferences(Context context) {
		mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 退出登录时清空；个推cid属于本机安装，保留
	 */
	public void clearUserSP() {
		// getClientId is read before the commit. SharedPreferences applies clear() before the
		// editor's puts whatever the call order, so the cid is written back after the wipe. If the
		// cid was unset, "" is written.
		mSp.edit().clear().putString(CLIENT_ID, getClientId()).commit();
	}

	public String getToken() {
		return mSp.getString(TOKEN, "");
	}

	public void setToken(String token) {
		mSp.edit().putString(TOKEN, token).commit();
	}

	/**
	 * 个推cid
	 */
	public String getClientId() {
		return mSp.getString(CLIENT_ID, "");
	}

	public void setClientId(String clientId) {
		mSp.edit().putString(CLIENT_ID, clientId).commit();
	}

	public int getState() {
		return mSp.getInt(STATE, 0);
	}

	public void setState(int state) {
		mSp.edit().putInt(STATE, state).commit();
	}

	public void setWorkerRole(String workerRole) {
		mSp.edit().putString(WORKER_ROLE, workerRole).commit();
	}

	/**
	 * cid是否已上传到服务器
	 */
	public boolean isUploadedCid() {
		return mSp.getBoolean(IS_UPLOADED_CID, false);
	}

	public void setIsUploadedCid(boolean isUploadedCid) {
		// Committed at once, so a crash right after still leaves the flag recorded.
		mSp.edit().putBoolean(IS_UPLOADED_CID, isUploadedCid).commit();
	}

	/**
	 * 记步器当前步数
	 */
	public int getCurrentStep() {
		// Reads 0 until setCurrentStep has stored a value.
		return mSp.getInt(CURRENT_STEP, 0);
	}

	public void setCurrentStep(int step) {
		mSp.edit().putInt(CURRENT_STEP, step).commit();
	}

	/**
	 * 各类工作开始时的步数
	 */
	public int getProgandaStartStep() {
		return mSp.getInt(PROGANDA_START_STEP, 0);
	}

	public void setProgandaStartStep(int step) {
		mSp.edit().putInt(PROGANDA_START_STEP, step).commit();
	}

	public int getInstallStartStep() {
		return mSp.getInt(INSTALL_START_STEP, 0);
	}

	public void setInstallStartStep(int step) {
		mSp.edit().putInt(INSTALL_START_STEP, step).commit();
	}

	public int getMaintainStartStep() {
		return mSp.getInt(MAINTAIN_START_STEP, 0);
	}

	public void setMaintainStartStep(int step) {
		mSp.edit().putInt(MAINTAIN_START_STEP, step).commit();
	}

	public int getRepairStartStep() {
		return mSp.getInt(REPAIR_START_STEP, 0);
	}

	public void setRepairStartStep(int step) {
		mSp.edit().putInt(REPAIR_START_STEP, step).commit();
	}

	public int getRenewStartStep() {
		return mSp.getInt(RENEW_START_STEP, 0);
	}

	public void setRenewStartStep(int step) {
		mSp.edit().putInt(RENEW_START_STEP, step).commit();
	}

	public int getReformRoomStartStep() {
		return mSp.getInt(REFORM_ROOM_START_STEP, 0);
	}

	public void setReformRoomStartStep(int step) {
		mSp.edit().putInt(REFORM_ROOM_START_STEP, step).commit();
	}

	public int getRushRepairStartStep() {
		return mSp.getInt(RUSH_REPAIR_START_STEP, 0);
	}

	public void setRushRepairStartStep(int step) {
		mSp.edit().putInt(RUSH_REPAIR_START_STEP, step).commit();
	}
}
