/*
 * Screen built on BaseFragment that shows income counts and a pull-down list of income rows inside
 * the base container. onCreateView calls super to get the base layout and bind mContainerLayout,
 * then inflates fragment_yesterday_income into it. initView binds the labels and fills the list
 * from getTestDate, and setListener wires the button. Success and error callbacks go straight to
 * BaseFragment, and the button starts PerformanceStatisticsActivity.
 */
package cn.com.quamelio.runman.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.account.PerformanceStatisticsActivity;
import cn.com.quamelio.runman.adapter.IncomeDetailedAdapter;
import cn.com.quamelio.runman.bean.test.IncomeDetailedBean;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;
import cn.com.quamelio.runman.widget.pulldownview.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class YesterdayIncomeFragment extends BaseFragment implements PullDownView.OnPullDownListener{
    private ScrollOverListView mListView;
    private PullDownView mPullDownView;
    private IncomeDetailedAdapter mAdapter;
    private TextView mTopTitleTv, mTopCountTv, mBottomTitleTv, mBottomCountTv, mPropagandaCountTv,
            mPropagandaIncomeTv, mRepairCountTv,mRepairIncomeTv, mViewTagTv;
    private Button mScanAchievementsBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This call has to come first, because mContainerLayout is only assigned inside
        // BaseFragment's onCreateView.
        View baseView = super.onCreateView(inflater, container, savedInstanceState);
        View incomeView = inflater.inflate(R.layout.fragment_yesterday_income, null);
        // No layout params are set, unlike BaseFragment.setView, so the container's defaults apply
        // to incomeView.
        mContainerLayout.addView(incomeView);
        // Views are bound before setListener runs, because setListener reads mScanAchievementsBtn.
        initView(incomeView);
        setListener();
        // The base layout is what the fragment shows, and incomeView is now inside it.
        return baseView;
    }

    private void initView(View v){
        mTopTitleTv = (TextView)v.findViewById(R.id.tv_top_title);
        // Only the top title gets fixed text here. The count and income labels keep whatever the
        // layout gives them, because no shown code sets them.
        mTopTitleTv.setText(R.string.yesterday);
        mTopCountTv = (TextView)v.findViewById(R.id.tv_count_top);
        mBottomTitleTv = (TextView)v.findViewById(R.id.tv_bottom_title);
        mBottomCountTv = (TextView)v.findViewById(R.id.tv_count_bottom);
        mPropagandaCountTv = (TextView)v.findViewById(R.id.tv_propaganda_order_num);
        mPropagandaIncomeTv = (TextView)v.findViewById(R.id.tv_propaganda_montyly_income);
        mRepairCountTv = (TextView)v.findViewById(R.id.tv_repair_order_num);
        mRepairIncomeTv = (TextView)v.findViewById(R.id.tv_repair_montyly_income);
        mViewTagTv = (TextView)v.findViewById(R.id.tv_view_tag);
        mScanAchievementsBtn = (Button)v.findViewById(R.id.btn_scan_achievements);
        mPullDownView = (PullDownView)v.findViewById(R.id.pulldownview);
        mPullDownView.setOnPullDownListener(this);
        // The list comes from the pull-down widget itself, so the adapter drives the rows that the
        // widget scrolls.
        mListView = mPullDownView.getListView();
        // A new list is built on each onCreateView call, so a recreated view shows the same rows.
        mAdapter = new IncomeDetailedAdapter(getActivity(),getTestDate());
        mListView.setAdapter(mAdapter);
        mPullDownView.notifyDidDataLoad(false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Returns seven fixed entries that share the same time text. The first argument takes values
     * 1 to 4.
     */
    private List<IncomeDetailedBean> getTestDate(){
        // ArrayList keeps the add order, so bean1 comes first and bean7 last in the result.
        List<IncomeDetailedBean> list = new ArrayList<>();
        IncomeDetailedBean bean1 = new IncomeDetailedBean(1,"8月11日 15：30-16：30","8","+23");
        IncomeDetailedBean bean2 = new IncomeDetailedBean(4,"8月11日 15：30-16：30","8","+10");
        IncomeDetailedBean bean3 = new IncomeDetailedBean(3,"8月11日 15：30-16：30","8","+99");
        IncomeDetailedBean bean4 = new IncomeDetailedBean(1,"8月11日 15：30-16：30","8","+10");
        IncomeDetailedBean bean5 = new IncomeDetailedBean(3,"8月11日 15：30-16：30","8","+40");
        IncomeDetailedBean bean6 = new IncomeDetailedBean(3,"8月11日 15：30-16：30","8","+11");
        IncomeDetailedBean bean7 = new IncomeDetailedBean(2,"8月11日 15：30-16：30","8","+10");
        list.add(bean1);
        list.add(bean2);
        list.add(bean3);
        list.add(bean4);
        list.add(bean5);
        list.add(bean6);
        list.add(bean7);
        return list;
    }

    private void setListener(){
        // This fragment is the click listener, so button clicks are handled by its onClick.
        mScanAchievementsBtn.setOnClickListener(this);
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
    }

    @Override
    public <T> void successList(String dispatch, List<T> list) {
        super.successList(dispatch, list);
    }

    @Override
    public void error(int code, String errorMessage) {
        // Delegating keeps BaseFragment's toast and the 9006 login prompt.
        super.error(code, errorMessage);
    }

    @Override
    public void onClick(View v) {
        // The base onClick has an empty body. The button is handled only by the switch.
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_scan_achievements:
                Intent intent = new Intent(getActivity(), PerformanceStatisticsActivity.class);
                // The activity is started from the host activity, which stays open, so back
                // returns here.
                getActivity().startActivity(intent);
                break;
        }
    }
}
