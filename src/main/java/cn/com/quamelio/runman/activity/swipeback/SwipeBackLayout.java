/*
 * Inserts a FrameLayout between the window's decor view and its first child, then lets
 * ViewDragHelper move that child sideways when a drag starts at the left edge. On release the
 * content settles at full width or at 0, and mSettleRunnable drives that settling one frame at a
 * time. Once the helper goes idle with the content fully off screen, the activity finishes with no
 * transition. setEnableGesture turns interception and touch handling on or off without detaching
 * the layout.
 */
package cn.com.quamelio.runman.activity.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包住Activity内容的布局：由ViewDragHelper跟踪从左边缘开始的拖动，松手时超过宽度的阈值就滑出并关闭Activity，否则弹回。
 */
public class SwipeBackLayout extends FrameLayout {

    // 超过内容宽度的这个比例松手即关闭
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;

    /**
     * continueSettling moves the view one step and returns true while it is still moving, so the
     * runnable reposts itself for the next frame. Passing false lets the idle state change reach
     * onViewDragStateChanged inside this call.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
            }
        }
    };

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only drags that start at the left edge are tracked.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * 把Activity窗口的内容移入本布局，本布局再放回窗口
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Takes the decor view's first child as the window content and moves it, whole, into this
        // layout.
        mContentView = decor.getChildAt(0);
        decor.removeView(mContentView);
        addView(mContentView);
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /**
     * 内容滑出屏幕后关闭Activity
     */
    public void scrollToFinishActivity() {
        // Targets left = getWidth(), fully off screen to the right. The finish itself happens in
        // onViewDragStateChanged once settling reaches idle.
        mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0);
        ViewCompat.postOnAnimation(this, mSettleRunnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or not yet attached, touches reach the child views as usual.
        return mEnable && mContentView != null && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content view can be captured, and only by a pointer that touched the left
            // edge.
            return child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero horizontal range lets the helper treat horizontal movement as a drag when
            // deciding to intercept.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and its own width: with width 1080, a left of -20
            // becomes 0 and 1200 becomes 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // Velocity is ignored and only position counts: with width 1080 the threshold is 324,
            // so a release at 400 slides out to 1080 and one at 300 springs back to 0.
            int left = child.getLeft() > child.getWidth() * FINISH_THRESHOLD ? child.getWidth() : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            ViewCompat.postOnAnimation(SwipeBackLayout.this, mSettleRunnable);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The width > 0 check blocks a finish when no layout has happened, since 0 >= 0 would
            // otherwise pass. isFinishing stops a second finish call.
            if (state == ViewDragHelper.STATE_IDLE && mContentView.getLeft() >= mContentView.getWidth()
                    && mContentView.getWidth() > 0 && !mActivity.isFinishing()) {
                mActivity.finish();
                // A zero exit animation, since the content has already slid off screen.
                mActivity.overridePendingTransition(0, 0);
            }
        }
    }
}
