/*
 * Base FragmentActivity that wraps its content view in a SwipeBackLayout. The layout is created in
 * onCreate and attached in onPostCreate, after a subclass has set its content. Every other method
 * forwards to the layout.
 */
package cn.com.quamelio.runman.activity.swipeback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 可右滑关闭的Activity：从屏幕左边缘向右拖动超过阈值即关闭当前界面。
 */
public class SwipeBackActivity extends FragmentActivity implements SwipeBackActivityBase {

    /**
     * Null until onCreate runs, so any call to the forwarding methods before super.onCreate would
     * fail.
     */
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在子类onCreate之前创建，子类可随即调用setSwipeBackEnable
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 此时内容布局已设置，把它包进手势布局
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
