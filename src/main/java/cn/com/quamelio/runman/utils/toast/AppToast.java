/*
 * Thin subclass of SuperToast that only passes the context on and adds nothing.
 */
package cn.com.quamelio.runman.utils.toast;

import android.content.Context;

import com.github.johnpersano.supertoasts.SuperToast;

/**
 * 应用内的提示（SuperToast）
 */
public class AppToast extends SuperToast {

    public AppToast(Context context) {
        super(context);
    }
}
