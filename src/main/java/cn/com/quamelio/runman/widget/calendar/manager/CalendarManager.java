/*
 * Holds a calendar's state: a selected day, an active day that decides which week or month is
 * shown, the display mode, a fixed selectable range and a list of marked date strings. selectDay
 * moves both the selected and the active day, while next and prev move only the active day.
 * getDays expands the active day into whole Monday-to-Sunday weeks for the current mode. Both ends
 * of the selectable range are inclusive.
 */
package cn.com.quamelio.runman.widget.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历的数据：选中的日期、按周或按月显示、可选日期范围[minDate, maxDate]和有任务标记的日期（"yyyy-MM-dd"）。
 */
public class CalendarManager {

    public enum State {
        WEEK, MONTH
    }

    private LocalDate mSelected;
    // 当前显示的周或月所在的日期
    private LocalDate mActive;
    private State mState;
    private final LocalDate mMinDate;
    private final LocalDate mMaxDate;
    private final List<String> mMarkedDates;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate,
                           List<String> markedDates) {
        mSelected = selected;
        // The active day starts at the selection, so the first week or month shown contains it.
        mActive = selected;
        mState = state;
        mMinDate = minDate;
        mMaxDate = maxDate;
        mMarkedDates = markedDates;
    }

    public State getState() {
        return mState;
    }

    public void toggleState() {
        mState = mState == State.WEEK ? State.MONTH : State.WEEK;
    }

    public LocalDate getSelectedDay() {
        return mSelected;
    }

    public LocalDate getActiveDay() {
        return mActive;
    }

    public boolean isSelectable(LocalDate date) {
        return !date.isBefore(mMinDate) && !date.isAfter(mMaxDate);
    }

    public boolean isMarked(LocalDate date) {
        // The date is formatted as zero-padded "yyyy-MM-dd" and searched linearly, so list entries
        // must use exactly that format to match.
        return mMarkedDates.contains(date.toString("yyyy-MM-dd"));
    }

    /**
     * 选中并显示该日期，超出范围时不选中，返回false
     */
    public boolean selectDay(LocalDate date) {
        if (!isSelectable(date)) {
            return false;
        }
        mSelected = date;
        mActive = date;
        return true;
    }

    /**
     * 当前显示的日期：按周为周一到周日7天，按月为该月1日所在周的周一到月末所在周的周日
     */
    public List<LocalDate> getDays() {
        LocalDate from = mState == State.WEEK ? mActive : mActive.withDayOfMonth(1);
        LocalDate to = mState == State.WEEK ? mActive : mActive.dayOfMonth().withMaximumValue();
        List<LocalDate> days = new ArrayList<LocalDate>();
        // Both ends are widened to whole ISO weeks, Monday first. In week mode this gives 7 days.
        // For a 31-day month that starts on a Wednesday and ends on a Friday, it runs from the
        // Monday two days before the 1st to the Sunday two days after the 31st: 2+31+2 = 35 days.
        for (LocalDate day = from.withDayOfWeek(DateTimeConstants.MONDAY);
             !day.isAfter(to.withDayOfWeek(DateTimeConstants.SUNDAY)); day = day.plusDays(1)) {
            days.add(day);
        }
        return days;
    }

    /**
     * 显示下一周/月，整段都在maxDate之后时不动，返回false
     */
    public boolean next() {
        // Joda's plusMonths keeps the day of month but clamps it to the month's length, so the
        // 31st of one month plus one month can become the 30th, and later steps keep that lower
        // day.
        LocalDate next = mState == State.WEEK ? mActive.plusWeeks(1) : mActive.plusMonths(1);
        LocalDate first = mState == State.WEEK ? next.withDayOfWeek(DateTimeConstants.MONDAY) : next.withDayOfMonth(1);
        // Only the first day of the new period is checked, so a week or month that overlaps
        // maxDate partly is still shown, even when mActive itself lands after maxDate.
        if (first.isAfter(mMaxDate)) {
            return false;
        }
        mActive = next;
        return true;
    }

    /**
     * 显示上一周/月，整段都在minDate之前时不动，返回false
     */
    public boolean prev() {
        LocalDate prev = mState == State.WEEK ? mActive.minusWeeks(1) : mActive.minusMonths(1);
        LocalDate last = mState == State.WEEK ? prev.withDayOfWeek(DateTimeConstants.SUNDAY)
                : prev.dayOfMonth().withMaximumValue();
        // Mirror of next: the earlier period stays reachable while its last day is on or after
        // minDate.
        if (last.isBefore(mMinDate)) {
            return false;
        }
        mActive = prev;
        return true;
    }
}
