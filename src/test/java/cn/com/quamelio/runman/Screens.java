package cn.com.quamelio.runman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.utils.toast.AppToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowDialog;

/** What a screen shows and where it goes, read the way a user sees it. */
public final class Screens {
	private Screens() {
	}

	/** The text of the last toast the screen showed (BaseActivity.showToast). */
	public static String toast(BaseActivity activity) throws Exception {
		Field field = BaseActivity.class.getDeclaredField("mAppToast");
		field.setAccessible(true);
		CharSequence text = ((AppToast) field.get(activity)).getText();
		return text == null ? null : text.toString();
	}

	/** The alert on screen of the given SweetAlertDialog type, or null. */
	public static SweetAlertDialog alert(int type) {
		if (ShadowDialog.getLatestDialog() instanceof SweetAlertDialog) {
			SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
			return dialog.isShowing() && dialog.getAlerType() == type ? dialog : null;
		}
		return null;
	}

	/** Taps the alert's confirm button. */
	public static void confirm(SweetAlertDialog dialog) {
		dialog.findViewById(R.id.confirm_button).performClick();
	}

	/** The screen the activity started last, or null. */
	public static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
