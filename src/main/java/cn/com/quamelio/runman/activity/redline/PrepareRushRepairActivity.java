/*
 * Shows one rush-repair order before work begins: it loads the order's details from the server,
 * outlines the order's areas on a Baidu map, and lets the user choose a construction before
 * checking in. The order id arrives as an intent extra. The details reply fills the text views and
 * queues one handler message per area ring, and each message draws a polygon with a label. The
 * construction comes back from ConstructionListActivity through onActivityResult with request code
 * 100, and check-in is sent only after one is chosen. A successful check-in broadcasts
 * StepService's rush-repair start action and hands the order to RushRepairingActivity.
 */
package cn.com.quamelio.runman.activity.redline;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quamelio.runman.Construction;
import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.RushRepairCheckInRequest;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.RushRepairParentBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.map.AppLocationListener;
import cn.com.quamelio.runman.map.MapUtils;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.StepService;
import cn.com.quamelio.runman.utils.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

public class PrepareRushRepairActivity extends BaseActivity implements
        AppLocationListener.LocalListener {
    private RelativeLayout mChooseConstructionLayout;
    private ImageView mBackIv;
    private TextView mTopicTv;
    private Button mWorkRightNowBtn;
    private TextView mOrderIdTv;
    private TextView mTimeTv;
    private TextView mAddressTv;
    private TextView mRepairTypeTv;
    private TextView mConstructionTv;

    private MyLocationConfiguration.LocationMode mCurrentMode;
    private AppLocationListener mAppLocation;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private OverlayManager mOverlayManager;
    private String mOrderId;
    private Construction mSelectedConstructionBean;
    /**
     * The message what code used for each queued area ring.
     */
    private final int DRAW_LINE_ON_MAP = 1001;
    /**
     * Overwritten for every ring that setDetail parses, so after parsing it holds only the last
     * ring.
     */
    private List<LatLng> mPointList = new ArrayList<>();
    /**
     * The label drawn at the centre of each ring. setDetail sets it to the order's community name
     * before queuing each message.
     */
    private String mCurGourpName = "";
    private String mConstructionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_rushrepair);
        if (getIntent() != null) {
            // The order id stays null when the extra is missing. The later TextUtils.isEmpty
            // checks then skip both the label and the details request.
            mOrderId = getIntent().getStringExtra("order_id");
        }
        // initView must run first, because it binds the text views that the details reply fills
        // and the label that shows the order id.
        initView();
        if (!TextUtils.isEmpty(mOrderId)){
            requestOrderDetail(mOrderId);
        }
        // The map is set up after the request is sent. The drawing itself goes through the
        // handler, so it runs in a later main-thread message rather than inside setDetail.
        initMap();
        setListener();
    }

    private void initView() {
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
        if (!TextUtils.isEmpty(mOrderId)){
            mOrderIdTv.setText(mOrderId);
        }
        mTopicTv = (TextView) findViewById(R.id.tv_topic);
        mTopicTv.setText(R.string.topic_rush_repair);
        mBackIv = (ImageView) findViewById(R.id.iv_left);
        mBackIv.setVisibility(View.VISIBLE);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mRepairTypeTv = (TextView) findViewById(R.id.tv_repair_type);
        mChooseConstructionLayout = (RelativeLayout) findViewById(R.id.rl_choose_construction);
        mConstructionTv = (TextView) findViewById(R.id.tv_construction);

        mMapView = (MapView) findViewById(R.id.mapView);
        mWorkRightNowBtn = (Button) findViewById(R.id.btn_start_work);
        // Starts location on the application object and asks it for a fix. setListener then
        // registers this activity on the app-wide listener to receive callbacks.
        DrApplication.getInstance().startLoc();
        DrApplication.getInstance().requestLoc();
    }

    private void initMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));

        mOverlayManager = new OverlayManager(mBaiduMap) {

            @Override
            public boolean onPolylineClick(Polyline arg0) {
                return false;
            }

            @Override
            public boolean onMarkerClick(Marker arg0) {
                return false;
            }

            @Override
            public List<OverlayOptions> getOverlayOptions() {
                return null;
            }
        };

    }

    private void setListener() {
        mBackIv.setOnClickListener(this);
        mAppLocation = DrApplication.getInstance().getLocListener();
        // The registration is undone in onDestroy, so the shared listener stops calling back into
        // a finished activity.
        mAppLocation.setLocalListener(this);
        mWorkRightNowBtn.setOnClickListener(this);
        mChooseConstructionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.rl_choose_construction:
                Intent intent = new Intent(this, ConstructionListActivity.class);
                // Request code 100 is the case that onActivityResult handles. The list activity
                // answers with result code 100, but that result code is not checked here.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_start_work:
                // Both conditions are checked: the label must no longer show the
                // choose-construction prompt, and a construction object must be held. Otherwise a
                // toast is shown instead of sending check-in.
                if (mConstructionTv.getText().toString().equals(getString(R.string.choose_construction))
                        || mSelectedConstructionBean == null) {
                    showToast(R.string.toast_choose_construction);
                } else {
                    requestCheckIn(mOrderId);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // A null intent leaves the previous choice as it was. An intent without the extra
                // clears the choice and restores the prompt text and its grey color.
                if (data != null) {
                    mSelectedConstructionBean = (Construction) data.getSerializableExtra("construction");
                    if (mSelectedConstructionBean != null) {
                        mConstructionTv.setText(mSelectedConstructionBean.getName());
                        mConstructionTv.setTextColor(getColorFormResource(R.color.global_black));
                    } else {
                        mConstructionTv.setText(R.string.choose_construction);
                        mConstructionTv.setTextColor(getColorFormResource(R.color.text_mid_gray));
                    }
                }
                break;
        }
    }

    @Override
    public void locSuccess(BDLocation location) {
    }

    @Override
    protected void onDestroy() {
        // Turns off the my-location layer and detaches the location callback before the MapView is
        // destroyed. mMapView is then nulled so the null checks in onPause and onResume skip it.
        mBaiduMap.setMyLocationEnabled(false);
        mAppLocation.removeLocalListener();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            // The MapView is given the activity's pause and resume so that it pauses and resumes
            // its own rendering with the activity.
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    /**
     * Draws one ring as a filled polygon with a 3-pixel stroke, using the first color of
     * map_overlay_colors as the fill. It then places the name as a text overlay at the point
     * returned by MapUtils.getCenterPoint and animates the camera there at zoom level 18. Each
     * call moves the camera, so with several rings the view ends on the last one handled.
     */
    private void addEnclosureToMap(List<LatLng> list, String community_name) {
        OverlayOptions ooPolygon = new PolygonOptions()
                .points(list)
                .stroke(new Stroke(3, getColorFormResource(R.color.text_dark_red)))
                .fillColor(getBackGroundColor(0));
        mBaiduMap.addOverlay(ooPolygon);
        LatLng center = MapUtils.getCenterPoint(list);
        OverlayOptions centerTextOverLay = new TextOptions().bgColor(0xAAFFFF00)
                .fontSize(getResources().getDimensionPixelSize(R.dimen.text_smallest))
                .fontColor(getColorFormResource(R.color.text_gray)).text(community_name)
                .position(center);
        mBaiduMap.addOverlay(centerTextOverLay);
        MapStatusUpdate centerStatusUpdate = MapStatusUpdateFactory
                .newLatLngZoom(center, Float.valueOf("18.0"));
        mBaiduMap.animateMapStatus(centerStatusUpdate);
    }

    /**
     * 获取填充颜色.
     *
     * @param type 颜色类型
     * @return 返回颜色.
     */
    private int getBackGroundColor(int type) {
        String colorsArr[] = getResources().getStringArray(R.array.map_overlay_colors);
        // type indexes straight into the resource array, so a value past its end throws
        // ArrayIndexOutOfBoundsException. Color.parseColor throws IllegalArgumentException on an
        // entry it cannot parse.
        return Color.parseColor(colorsArr[type]);
    }

    /**
     * 设置工单详情.
     *
     * @param detailBean 详情实体对象.
     */
    private void setDetail(RushRepairParentBean detailBean) {
        // The details object and all four fields (begin time, end time, community name and work
        // name) must be non-null. If any is missing, the user is shown a toast and the activity
        // closes. Only the begin time is displayed, as HH:mm.
        if (detailBean.getDetails() != null && detailBean.getDetails().getBegin_time() != null
                && detailBean.getDetails().getEnd_time() != null && detailBean.getDetails().getCommunity_name() != null
                && detailBean.getDetails().getWork_name() != null) {
            String startTime = TimeUtil.getFormatTime("HH:mm", detailBean.getDetails().getBegin_time());
            mTimeTv.setText(startTime);
            mAddressTv.setText(detailBean.getDetails().getCommunity_name());
            mRepairTypeTv.setText(detailBean.getDetails().getWork_name());

            if (detailBean.getDetails().getPath() != null && detailBean.getDetails().getPath().size() > 0) {
                int size = detailBean.getDetails().getPath().size();
                for (int i = 0; i < size; i++) {
                    // The path is nested three levels deep: each path entry is a JSON array of
                    // rings, each ring is an array of points, and each point is a two-number
                    // array.
                    JSONArray communityArray = JSON.parseArray(detailBean.getDetails().getPath().get(i).toString());
                    if (communityArray != null && communityArray.size() > 0) {
                        int communitySize = communityArray.size();
                        //循环每个片区
                        for (int j = 0; j < communitySize; j++) {
                            JSONArray pointArray = JSON.parseArray(communityArray.get(j).toString());
                            if (pointArray != null && pointArray.size() > 0) {
                                int pointSize = pointArray.size();
                                List<LatLng> pointList = new ArrayList<>();
                                for (int m = 0; m < pointSize; m++) {
                                    JSONArray latlngArray = JSON.parseArray(pointArray.get(m).toString());
                                    // Points are stored as [longitude, latitude], but LatLng takes
                                    // latitude first, so the order is swapped here. For example,
                                    // [116.40, 39.90] becomes LatLng(39.90, 116.40).
                                    double lng = latlngArray.getDoubleValue(0);
                                    double lat = latlngArray.getDoubleValue(1);
                                    LatLng latlng = new LatLng(lat, lng);
                                    pointList.add(latlng);
                                }
                                mPointList.clear();
                                mPointList.addAll(pointList);
                                mCurGourpName = detailBean.getDetails().getCommunity_name();
                                // Each message carries its own ring; the handler reads
                                // mCurGourpName when it handles the message.
                                handler.obtainMessage(DRAW_LINE_ON_MAP, pointList).sendToTarget();
                            }
                        }
                    }
                }
            }
        } else {
            showToast(R.string.toast_no_detail);
            finish();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. Messages
     * from setDetail are therefore handled only after setDetail returns, and the polygon overlays
     * are added in the order the rings were queued.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DRAW_LINE_ON_MAP:
                    // msg.obj is the point list built for that ring, not mPointList, so each ring
                    // keeps its own points even though mPointList is overwritten.
                    addEnclosureToMap((List<LatLng>) msg.obj, mCurGourpName);
                    break;
            }
        }
    };

    private void requestOrderDetail(String order_id) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        // Integer.valueOf throws NumberFormatException if the intent's order id is not a decimal
        // integer.
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject("staff.rush.repair.details",
                requestBean);
        mNetController.post(request, RushRepairParentBean.class);
    }

    private void requestCheckIn(String order_id) {
        showWaitingDialog();
        RushRepairCheckInRequest requestBean = new RushRepairCheckInRequest();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        // The construction id and the order id are both parsed as integers. The coordinates sent
        // come from GlobalConstant, not from locSuccess here.
        requestBean.setConstruction_id(Integer.valueOf(mSelectedConstructionBean.getId()));
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        RequestJsonObject request = new RequestJsonObject("staff.rush.repair.checkin",
                requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        // Replies are routed by the same dispatch strings that were used to build the requests,
        // and the waiting dialog is dismissed for both kinds.
        if (dispatch.equals("staff.rush.repair.details")) {
            RushRepairParentBean bean = (RushRepairParentBean) entity;
            setDetail(bean);

        } else if (dispatch.equals("staff.rush.repair.checkin")) {
            BooleanResponse bean = (BooleanResponse) entity;
            // A false check-in result leaves the user on this screen, and no message is shown
            // here.
            if (bean.isSuccess()) {
                //发送广播
                Intent receiverIntent = new Intent();
                receiverIntent.setAction(StepService.RUSHREPAIR_START_ACTION);
                sendBroadcast(receiverIntent);
                Intent intent = new Intent(this, RushRepairingActivity.class);
                // The order id is passed on as the same "order_id" extra that this activity reads,
                // and this screen finishes so that back does not return to it.
                intent.putExtra("order_id", mOrderId);
                startActivity(intent);
                finish();
            }
        }
    }
}
