/*
 * Turns a numeric server error code into a localized message string.
 */
package cn.com.quamelio.runman.constant;

import android.content.Context;

import cn.com.quamelio.runman.R;

/**
 * 服务器返回的错误码对应的提示信息
 */
public class ErrorMessage {

	/**
	 * Codes 9001 to 9007 each pick their own string resource. Every other code, including 0 or
	 * negatives, falls back to the unknown-error text. The Context is needed only to resolve these
	 * resources.
	 */
	public static String errorMessage(int code, Context context) {
		switch (code) {
			case 9001:
				return context.getString(R.string.error_code_params);
			case 9002:
				return context.getString(R.string.error_code_no_user);
			case 9003:
				return context.getString(R.string.error_code_password);
			case 9004:
				return context.getString(R.string.error_code_verify_code);
			case 9005:
				return context.getString(R.string.error_code_order_state);
			case 9006:
				return context.getString(R.string.error_code_token_invalid);
			case 9007:
				return context.getString(R.string.error_code_no_order);
			default:
				return context.getString(R.string.error_code_unknown);
		}
	}
}
