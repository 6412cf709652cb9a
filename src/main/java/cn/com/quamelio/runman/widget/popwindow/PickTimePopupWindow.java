/*
 * Popup for picking an appointment slot with three wheels: one of the next 30 days starting today,
 * an hour from 00 to 23, and a minute in five-minute steps. The constructor records the current
 * year, inflates the layout, builds the adapters with the day wheel on today and the hour wheel on
 * the current hour, then wires the buttons. Confirm closes the popup and passes the wheel
 * positions, joined into one string by getCurrentDate, to the listener from
 * setPickTimePopupWindow's setPickTimeListener. Cancel only closes it.
 */
package cn.com.quamelio.runman.widget.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.utils.Logger;
import cn.com.quamelio.runman.widget.wheel.AbstractWheelTextAdapter;
import cn.com.quamelio.runman.widget.wheel.ArrayWheelAdapter;
import cn.com.quamelio.runman.widget.wheel.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择时间控件
 */
public class PickTimePopupWindow extends PopupWindow {
    private View mPopView;
    private Button mCancelBtn;
    private Button mConfirmBtn;
    private WheelView mDateWv;
    private WheelView mHourWv;
    private WheelView mMinuteWv;

    private DayArrayAdapter mDayAdapter;
    private ArrayWheelAdapter<String> mHourAdapter;
    private ArrayWheelAdapter<String> mMinuteAdapter;

    private Context mContext;
    private PickTimeListener mPickTimeListener;

    // 记录当前的年
    private String mCurrentYear;

    /**
     * Each index equals its hour, so the current hour of day can be used directly as the wheel
     * position.
     */
    private String[] hours = new String[]{ "00", "01", "02", "03", "04", "05", "06", "07", "08",
                                           "09", "10", "11", "12", "13", "14", "15", "16", "17",
                                           "18", "19", "20", "21", "22", "23" };
    /**
     * Twelve entries five minutes apart, so index i means i * 5 minutes: index 6 is "30".
     */
    private String[] minutes = new String[]{ "00", "05", "10", "15", "20", "25", "30", "35", "40",
                                             "45", "50", "55" };
    /**
     * Built without a locale, so weekday names follow the device's default locale.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat formatWeekDay = new SimpleDateFormat("EEE");
    @SuppressLint("SimpleDateFormat")
    private DateFormat formatMonthDay = new SimpleDateFormat("MM月dd日");
    /**
     * Full date of each listed day; getCurrentDate takes its first four characters as the year.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat formatYears = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Filled by the day adapter with one year-month-day string per listed day, in wheel order.
     */
    private ArrayList<String> serviceDateList = new ArrayList<String>();

    public PickTimePopupWindow(Activity context) {
        super(context);

        mContext = context;

        Calendar c = Calendar.getInstance();
        // Must be set before initView, because the day adapter built there reads mCurrentYear
        // while filling its lists.
        mCurrentYear = String.valueOf(c.get(Calendar.YEAR));

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = inflater.inflate(R.layout.popupwindow_pick_time, null);
        initView(mPopView);
        setListener();
    }

    private void initView(View view) {
        mCancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        mConfirmBtn = (Button) view.findViewById(R.id.btn_confirm);
        mDateWv = (WheelView) view.findViewById(R.id.wv_date);
        mHourWv = (WheelView) view.findViewById(R.id.wv_hour);
        mMinuteWv = (WheelView) view.findViewById(R.id.wv_minute);

        setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.global_transparent));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // One calendar supplies both today's date for the day adapter and the current hour. The
        // adapter clones it before adding days, so this instance stays at now.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        mDayAdapter = new DayArrayAdapter(mContext, calendar);
        mDateWv.setViewAdapter(mDayAdapter);
        // Index 0 is today, because entry i is today plus i days.
        mDateWv.setCurrentItem(0);

        mHourAdapter = new ArrayWheelAdapter<String>(mContext, hours);
        // 设置Item布局文件
        mHourAdapter.setItemResource(R.layout.wheel_text_item);
        // 设置Item布局文件中文本的Id
        mHourAdapter.setItemTextResource(R.id.text);
        mHourWv.setViewAdapter(mHourAdapter);
        // 设置显示当前的小时
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Cyclic, so scrolling past 23 wraps to 00. At 14:xx the wheel opens on index 14, "14".
        mHourWv.setCyclic(true);
        mHourWv.setCurrentItem(curHour);

        mMinuteAdapter = new ArrayWheelAdapter<String>(mContext, minutes);
        // 设置Item布局文件
        mMinuteAdapter.setItemResource(R.layout.wheel_text_item);
        // 设置Item布局文件中文本的Id
        mMinuteAdapter.setItemTextResource(R.id.text);
        mMinuteWv.setViewAdapter(mMinuteAdapter);
        // No starting position is set for minutes here, unlike the day and hour wheels.
        mMinuteWv.setCyclic(true);
    }

    private void setListener() {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickTimePopupWindow.this.dismiss();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickTimePopupWindow.this.dismiss();
                // The listener hears only confirm, and only if one was set. Cancel never reaches
                // it.
                if (mPickTimeListener != null) {
                    mPickTimeListener.onPickTimeListener(getCurrentDate());
                }
            }
        });
    }

    /**
     * Built as the listed day's year + "年" + the date entry ("MM月dd日", weekday, trailing space) + hour +
     * ":" + minute.
     */
    private String getCurrentDate() {
        // The time tail is hour text, colon, minute text: hour index 9 with minute index 6 gives
        // "09:30". The day part is the dateList entry, which already ends in a space, so the time
        // follows after one blank.
        return new StringBuilder(mDayAdapter.showDate.get(mDateWv.getCurrentItem()).substring(0, 4)).append("年").append(
                mDayAdapter.getItemText(mDateWv.getCurrentItem())).append(
                mHourAdapter.getItemText(mHourWv.getCurrentItem())).append(":").append(
                mMinuteAdapter.getItemText(mMinuteWv.getCurrentItem()))
                                                              .toString();

    }

    public void setPickTimeListener(PickTimeListener listener) {
        this.mPickTimeListener = listener;
    }

    /**
     * Day wheel adapter covering daysCount days from the given calendar's date. The constructor
     * fills three parallel lists, so index i in dateList, showDate and serviceDateList all refer
     * to today plus i days.
     */
    private class DayArrayAdapter extends AbstractWheelTextAdapter {
        // Count of days to be shown
        private final int daysCount = 30;
        Calendar calendar;
        private boolean isFrist = true;
        private ArrayList<String> dateList = new ArrayList<String>();
        private ArrayList<String> showDate = new ArrayList<String>();

        @SuppressLint("SimpleDateFormat")
        protected DayArrayAdapter(Context context, Calendar calendar) {
            super(context, R.layout.wheel_time_date, 0);
            this.calendar = calendar;

            setItemTextResource(R.id.time2_monthday);
            if (isFrist) {
                for (int i = 0; i < daysCount; i++) {
                    // Cloning keeps the shared calendar at today. Adding to DAY_OF_YEAR carries
                    // into the next month or year, so a start near the end of December reaches
                    // January within the 30 entries.
                    Calendar newCalendar = (Calendar) calendar.clone();
                    newCalendar.add(Calendar.DAY_OF_YEAR, i);
                    // The entry is month-day, space, weekday, space; this is the text getItemText
                    // returns and getCurrentDate embeds.
                    dateList.add(formatMonthDay.format(newCalendar.getTime()) + " " +
                            formatWeekDay.format(newCalendar.getTime()) + " ");
                    showDate.add(formatYears.format(newCalendar.getTime()));
                    DateFormat innerformatMonthDay = new SimpleDateFormat("MM-dd");
                    Logger.d(innerformatMonthDay.format(newCalendar.getTime()));
                    // Every entry is prefixed with the year captured in the outer constructor,
                    // whereas showDate uses each day's own year.
                    serviceDateList.add(mCurrentYear + "-" + innerformatMonthDay.format(newCalendar
                            .getTime()));
                    Logger.d(mCurrentYear + "-" + innerformatMonthDay.format(newCalendar.getTime
                            ()));
                    isFrist = false;
                }
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Recomputes the day from the calendar instead of reading dateList, so weekday and
            // month-day can go into separate text views of the item.
            Calendar newCalendar = (Calendar) calendar.clone();
            newCalendar.add(Calendar.DAY_OF_YEAR, index);

            View view = super.getItem(index, cachedView, parent);

            TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
            weekday.setText(formatWeekDay.format(newCalendar.getTime()));

            TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
            monthday.setText(formatMonthDay.format(newCalendar.getTime()));
            monthday.setTextColor(0xFF111111);

            return view;
        }

        @Override
        public int getItemsCount() {
            // Fixed at daysCount, which matches the list sizes built in the constructor;
            // getItemText depends on the index staying below it.
            return daysCount;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return dateList.get(index);
        }

        public ArrayList<String> getDateList() {
            return dateList;
        }

        public ArrayList<String> getShowDateList() {
            return showDate;
        }

    }

    public interface PickTimeListener {
        void onPickTimeListener(String time);
    }
}
