/*
 * Keeps five child views, one per visible slot, and rebinds them from the adapter whenever the
 * adapter, the cyclic flag or the current item changes. Touch moves become whole-item steps
 * measured by the middle child's height, and each step goes through setCurrentItem, which wraps or
 * clamps the index. dispatchDraw draws two lines around the middle slot after the children.
 */
package cn.com.quamelio.runman.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 滚轮选择器：竖排显示当前项及上下各两项，中间一项为选中项；上下拖动每过一项高度就换一项，cyclic时首尾相接。
 */
public class WheelView extends LinearLayout {

    private static final int VISIBLE_ITEMS = 5;
    private static final int CENTER = VISIBLE_ITEMS / 2;

    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private float mLastY;
    private final Paint mLinePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLinePaint.setColor(0xFFBBBBBB);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        // Views from the previous adapter are dropped so that the new adapter builds its own
        // instead of reusing them.
        removeAllViews();
        updateItems();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        updateItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Example with 10 items: when cyclic, -1 gives (-1%10+10)%10 = 9 and 12 gives 2. When not
        // cyclic, -1 clamps to 0 and 12 clamps to 9.
        mCurrentItem = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
        updateItems();
    }

    /**
     * 按当前项重新填充可见的各项，不循环时越界的位置留空
     */
    private void updateItems() {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            // Slot 2 holds the current item. For example, current item 0 maps the five slots to
            // indexes -2 through 2.
            int index = mCurrentItem + i - CENTER;
            boolean shown = mCyclic || (index >= 0 && index < count);
            View cached = getChildAt(i);
            View item = mAdapter.getItem((index % count + count) % count, cached, this);
            if (item != cached) {
                if (cached != null) {
                    removeViewAt(i);
                }
                addView(item, i);
            }
            // INVISIBLE keeps the hidden slot's space, so the current item stays in the middle.
            item.setVisibility(shown ? VISIBLE : INVISIBLE);
            item.setAlpha(i == CENTER ? 1f : 0.4f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View center = getChildAt(CENTER);
        // Before layout the middle child has no height, and dividing by it would fail, so the
        // event goes to LinearLayout instead.
        if (center == null || center.getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps parents such as scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指上移一项的高度，下一项转到中间
                int steps = (int) ((mLastY - event.getY()) / center.getHeight());
                // Dragging 2.5 item heights up gives 2 steps. mLastY moves by exactly 2 heights,
                // so the leftover half carries into the next move.
                if (steps != 0) {
                    mLastY -= steps * center.getHeight();
                    setCurrentItem(mCurrentItem + steps);
                }
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View center = getChildAt(CENTER);
        if (center != null) {
            canvas.drawLine(0, center.getTop(), getWidth(), center.getTop(), mLinePaint);
            canvas.drawLine(0, center.getBottom(), getWidth(), center.getBottom(), mLinePaint);
        }
    }
}
