/*
 * Home screen for field staff: a collapsible week calendar marks dates that have work, and a
 * pull-down list shows the work orders for the chosen date, with each tap routed to a screen
 * picked by order type and state. Every server call goes through mNetController.post with a
 * dispatch string, and every reply comes back to successEntity, which branches on that string. A
 * calendar reply rebuilds the calendar and then asks for today's list, so one refresh chains two
 * requests. A push notification drives a separate chain (details request, grab dialog, answer
 * request, call-phone screen), with mPayloadBean shared across those steps and push types 4 to 6
 * turned into array indexes by subtracting 4.
 */
package cn.com.quamelio.runman.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.account.PersonalInfoActivity;
import cn.com.quamelio.runman.activity.install.InstallCallPhoneActivity;
import cn.com.quamelio.runman.activity.install.InstallingActivity;
import cn.com.quamelio.runman.activity.maintain.PlanMaintainPrepareActivity;
import cn.com.quamelio.runman.activity.maintain.PlanMaintainWorkingActivity;
import cn.com.quamelio.runman.activity.meeting.MeetingActivity;
import cn.com.quamelio.runman.activity.proganda.PrepareWorkActivity;
import cn.com.quamelio.runman.activity.proganda.ProgandaWorkingActivity;
import cn.com.quamelio.runman.activity.redline.PrepareRushRepairActivity;
import cn.com.quamelio.runman.activity.redline.RushRepairingActivity;
import cn.com.quamelio.runman.activity.reformroom.ReformRoomActivity;
import cn.com.quamelio.runman.activity.reformroom.ReformingActivity;
import cn.com.quamelio.runman.activity.renew.RenewCallPhoneActivity;
import cn.com.quamelio.runman.activity.renew.RenewingActivity;
import cn.com.quamelio.runman.activity.repair.RepairCallPhoneActivity;
import cn.com.quamelio.runman.activity.repair.RepairingActivity;
import cn.com.quamelio.runman.adapter.TaskListAdapter;
import cn.com.quamelio.runman.bean.PayLoadBean;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.UploadClientIdRequestBean;
import cn.com.quamelio.runman.bean.request.WorkListByDateRequestBean;
import cn.com.quamelio.runman.bean.request.WorkOrderCalendarRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.InstallParentBean;
import cn.com.quamelio.runman.bean.response.RenewParentBean;
import cn.com.quamelio.runman.bean.response.RepairParentBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateParentResponseBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.bean.response.WorkOrderCalendarResponseBean;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.HeartbeatService;
import cn.com.quamelio.runman.service.StepService;
import cn.com.quamelio.runman.service.UploadPicService;
import cn.com.quamelio.runman.utils.StepDetector;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.calendar.CollapseCalendarView;
import cn.com.quamelio.runman.widget.calendar.manager.CalendarManager;
import cn.com.quamelio.runman.widget.dialog.GrabOrderDialog;
import cn.com.quamelio.runman.widget.pulldownview.PullDownView;
import cn.com.quamelio.runman.widget.pulldownview.ScrollOverListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Receives pull-down events from the list view, taps on list rows, and button clicks from the
 * grab-order dialog. Requests are sent through the inherited mNetController, and their parsed
 * replies arrive in successEntity.
 */
public class HomePageActivity extends BaseActivity implements PullDownView.OnPullDownListener,
        AdapterView.OnItemClickListener, GrabOrderDialog.GrapOrderListener {
    private View mHeaderView;
    private TextView mCurrentDateTv;
    private TextView mOrderNumberTv;
    private TextView mMonthlyIncomeTv;
    private TextView mYesterdayIncomeTv;
    private TextView mNoTaskTv;
    private CollapseCalendarView mCalendarView;
    private PullDownView mPullDownView;
    private ScrollOverListView mListView;
    private TaskListAdapter mAdapter;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first back press is always far more than 2000 ms later and only shows the toast.
     */
    private long mExitTime = 0;
    private GrabOrderDialog mGrabOrderDialog;
    // 点击通知栏进入时推送的工单
    private PayLoadBean mPayloadBean;
    /**
     * Dates with work, in the form returned by the calendar request. The same list object is
     * handed to each new CalendarManager, and it is only ever filled in place.
     */
    private List<String> mDateList = new ArrayList<String>();
    /**
     * Backing list for mAdapter. Replies clear and refill this same object rather than replacing
     * it, so the adapter keeps seeing the current rows.
     */
    private List<WorkListByDateResponseBean> mWorkByDateList = new ArrayList<WorkListByDateResponseBean>();
    private boolean isFirstLoadCalendar = true;
    /**
     * Rebuilt on every initCalendarView call, so it always holds the newest manager. onResume and
     * onRefresh only touch the calendar when this field and the view are set.
     */
    private CalendarManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setView must run before initView, which looks up views from this layout.
        setView(R.layout.activity_home);
        setTopic(R.string.app_name);
        setSwipeBackEnable(false);
        setImgBtnRes(0, R.drawable.home_page_right_icon);
        // 开启定位显示信息
        DrApplication.getInstance().startLoc();
        Intent intent = new Intent(getApplicationContext(), StepService.class);
        startService(intent);
        // The order matters: initView creates mListView, which setListener then needs.
        // initCalendarView installs the date listener before any reply can rebuild the calendar.
        initView();
        setListener();
        initCalendarView();
        // The reply to this request rebuilds the calendar and then requests today's task list, so
        // the list is filled from here as well.
        requestWorkDateList();
        // The push client id is sent only when one is stored. The server reply then sets the
        // uploaded flag in successEntity.
        if (!TextUtils.isEmpty(mUserPreferences.getClientId())) {
            requestUploadCid(mUserPreferences.getClientId(), mUserPreferences.getToken());
        }
        // Handles launches from a notification. Later notification intents reach onNewIntent
        // instead.
        showPushOrder(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when a new intent is delivered to this existing instance, so a second pushed order
        // still opens its grab dialog.
        super.onNewIntent(intent);
        showPushOrder(intent);
    }

    /**
     * 点击新工单通知进入时，请求推送工单的详情，用于抢单弹出框
     */
    private void showPushOrder(Intent intent) {
        // Only intents marked isPush are handled. Types 4, 5 and 6 pick the install, repair or
        // renew details call and the bean to parse into, and any other type does nothing.
        // mPayloadBean is kept because the details and answer replies read its type and order id
        // later.
        if (intent.getBooleanExtra("isPush", false)) {
            mPayloadBean = (PayLoadBean) intent.getSerializableExtra("payload_bean");
            String orderId = mPayloadBean.getData().getOrder_id();
            switch (mPayloadBean.getType()) {
                case 4:
                    requestPushOrder("staff.open.details", orderId, InstallParentBean.class);
                    break;
                case 5:
                    requestPushOrder("staff.service.details", orderId, RepairParentBean.class);
                    break;
                case 6:
                    requestPushOrder("staff.renew.details", orderId, RenewParentBean.class);
                    break;
            }
        }
    }

    @Override
    public void onGrapOrderClick(View view, int type, String order_id) {
        // The dialog closes for any button. Only the grab button sends an answer.
        mGrabOrderDialog.dismiss();
        if (view.getId() == R.id.btn_grab_order) {
            // The index is type minus 4, in the same order as the switch in showPushOrder. For
            // example, type 5 gives index 1, which is "staff.service.answer". The BooleanResponse
            // reply is handled by the ".answer" branch of successEntity.
            String[] answers = {"staff.open.answer", "staff.service.answer", "staff.renew.answer"};
            requestPushOrder(answers[type - 4], order_id, BooleanResponse.class);
        }
    }

    private void initView() {
        // 填充头视图
        mHeaderView = getViewFromXml(R.layout.header_home_list);
        // The header's text views are bound here. mCurrentDateTv gets today's weekday and
        // month-day once, at creation.
        initHeaderView(mHeaderView);
        mCalendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        mPullDownView = (PullDownView) findViewById(R.id.pulldownview);
        mNoTaskTv = (TextView) findViewById(R.id.tv_no_task_tip);
        // Automatic fetch-more is turned off. onLoadMore only redraws and never fetches a further
        // page.
        mPullDownView.enableAutoFetchMore(false, 0);
        mListView = mPullDownView.getListView();
        // The adapter holds a reference to mWorkByDateList, so list replies must mutate that list
        // and then call notifyDataSetChanged.
        mAdapter = new TaskListAdapter(getApplicationContext(), mWorkByDateList);
        mListView.setAdapter(mAdapter);
        // 添加下拉列表事件监听
        mPullDownView.setOnPullDownListener(this);
        mPullDownView.notifyDidDataLoad(false);
    }

    private void initHeaderView(View headerView) {
        mCurrentDateTv = (TextView) headerView.findViewById(R.id.tv_day_of_week);
        mCurrentDateTv.setText(TimeUtil.getDayOfWeekWithMonthDay());
        mOrderNumberTv = (TextView) headerView.findViewById(R.id.tv_order_num);
        mMonthlyIncomeTv = (TextView) headerView.findViewById(R.id.tv_monthly_income);
        mYesterdayIncomeTv = (TextView) headerView.findViewById(R.id.tv_yesterday_income);
    }

    private void setListener() {
        // Both title-bar icons are routed to onClick, which opens the personal info screen for
        // either one.
        mLeftIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void initCalendarView() {
        // Starts in week view on today. The range runs from one month back to one month ahead, the
        // same span requestWorkDateList asks the server for, and mDateList supplies the marked
        // dates.
        mManager = new CalendarManager(LocalDate.now(), CalendarManager.State.WEEK, LocalDate.now().minusMonths(1),
                LocalDate.now().plusMonths(1), mDateList);
        mCalendarView.init(mManager);
        mCalendarView.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // 选中切换日期请求
                if (date.toString("yyyy-MM-dd").equals(TimeUtil.getCurrentDate())) {
                    requestTaskListToday();
                } else {
                    requestTaskListByDate(date.toString("yyyy-MM-dd"));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Each time the screen returns, the calendar jumps back to today and the marked dates are
        // fetched again. That fetch again ends in a request for today's list.
        if (mCalendarView != null && mManager != null) {
            mCalendarView.gotoToday();
            requestWorkDateList();
        }
        Intent serviceIntent = new Intent(getApplicationContext(), HeartbeatService.class);
        // startService on a service that is already running only delivers another start command,
        // so these calls are repeated on every resume.
        startService(serviceIntent);
        // 进入app的时候启动上传图片的服务
        Intent uploadPicIntent = new Intent(getApplicationContext(), UploadPicService.class);
        startService(uploadPicIntent);
        // If the global preferences record a task in progress, the matching working screen for
        // type 4, 5 or 6 is reopened with the stored order id. Other types stay on this screen.
        if (mGlobalPreferences.getIsHasTask()) {
            if (mGlobalPreferences.getCurrentWorkType() == 4) {
                Intent intent = new Intent(getApplicationContext(), InstallingActivity.class);
                intent.putExtra("order_id", mGlobalPreferences.getTaskOrderId());
                startActivity(intent);
            } else if (mGlobalPreferences.getCurrentWorkType() == 5) {
                Intent intent = new Intent(getApplicationContext(), RepairingActivity.class);
                intent.putExtra("order_id", mGlobalPreferences.getTaskOrderId());
                startActivity(intent);
            } else if (mGlobalPreferences.getCurrentWorkType() == 6) {
                Intent intent = new Intent(getApplicationContext(), RenewingActivity.class);
                intent.putExtra("order_id", mGlobalPreferences.getTaskOrderId());
                startActivity(intent);
            }
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
            case R.id.iv_right:
                Intent intent = new Intent(this, PersonalInfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Two back presses within 2000 ms exit the app. For example, with mExitTime at 10,000, a
        // press at 11,500 is 1,500 ms later, so it calls finish and System.exit(0). A press at
        // 12,500 would instead show the toast and reset mExitTime to 12,500.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 判断两次按键时间间隔,避免误操作直接退出
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast(R.string.exit_app_tip);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // The back key is consumed in both cases, so the base class never sees it.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void handleTextView(TextView textView) {
    }

    @Override
    public void onRefresh() {
        // 重新请求数据
        if (mCalendarView != null && mManager != null) {
            // A pull-down does the same as onResume: it resets to today and refetches the dates,
            // and that reply then refetches today's list.
            mCalendarView.gotoToday();
            requestWorkDateList();
        }
    }

    @Override
    public void onLoadMore() {
        mAdapter.notifyDataSetChanged();
        // There is no paging here. This only redraws the list and tells the view that loading more
        // has finished.
        mPullDownView.notifyDidLoadMore(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes straight into the backing list. The routing below uses the order
        // type (1 to 8) and its state: state 0 opens a prepare or call screen, and state 1 opens a
        // working screen. Any unlisted state does nothing.
        WorkListByDateResponseBean bean = mWorkByDateList.get(position);
        switch (bean.getType()) {
            case 1:
                if (bean.getState() == 1) {
                    // 进入宣传作业进度界面
                    Intent intent = new Intent(this, ProgandaWorkingActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                }else if(bean.getState() == 0){
                    // 进入宣传作业准备界面
                    Intent intent = new Intent(this, PrepareWorkActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                }
                break;
            case 2:
                // 会议保障
                if (TimeUtil.isOverTime(bean.getEnd_time()) || bean.getAttendance() == 1) {
                    return;
                }
                if (bean.getState() == 0 || bean.getState() == 1) {
                    Intent intent = new Intent(this, MeetingActivity.class);
                    intent.putExtra("order", bean);
                    startActivity(intent);
                }

                break;
            case 3:
                if (bean.getState() == 1) {
                    // 进入计划维护作业进度界面
                    Intent intent = new Intent(this, PlanMaintainWorkingActivity.class);
                    // Types 2 and 3 pass the whole row bean as "order", while the other types pass
                    // only its id as "order_id".
                    intent.putExtra("order", bean);
                    startActivity(intent);
                } else if (bean.getState() == 0) {
                    // 进入计划维护作业准备界面
                    Intent intent = new Intent(this, PlanMaintainPrepareActivity.class);
                    intent.putExtra("order", bean);
                    startActivity(intent);
                }

                break;
            case 4:
                // 新装

                if (bean.getState() == 0) {
                    // 进入新装作业打电话界面
                    Intent intent = new Intent(this, InstallCallPhoneActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                } else if (bean.getState() == 1) {
                    // 进入新装作业进度界面
                    Intent intent = new Intent(this, InstallingActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                } else if (bean.getState() == 2) {
                    // For the install, repair and renew types, state 2 reopens the call screen
                    // with repair_status_tag set to true.
                    Intent intent = new Intent(this, InstallCallPhoneActivity.class);
                    intent.putExtra("repair_status_tag", true);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                }
                break;
            case 5:
                if (bean.getState() == 0) {
                    // 进入维修作业打电话界面
                    Intent intent = new Intent(this, RepairCallPhoneActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                } else if (bean.getState() == 1) {
                    // 进入维修作业进度界面
                    Intent intent = new Intent(this, RepairingActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                } else if (bean.getState() == 2) {
                    Intent intent = new Intent(this, RepairCallPhoneActivity.class);
                    intent.putExtra("repair_status_tag", true);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                }
                break;
            case 6:
                // 续租
                if (bean.getState() == 0) {
                    // 进入续租作业打电话界面
                    Intent intent = new Intent(this, RenewCallPhoneActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                } else if (bean.getState() == 1) {
                    // 进入续租作业进度界面
                    Intent intent = new Intent(this, RenewingActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                } else if (bean.getState() == 2) {
                    Intent intent = new Intent(this, RenewCallPhoneActivity.class);
                    intent.putExtra("repair_status_tag", true);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                }
                break;
            case 7:
                // 装修
                if (bean.getState() == 0) {
                    // 进入装修作业准备界面
                    Intent intent = new Intent(this, ReformRoomActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                } else if (bean.getState() == 1) {
                    // 进入装修作业进度界面
                    Intent intent = new Intent(this, ReformingActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                }
                break;
            case 8:
                // 红线补单
                if (bean.getState() == 0) {
                    // 进入红线补单作业准备界面
                    Intent intent = new Intent(this, PrepareRushRepairActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                } else if (bean.getState() == 1) {
                    // 进入红线补单作业进度界面
                    Intent intent = new Intent(this, RushRepairingActivity.class);
                    intent.putExtra("order_id", bean.getId());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 请求工作标记的日期
     */
    private void requestWorkDateList() {
        WorkOrderCalendarRequestBean requestBean = new WorkOrderCalendarRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        // The date range matches the calendar bounds set in initCalendarView, one month on each
        // side of today. No waiting dialog is shown here, but successEntity still dismisses one
        // for every reply.
        requestBean.setBegin_date(LocalDate.now().minusMonths(1).toString("yyyy-MM-dd"));
        requestBean.setEnd_date(LocalDate.now().plusMonths(1).toString("yyyy-MM-dd"));
        RequestJsonObject request = new RequestJsonObject("staff.work.order.calendar", requestBean);
        mNetController.post(request, WorkOrderCalendarResponseBean.class);
    }

    /**
     * 请求日期对应的工作列表
     */
    private void requestTaskListByDate(String selectDate) {
        // This dialog is dismissed in successEntity when the list reply arrives.
        showWaitingDialog();
        WorkListByDateRequestBean taskListDateRB = new WorkListByDateRequestBean();
        taskListDateRB.setToken(mUserPreferences.getToken());
        taskListDateRB.setDate(selectDate);
        RequestJsonObject request = new RequestJsonObject("staff.work.order.list", taskListDateRB);
        mNetController.post(request, WorkListByDateParentResponseBean.class);
    }

    /**
     * 请求今日的工作列表
     */
    private void requestTaskListToday() {
        // Today's list uses its own dispatch name. Its reply is parsed and handled exactly like
        // the by-date list.
        showWaitingDialog();
        WorkListByDateRequestBean taskListDateRB = new WorkListByDateRequestBean();
        taskListDateRB.setToken(mUserPreferences.getToken());
        taskListDateRB.setDate(TimeUtil.getCurrentDate());
        RequestJsonObject request = new RequestJsonObject("staff.work.order.list.today", taskListDateRB);
        mNetController.post(request, WorkListByDateParentResponseBean.class);
    }

    /**
     * 推送工单的详情及抢单请求
     */
    private <T> void requestPushOrder(String dispatch, String order_id, Class<T> cls) {
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject(dispatch, requestBean);
        mNetController.post(request, cls);
    }

    /**
     * 上报个推的cid
     */
    private void requestUploadCid(String cid, String token) {
        UploadClientIdRequestBean requestBean = new UploadClientIdRequestBean();
        requestBean.setToken(token);
        requestBean.setGt_client_id(cid);
        // This sends the push client id with type 0. It runs on every onCreate that finds a stored
        // client id.
        requestBean.setType(0);
        RequestJsonObject reqeust = new RequestJsonObject("system.report.clientid", requestBean);
        mNetController.post(reqeust, BooleanResponse.class);
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        // The base handler runs first. The waiting dialog is then dismissed for every dispatch,
        // including the ones that never showed it.
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        if (dispatch.equals("staff.work.order.calendar")) {
            WorkOrderCalendarResponseBean bean = (WorkOrderCalendarResponseBean) entity;
            // The marked dates are replaced only when the reply has entries, so an empty or
            // missing list keeps the previous marks.
            if (bean.getList() != null && bean.getList().size() > 0) {
                mDateList.clear();
                mDateList.addAll(bean.getList());
            }
            // The calendar is rebuilt so that the new mDateList marks show. Then today's list is
            // requested, because the rebuilt calendar is back on today.
            initCalendarView();
            requestTaskListToday();
        } else if (dispatch.equals("staff.work.order.list.today") || dispatch.equals("staff.work.order.list")) {
            WorkListByDateParentResponseBean workList = (WorkListByDateParentResponseBean) entity;
            List<WorkListByDateResponseBean> taskList = workList.getList();
            // The list is cleared before anything else, so an empty reply also clears the rows
            // shown before.
            mWorkByDateList.clear();
            if (taskList != null && taskList.size() > 0) {
                mPullDownView.setVisibility(View.VISIBLE);
                mNoTaskTv.setVisibility(View.GONE);
                Iterator<WorkListByDateResponseBean> taskListIterator = taskList.iterator();
                // Rows whose attendance is 1 are removed from the reply list through its iterator
                // before it is copied into the adapter's list. For example, rows with attendance
                // 0, 1, 0 leave two rows to show.
                while (taskListIterator.hasNext()) { // 删除考勤列表中已经完成的考勤
                    WorkListByDateResponseBean bean = taskListIterator.next();
                    if (bean.getAttendance() == 1) {
                        taskListIterator.remove();
                    }
                }
                mWorkByDateList.addAll(taskList);
                mAdapter.notifyDataSetChanged();
                mPullDownView.notifyDidRefresh(true);
            } else {
                // When there are no tasks, the list is hidden and the tip text is shown in its
                // place.
                mPullDownView.setVisibility(View.GONE);
                mNoTaskTv.setVisibility(View.VISIBLE);
            }
        } else if (dispatch.equals("system.report.clientid")) {
            mUserPreferences.setIsUploadedCid(true);
        } else if (dispatch.endsWith(".details")) {
            // The type comes from the most recent push payload, not from the reply. Only the bean
            // matching that type is cast and passed, and the other two slots are null.
            int type = mPayloadBean.getType();
            mGrabOrderDialog = new GrabOrderDialog(this, type, type == 4 ? (InstallParentBean) entity : null,
                    type == 5 ? (RepairParentBean) entity : null, type == 6 ? (RenewParentBean) entity : null);
            mGrabOrderDialog.setListener(this);
            mGrabOrderDialog.show();
        } else if (dispatch.endsWith(".answer")) {
            /* 抢单成功跳转到电话联系 */
            if (((BooleanResponse) entity).isSuccess()) {
                // The call screen is picked by push type minus 4. For example, type 6 gives index
                // 2, which is RenewCallPhoneActivity. It gets the order id from the same payload
                // that the grab dialog showed.
                Class<?>[] callPhones = {InstallCallPhoneActivity.class, RepairCallPhoneActivity.class, RenewCallPhoneActivity.class};
                Intent intent = new Intent(this, callPhones[mPayloadBean.getType() - 4]);
                intent.putExtra("order_id", mPayloadBean.getData().getOrder_id());
                startActivity(intent);
            }
        }

    }

    /**
     * 监听退出登录
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Closes this screen when the "finish_home_page" broadcast is received. The receiver
            // is registered in onStart and unregistered in onDestroy.
            if (intent.getAction().equals("finish_home_page")) {
                finish();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter logout_filter = new IntentFilter();
        logout_filter.addAction("finish_home_page");
        // The receiver is registered in onStart, so it stays active while the screen is stopped
        // and can still finish the activity then.
        registerReceiver(receiver, logout_filter);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the step state is saved, matching the registration
        // in onStart.
        unregisterReceiver(receiver);
        //当进行的任务进度恢复之后置为0
        if (mUserPreferences.getProgandaStartStep() != 0 || mUserPreferences.getMaintainStartStep() != 0
                || mUserPreferences.getRepairStartStep() != 0 || mUserPreferences.getRenewStartStep() != 0
                || mUserPreferences.getInstallStartStep() != 0) {
            mUserPreferences.setCurrentStep(StepDetector.CURRENT_STEP);
        } else {
            mUserPreferences.setCurrentStep(0);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
