package cn.com.quamelio.runman.activity.swipeback;

/**
 * RepairingActivity calls setSwipeBackEnable(false) to turn the gesture off.
 */
public interface SwipeBackActivityBase {

    /**
     * Set whether swipeBack is enabled.
     * 设置手势可用
     *
     * @param enable
     */
    public void setSwipeBackEnable(boolean enable);

    /**
     * release control and finish
     * 释放控制并完成滚动
     */
    public void scrollToFinishActivity();

    public SwipeBackLayout getSwipeBackLayout();
}
