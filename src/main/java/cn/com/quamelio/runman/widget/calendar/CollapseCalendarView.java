/*
 * Calendar view whose state (active day, selected day, week or month mode, marked and selectable
 * days) is kept in a CalendarManager; the view only draws that state. The constructor builds a
 * header row (previous, title, next, toggle) and a weekday row, and populate rebuilds the day grid
 * from the manager each time. Every click changes the manager first and then repopulates. init
 * must run before any click, and setListener before a user picks a day, since neither is
 * null-checked.
 */
package cn.com.quamelio.runman.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.widget.calendar.manager.CalendarManager;

import org.joda.time.LocalDate;

/**
 * 可收起的日历：收起时显示一周，展开时显示整月。标题栏左右翻页，点"展开/收起"切换；
 * 选中的日期高亮，有任务的日期下方有圆点，范围外的日期灰色且不可选；点选日期回调OnDateSelect。
 */
public class CollapseCalendarView extends LinearLayout implements View.OnClickListener {

    private final TextView mPrevTv;
    private final TextView mTitleTv;
    private final TextView mNextTv;
    private final TextView mToggleTv;
    private final LinearLayout mDaysLayout;
    private final int mCellHeight;
    private CalendarManager mManager;
    private OnDateSelect mListener;

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 40 dp to pixels, for example 80 px at density 2. It is set before the first
        // addCell call, which reads it for every cell's height.
        mCellHeight = (int) (40 * getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        mPrevTv = addCell(header, context.getString(R.string.calendar_prev));
        mTitleTv = addCell(header, null);
        ((LayoutParams) mTitleTv.getLayoutParams()).weight = 3;
        mNextTv = addCell(header, context.getString(R.string.calendar_next));
        mToggleTv = addCell(header, null);
        mPrevTv.setOnClickListener(this);
        mNextTv.setOnClickListener(this);
        mToggleTv.setOnClickListener(this);
        addView(header);
        LinearLayout weekNames = new LinearLayout(context);
        for (String name : getResources().getStringArray(R.array.calendar_week_names)) {
            addCell(weekNames, name);
        }
        addView(weekNames);
        mDaysLayout = new LinearLayout(context);
        mDaysLayout.setOrientation(VERTICAL);
        addView(mDaysLayout);
    }

    /**
     * Width 0 with weight 1 makes the cells share the row equally.
     */
    private TextView addCell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        cell.setTextColor(getResources().getColor(R.color.calendar_text));
        row.addView(cell, new LayoutParams(0, mCellHeight, 1));
        return cell;
    }

    public void init(CalendarManager manager) {
        mManager = manager;
        populate();
    }

    public void setListener(OnDateSelect listener) {
        mListener = listener;
    }

    /**
     * 回到并选中今天（不回调OnDateSelect）
     */
    public void gotoToday() {
        // selectDay's result is ignored here.
        mManager.selectDay(LocalDate.now());
        populate();
    }

    private void populate() {
        // The title shows the year and month of the manager's active day, not the selected day.
        mTitleTv.setText(mManager.getActiveDay().toString("yyyy年MM月"));
        mToggleTv.setText(mManager.getState() == CalendarManager.State.WEEK ? R.string.calendar_expand
                : R.string.calendar_collapse);
        // The whole grid is rebuilt on every call, dropping the old cells and their listeners.
        mDaysLayout.removeAllViews();
        LinearLayout row = null;
        int i = 0;
        for (LocalDate day : mManager.getDays()) {
            // A new row starts at day 0, 7, 14 and so on, so the manager's day list is laid out
            // seven to a row.
            if (i++ % 7 == 0) {
                row = new LinearLayout(getContext());
                mDaysLayout.addView(row);
            }
            TextView cell = addCell(row, String.valueOf(day.getDayOfMonth()));
            // The tag carries the day so that onClick can read it back.
            cell.setTag(day);
            // Selected styling wins over the disabled grey, so a selected day is never shown grey.
            if (day.equals(mManager.getSelectedDay())) {
                cell.setBackgroundResource(R.color.calendar_selected);
                cell.setTextColor(Color.WHITE);
            } else if (!mManager.isSelectable(day)) {
                cell.setTextColor(getResources().getColor(R.color.calendar_disabled));
            }
            if (mManager.isMarked(day)) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(getResources().getColor(R.color.calendar_marked));
                // The dot's diameter is one eighth of the cell height, for example 10 px for an 80
                // px cell.
                dot.setSize(mCellHeight / 8, mCellHeight / 8);
                cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dot);
            }
            cell.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPrevTv) {
            mManager.prev();
        } else if (v == mNextTv) {
            mManager.next();
        } else if (v == mToggleTv) {
            mManager.toggleState();
        } else {
            LocalDate day = (LocalDate) v.getTag();
            // A rejected day leaves the grid and the listener untouched.
            if (!mManager.selectDay(day)) {
                return;
            }
            populate();
            // The grid is redrawn before the callback, so the listener sees the new selection
            // already on screen.
            mListener.onDateSelected(day);
            return;
        }
        // The three header buttons share this one repopulate.
        populate();
    }

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }
}
