/*
 * Lists a fixed set of fault types and returns the tapped one to the caller. Each label in
 * faultItems becomes a FaultBean numbered from 1 in array order. A tap sends that bean back as the
 * "fault_type" extra with result code 100 and closes the screen.
 */
package cn.com.quamelio.runman.activity.redline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.adapter.FaultAdapter;
import cn.com.quamelio.runman.bean.FaultBean;

import java.util.ArrayList;
import java.util.List;

/**
 *抢修故障类型Activity.
 */
public class RushRepairFaultTypeActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private ListView mFaultLv;
    private List<FaultBean> mFaultList = new ArrayList<>();
    private FaultAdapter mAdapter;

    /**
     * The position of a label in this array decides the numeric id it gets, so inserting or
     * reordering entries changes the ids of the types after it.
     */
    private String faultItems[] = new String[]{"施工损伤挖断", "车辆刮断轧伤", "鼠害虫咬", "烧毁", "熔接问题", "烧芯断芯",
            "人为故障", "光缆线路其他"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_fault_type);
        setTopic(R.string.topic_fault_type);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        setFualtData();
        mFaultLv = (ListView) findViewById(R.id.lv_fault_type);
        mFaultLv.setOnItemClickListener(this);
        mAdapter = new FaultAdapter(getApplicationContext(), mFaultList);
        mFaultLv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置数据源.
     */
    private void setFualtData() {
        for (int i = 0; i < faultItems.length; i++) {
            // The ids are 1-based: the first label gets 1 and the eighth gets 8.
            FaultBean fault = new FaultBean(i + 1, faultItems[i]);
            mFaultList.add(fault);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // No header view is added to the list, so position maps directly onto the index in
        // mFaultList.
        intent.putExtra("fault_type", mFaultList.get(position));
        setResult(100, intent);
        finish();
    }
}
