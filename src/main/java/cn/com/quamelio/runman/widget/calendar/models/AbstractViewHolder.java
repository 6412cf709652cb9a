/*
 * Only subclasses or same-package code can call onAnimate, while any caller may call onFinish.
 */
package cn.com.quamelio.runman.widget.calendar.models;

/**
 * 日历展开/收起动画的回调：onAnimate收到进度（0到1），onFinish在结束时收到是否展开
 */
public abstract class AbstractViewHolder {

    protected abstract void onAnimate(float progress);

    public abstract void onFinish(boolean in);
}
