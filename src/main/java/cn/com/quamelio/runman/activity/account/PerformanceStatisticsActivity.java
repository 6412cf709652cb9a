/*
 * Shows the performance statistics screen with a down arrow by the title. Taps on the title and
 * the right icon each show a toast, and the network callbacks only forward to the base class.
 */
package cn.com.quamelio.runman.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;

import java.util.List;

/**
 * 业绩统计
 */
public class PerformanceStatisticsActivity extends BaseActivity {
    /**
     * 收入统计
     */
    private TextView mIncomeTv;
    private TextView mTopTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_performance_statistics);
        setTopic(R.string.achievements_count);
        setImgBtnRes(R.drawable.red_back_arrow, R.drawable.success_bow);
        showDownArrow();
        initView();
        setListener();
    }

    private void initView() {
        mTopTitleTv = (TextView) findViewById(R.id.tv_top_title);
        mIncomeTv = (TextView) findViewById(R.id.tv_income);
    }

    private void setListener() {
        // Both views are fields inherited from the base class rather than ones found in initView;
        // this runs after setView and setImgBtnRes in onCreate.
        mTopicTv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each click only shows a toast naming the tapped view.
        switch (v.getId()) {
            case R.id.tv_topic:
                showToast("点击标题");
                break;
            case R.id.iv_right:
                showToast("右侧按钮");
                break;

            default:
                break;
        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        // Only delegates, so no reply is handled by this screen itself.
        super.successEntity(dispatch, entity);
    }

    @Override
    public <T> void successList(String dispatch, List<T> list) {
        super.successList(dispatch, list);
    }

    @Override
    public void error(int errorCode, String msg) {
        super.error(errorCode, msg);
    }
}
