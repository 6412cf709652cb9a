/*
 * Maps work type codes to a one-character label and a name through two parallel arrays, and maps
 * order state codes to drawable icons.
 */
package cn.com.quamelio.runman.constant;

import cn.com.quamelio.runman.R;

/**
 * 工作类型的字母、名称和工单状态图标
 * 工作类型：1 宣传, 2 会议, 3 计划维护, 4 新装, 5 维修, 6 续费, 7 机房改造, 8 红线抢修
 * 工单状态：0 未开始, 1 进行中, 2 已预约, 8 已过期, 9 已完成
 */
public class LetterMsg {

	private static final String[] LETTERS = {"宣", "会", "维", "装", "修", "续", "改", "抢"};

	private static final String[] WORK_NAMES = {"宣传", "会议", "计划维护", "新装", "维修", "续费", "机房改造", "红线抢修"};

	/**
	 * 工作类型对应的字母
	 */
	public static String getLetter(int type) {
		// Valid types run from 1 to the array length (8). The code is shifted to a 0-based index,
		// so type 3 reads LETTERS[2]. Anything outside the range gives an empty string rather than
		// an exception.
		return type >= 1 && type <= LETTERS.length ? LETTERS[type - 1] : "";
	}

	/**
	 * 工作类型对应的名称
	 */
	public static String getWorkName(int type) {
		return type >= 1 && type <= WORK_NAMES.length ? WORK_NAMES[type - 1] : "";
	}

	/**
	 * 工单类型名称
	 */
	public static String getOrderType(int type) {
		// Gives the same result as getWorkName for every input.
		return getWorkName(type);
	}

	/**
	 * 工单状态对应的图标，未开始(0)等无图标的状态返回0
	 */
	public static int getOrderStateImgRes(int state) {
		switch (state) {
			case 1:
				return R.drawable.icon_order_state_working;
			case 2:
				return R.drawable.icon_order_state_booked;
			case 8:
				return R.drawable.icon_order_state_overdue;
			case 9:
				return R.drawable.icon_order_state_finished;
			default:
				// Callers must treat 0 as no icon, since 0 is never a valid Android resource id.
				return 0;
		}
	}
}
