/*
 * Shows a two-page swipe view, work orders on page 0 and income on page 1, with two bottom buttons
 * that act as tabs. Clicks and swipes both go through changeStatus, so the highlighted button
 * follows the visible page whichever way the user moves. The page order comes from the order the
 * fragments are added to the list in initView, and the index checks in onPageSelected and onClick
 * rely on it. initView must run before setListener, which uses the views that initView finds.
 */
package cn.com.quamelio.runman.activity.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.fragment.BaseFragment;
import cn.com.quamelio.runman.fragment.WorkOrderFragment;
import cn.com.quamelio.runman.fragment.YesterdayIncomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户页面
 */

public class AccountActivity extends BaseActivity {
    /**
     * Pages in display order; the adapter reads both its count and its items from here.
     */
    private List<BaseFragment> mFragmentList;
    /**
     * 底部工单的按钮
     */
    private Button mWorkOrderBtn;
    /**
     * 底部收入的按钮
     */
    private Button mYesterIncomeBtn;
    private ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;

    private WorkOrderFragment mWorkOrderFragment;
    private YesterdayIncomeFragment mYesterdayIncomeFragment;
    /**
     * Starts true to match page 0, but changeStatus is not called until the first selection or
     * click, so the initial button colors come from the layout.
     */
    private boolean isWorkOrder = true;// 是否是工单页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_account);
        setTopic(R.string.topic_me);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        initView();
        setListener();
    }

    private void initView() {
        mWorkOrderBtn = (Button) findViewById(R.id.btn_work_order);
        mYesterIncomeBtn = (Button) findViewById(R.id.btn_yesterday_income);
        mViewPager = (ViewPager) findViewById(R.id.viewpage);

        mWorkOrderFragment = new WorkOrderFragment();
        mYesterdayIncomeFragment = new YesterdayIncomeFragment();
        mFragmentList = new ArrayList<BaseFragment>();
        mFragmentList.add(mWorkOrderFragment);
        mFragmentList.add(mYesterdayIncomeFragment);

        // Built only after the list is filled, since getCount and getItem read it.
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void setListener() {
        mWorkOrderBtn.setOnClickListener(this);
        mYesterIncomeBtn.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Page indexes follow the list order: 0 is work orders and 1 is income; any other
                // index is ignored.
                switch (arg0) {
                    case 0:
                        isWorkOrder = true;
                        changeStatus(isWorkOrder);
                        break;
                    case 1:
                        isWorkOrder = false;
                        changeStatus(isWorkOrder);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the base class before handling this screen's two buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_work_order://工单

                isWorkOrder = true;
                changeStatus(isWorkOrder);
                // When the page actually changes, setting the item also fires onPageSelected,
                // which repeats the same color update; that is harmless because changeStatus only
                // sets colors.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.btn_yesterday_income://收入
                isWorkOrder = false;
                changeStatus(isWorkOrder);
                mViewPager.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    /**
     * Gives one button the selected gray and the other the unselected gray, so exactly one tab
     * looks highlighted.
     */
    private void changeStatus(boolean isWorkOrder) {
        if (isWorkOrder) {
            mWorkOrderBtn.setBackgroundColor(getColorFormResource(R.color.account_tab_selected_gray));
            mYesterIncomeBtn.setBackgroundColor(getColorFormResource(R.color.account_tab_unselected_gray));
        } else {
            mWorkOrderBtn.setBackgroundColor(getColorFormResource(R.color.account_tab_unselected_gray));
            mYesterIncomeBtn.setBackgroundColor(getColorFormResource(R.color.account_tab_selected_gray));
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }
}
