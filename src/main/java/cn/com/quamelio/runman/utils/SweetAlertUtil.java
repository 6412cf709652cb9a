/*
 * Shows an error or success alert using the bundled SweetAlertDialog widget. Both public methods
 * lead into showAlert, which sets the title and content and wraps the caller's listener around the
 * confirm click.
 */
package cn.com.quamelio.runman.utils;

import android.content.Context;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.widget.sweetalert.SweetAlertDialog;

/**
 * 弹出错误/成功提示框：点击确定后关闭对话框，并把确定按钮交给监听
 */
public class SweetAlertUtil {

    public static void showErrorAlert(Context context, String title, String content,
                                      SweetAlertDialog.OnSweetButtonClickListener listener) {
        showAlert(context, SweetAlertDialog.ERROR_TYPE, title, content, listener);
    }

    public static void showSuccessAlert(Context context, String title, String content,
                                        SweetAlertDialog.OnSweetButtonClickListener listener) {
        showAlert(context, SweetAlertDialog.SUCCESS_TYPE, title, content, listener);
    }

    private static void showAlert(Context context, int type, String title, String content,
                                  final SweetAlertDialog.OnSweetButtonClickListener listener) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, type);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                // Dismisses the dialog first, then passes its confirm button view to the caller's
                // listener. The listener is called without a null check, so callers must supply
                // one.
                sweetAlertDialog.dismiss();
                listener.onClick(sweetAlertDialog.findViewById(R.id.confirm_button));
            }
        });
        dialog.show();
    }
}
