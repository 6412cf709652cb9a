/*
 * Bottom popup that asks where a photo is taken, with three location buttons and a cancel button
 * over a translucent backdrop. The location buttons share the caller's click listener, which tells
 * them apart by view id and decides whether to dismiss. Cancel, and a touch released above the
 * menu, close the popup from here.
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
 * 拍照位置选择框
 */
public class TakePhotoPopupWindow extends PopupWindow {

    private View mMenuView;
    private Button mCellDoorBtn;// 小区门口
    private Button mNoticeBoardBtn;// 公告栏旁边
    private Button mCorridorBtn;// 走廊墙面
    private Button mCancelBtn;// 取消

    public TakePhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_take_photo, null);
        // Must run before the listener is attached, because the location button fields are null
        // until initView looks them up.
        initView(mMenuView);
        mCellDoorBtn.setOnClickListener(itemsOnClick);
        mNoticeBoardBtn.setOnClickListener(itemsOnClick);
        mCorridorBtn.setOnClickListener(itemsOnClick);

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

                // Only an ACTION_UP whose y is smaller than the menu container's top dismisses.
                // With the top at 600 px, releasing at y = 250 closes the popup and releasing at y
                // = 700 does not.
                int height = mMenuView.findViewById(R.id.ll_menu)
                                      .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, not only those
                // that dismiss.
                return true;
            }
        });

    }

    private void initView(View view) {
        mCellDoorBtn = (Button) view.findViewById(R.id.btn_cell_door);
        mNoticeBoardBtn = (Button) view.findViewById(R.id.btn_notice_board);
        mCorridorBtn = (Button) view.findViewById(R.id.btn_corridor);
        mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        // Cancel closes the popup itself and is never passed to the caller's listener.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
