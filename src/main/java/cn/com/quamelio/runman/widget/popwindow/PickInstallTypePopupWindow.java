/*
 * Bottom popup with start, cancel-install and cancel buttons over a translucent backdrop. The
 * caller's click listener handles start and cancel-install and must dismiss the popup itself if it
 * should close. The cancel button, and a touch released above the menu, close it from here.
 */
package cn.com.quamelio.runman.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.com.quamelio.runman.R;

/**
 * 继续安装选择开始还是取消 pop
 */
public class PickInstallTypePopupWindow extends PopupWindow {

    private View mMenuView;
    private Button mOpenBtn;// 开始
    private Button mCancelInstallBtn;// 取消安装
    private Button mCancelBtn;// 取消

    /**
     * initView runs before the caller's listener is attached, because the button fields stay null
     * until the views are looked up.
     */
    public PickInstallTypePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_install_type, null);
        initView(mMenuView);
        mOpenBtn.setOnClickListener(itemsOnClick);
        mCancelInstallBtn.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 点击菜单以上的区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of the menu container is the cut-off, compared with the touch's y
                // on the root view. For example, with the top at 800 px, lifting at y = 500
                // dismisses and lifting at y = 900 does nothing. Down and move events never
                // dismiss.
                int height = mMenuView.findViewById(R.id.ll_menu)
                                      .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for every event consumes all touches that reach the root,
                // including those no child handled.
                return true;
            }
        });

    }

    private void initView(View view) {
        mOpenBtn = (Button) view.findViewById(R.id.btn_open);
        mCancelInstallBtn = (Button) view.findViewById(R.id.btn_cancel_install);
        mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        // Cancel closes the popup without reaching the caller's listener.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
