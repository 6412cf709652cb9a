/*
 * Lets the user pick one of a fixed set of fault categories from a list, hands the chosen
 * FaultBean back to the calling screen as an activity result, then closes.
 */
package cn.com.quamelio.runman.activity.repair;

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
 * 故障类型界面
 */
public class FaultTypeActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private ListView mFaultLv;
    private FaultAdapter mAdapter;
    private List<FaultBean> mFaultList = new ArrayList<FaultBean>();
    private String[] faultItems = { "楼道设备问题", "入户线路问题", "路由器问题", "用户终端问题",
            "用户应用问题" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_fault_type);
        setTopic(R.string.topic_fault_type);

        setImgBtnRes(R.drawable.red_back_arrow, 0);
        // The list must be filled before the adapter is built, because the adapter is given this
        // same list object.
        setFualtData();
        mFaultLv = (ListView) findViewById(R.id.lv_fault_type);
        mFaultLv.setOnItemClickListener(this);
        mAdapter = new FaultAdapter(getApplicationContext(), mFaultList);
        mFaultLv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Builds one FaultBean per label and numbers them from 1 in array order, so the third label
     * gets id 3.
     */
    private void setFualtData(){
        for(int i = 0 ; i < faultItems.length ; i++){
            FaultBean fault = new FaultBean(i + 1, faultItems[i]);
            mFaultList.add(fault);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent();
        // The tapped position indexes mFaultList directly because the adapter shows that list in
        // order; the caller reads the bean under "fault_type" with result code 100.
        intent.putExtra("fault_type", mFaultList.get(position));
        setResult(100, intent);
        finish();
    }
}
