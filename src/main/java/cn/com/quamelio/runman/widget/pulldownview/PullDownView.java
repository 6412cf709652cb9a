/*
 * Stacks a header tip, the list and a footer tip in a vertical LinearLayout. The header's height
 * grows from 0 while the user drags down, and the footer is a fixed-height clickable strip. Touch
 * handling takes over a downward drag only when the list is at its top and sizes the header at
 * half the finger distance. On release it either parks the header at the refresh height and calls
 * onRefresh, or collapses it. The flags mRefreshing, mLoadingMore and mNoMore block new refreshes
 * and loads until the notify methods clear them.
 */
package cn.com.quamelio.runman.widget.pulldownview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.R;

/**
 * 下拉刷新、加载更多的列表。刷新提示和"加载更多"放在列表之外（列表上方和下方），不占列表的位置。
 * 列表到顶后下拉超过提示高度松手即刷新（onRefresh），notifyDidRefresh结束刷新；
 * 点击"加载更多"或开启自动加载后滑到底部即加载更多（onLoadMore），notifyDidLoadMore结束加载。
 * notifyDidXxx的参数为true表示没有更多数据，"加载更多"随之隐藏。
 */
public class PullDownView extends LinearLayout implements View.OnClickListener, AbsListView.OnScrollListener {

    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final ScrollOverListView mListView;
    // 刷新时提示的高度，也是下拉触发刷新的距离
    private final int mRefreshHeight;
    private final int mTouchSlop;
    private OnPullDownListener mListener;
    private float mStartY;
    private boolean mPulling;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    /**
     * Starts true, so load-more does nothing and the footer stays hidden until a notify method
     * reports more data.
     */
    private boolean mNoMore = true;
    private boolean mAutoFetchMore;
    private int mAutoFetchIndex;

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This is 50 dp in pixels, for example 100 px at density 2.0. Because the header follows
        // half the drag, the finger must travel twice this, 200 px, to reach the refresh height.
        mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = newTipView(context);
        // The header starts at height 0 and takes no space until pulled. setHeaderHeight later
        // edits this same LayoutParams object.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mListView = new ScrollOverListView(context);
        mListView.setOnScrollListener(this);
        // A height of 0 with weight 1 lets the list take all the space that the header and footer
        // leave.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mFooterView = newTipView(context);
        mFooterView.setText(R.string.pull_load_more);
        mFooterView.setVisibility(GONE);
        mFooterView.setOnClickListener(this);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight));
    }

    private TextView newTipView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getResources().getColor(R.color.pull_tip_text));
        return tv;
    }

    public ScrollOverListView getListView() {
        return mListView;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mListener = listener;
    }

    /**
     * 开启后，列表滑到离底部还剩index项时自动加载更多
     */
    public void enableAutoFetchMore(boolean enable, int index) {
        mAutoFetchMore = enable;
        mAutoFetchIndex = index;
    }

    public void notifyDidDataLoad(boolean isNoMore) {
        setNoMore(isNoMore);
    }

    public void notifyDidRefresh(boolean isNoMore) {
        mRefreshing = false;
        setHeaderHeight(0);
        setNoMore(isNoMore);
    }

    public void notifyDidLoadMore(boolean isNoMore) {
        mLoadingMore = false;
        setNoMore(isNoMore);
    }

    private void setNoMore(boolean isNoMore) {
        mNoMore = isNoMore;
        // Restores the footer text, which loadMore changed to the loading text.
        mFooterView.setText(R.string.pull_load_more);
        mFooterView.setVisibility(isNoMore ? GONE : VISIBLE);
    }

    private void setHeaderHeight(int height) {
        mHeaderView.getLayoutParams().height = height;
        mHeaderView.requestLayout();
    }

    private void loadMore() {
        // Blocks duplicate requests: another click or scroll callback while a load is running, or
        // during a refresh, does nothing.
        if (!mNoMore && !mLoadingMore && !mRefreshing && mListener != null) {
            mLoadingMore = true;
            mFooterView.setText(R.string.pull_loading_more);
            mListener.onLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        loadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAutoFetchMore && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount - mAutoFetchIndex) {
            loadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            // Each gesture measures from its own down point and clears any earlier pull.
            mPulling = false;
        }
        // Once a pull starts, returning true takes the rest of the gesture from the list, so
        // onTouchEvent receives the moves.
        return checkPulling(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (checkPulling(ev)) {
                    // The distance is measured from the down point, not from where the slop was
                    // crossed, and halved so the header moves at half the finger's speed.
                    int height = (int) ((ev.getY() - mStartY) / 2);
                    setHeaderHeight(Math.max(height, 0));
                    mHeaderView.setText(height >= mRefreshHeight ? R.string.pull_release_refresh
                            : R.string.pull_down_refresh);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // The decision uses the header height last set during the moves, not the
                    // release position. Without a listener, even a full pull just collapses.
                    if (mHeaderView.getLayoutParams().height >= mRefreshHeight && mListener != null) {
                        mRefreshing = true;
                        setHeaderHeight(mRefreshHeight);
                        mHeaderView.setText(R.string.pull_refreshing);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps coming here.
        return true;
    }

    /**
     * 列表在顶部时向下拖过触摸阈值即开始下拉（刷新中不再下拉）
     */
    private boolean checkPulling(MotionEvent ev) {
        if (!mPulling && !mRefreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - mStartY > mTouchSlop && mListView.isAtTop()) {
            mPulling = true;
        }
        return mPulling;
    }

    public interface OnPullDownListener {
        void onRefresh();

        void onLoadMore();
    }
}
