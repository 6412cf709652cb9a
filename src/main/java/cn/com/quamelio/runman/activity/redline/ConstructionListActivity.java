/*
 * Shows a pull-to-refresh list of constructions and returns the one chosen in the adapter to the
 * caller. On start it fills the list from the local database table if that table has any rows, and
 * otherwise asks the server. A pull refresh always asks the server. A non-empty server reply
 * replaces both the shown list and the cached table, and finishing the activity hands back the
 * adapter's current choice.
 */
package cn.com.quamelio.runman.activity.redline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.quamelio.runman.Construction;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.adapter.ConstructionAdapter;
import cn.com.quamelio.runman.bean.request.TokenRequestBean;
import cn.com.quamelio.runman.bean.response.ConstructionParentBean;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.utils.DBHelper;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;
import cn.com.quamelio.runman.widget.pulldownview.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

public class ConstructionListActivity extends BaseActivity implements
        PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
    /**
     * The adapter holds this same list object, so it is always cleared and refilled in place and
     * then followed by notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<Construction> mList = new ArrayList<>();
    private ScrollOverListView mListView;
    private ConstructionAdapter mAdapter;
    private PullDownView mPullDownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_constructionlist);
        setTopic(R.string.topic_rush_repair);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        setTextBtnRes(0, R.string.common_complete);
        initView();
        setListener();
        // The cache is used only when it holds at least one row; a null or empty result falls
        // through to a network request.
        if (DBHelper.getInstance(getApplicationContext()).getConstructionList() != null
                && DBHelper.getInstance(getApplicationContext())
                .getConstructionList().size() > 0) {
            mList.clear();
            mList.addAll(DBHelper.getInstance(getApplicationContext())
                    .getConstructionList());
            mAdapter.notifyDataSetChanged();
            // The pull view is told that refresh and load-more are done on the cache path too,
            // matching what successEntity does after a server reply.
            mPullDownView.notifyDidRefresh(true);
            mPullDownView.notifyDidLoadMore(true);
        } else {
            requestConstructionList();
        }
    }

    private void initView() {

        mPullDownView = (PullDownView) findViewById(R.id.pullDownView);
        mPullDownView.enableAutoFetchMore(true, 0);
        mListView = mPullDownView.getListView();
        mAdapter = new ConstructionAdapter(getApplicationContext(), mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mPullDownView.setOnPullDownListener(this);
        mPullDownView.notifyDidDataLoad(false);
    }

    private void setListener() {
        // mRightTv is the text button that onCreate sets to the complete label; clicking it
        // finishes, and the overridden finish returns the selection.
        mRightTv.setOnClickListener(this);
    }

    /**
     * The waiting dialog shown here is dismissed in successEntity, which receives the reply under
     * the same "system.load.engineer" dispatch key.
     */
    private void requestConstructionList() {
        showWaitingDialog();
        TokenRequestBean requestBean = new TokenRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        RequestJsonObject request = new RequestJsonObject(
                "system.load.engineer"
                , requestBean);
        mNetController.post(request, ConstructionParentBean.class);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_right:
                finish();
                break;
        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        if (dispatch.equals("system.load.engineer")) {
            ConstructionParentBean bean = (ConstructionParentBean) entity;
            // A null or empty reply keeps both the current list and the cached table. A non-empty
            // reply clears the table before inserting, so the cache mirrors the last non-empty
            // server list rather than accumulating duplicates.
            if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
                mList.clear();
                mList.addAll(bean.getList());
                DBHelper.getInstance(getApplicationContext()).clearTable(DBHelper.CONSTRUCTION_TABLE_TAG);
                DBHelper.getInstance(getApplicationContext()).addEntityToConstructionTable(mList);
                mAdapter.notifyDataSetChanged();
            }
            // These run whether or not the reply had rows, so the pull view always leaves its
            // loading state after a response.
            mPullDownView.notifyDidRefresh(true);
            mPullDownView.notifyDidLoadMore(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // Refresh skips the database cache and always goes to the server.
        requestConstructionList();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Every call to finish, including the complete button, returns the adapter's chosen
     * construction under the "construction" extra with result code 100. PrepareRushRepairActivity
     * only checks the request code and that the extra is non-null.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("construction", mAdapter.chooseConstruction());
        setResult(100, intent);
        super.finish();
    }
}
