/*
 * Subclasses the library's SweetAlertDialog only to pass the context and alert type through, and
 * declares a one-method callback that receives the clicked view.
 */
package cn.com.quamelio.runman.widget.sweetalert;

import android.content.Context;
import android.view.View;

/**
 * 应用的SweetAlert对话框（类型5为进度框），按钮回调把被点的按钮交给OnSweetButtonClickListener。
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    public interface OnSweetButtonClickListener {
        void onClick(View v);
    }
}
