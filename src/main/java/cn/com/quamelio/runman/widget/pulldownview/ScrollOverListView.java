/*
 * Adds a package-private top check that PullDownView asks before taking over a downward drag. It
 * compares the first child's top with the top padding.
 */
package cn.com.quamelio.runman.widget.pulldownview;

import android.content.Context;
import android.widget.ListView;

/**
 * PullDownView里的列表：列表到顶后继续下拉由PullDownView处理为刷新
 */
public class ScrollOverListView extends ListView {

    public ScrollOverListView(Context context) {
        super(context);
    }

    /**
     * 第一项完整显示（或没有项）时为到顶
     */
    boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }
}
