/*
 * Shows an order's customer, booking time and fault on a Baidu map, draws the community boundary
 * from the order details, and lets the technician call the customer or check in to start work.
 * onCreate reads the order id and the "repair_status_tag" flag, requests the order details, sets
 * up the map and registers for location updates from DrApplication. When the details arrive,
 * setData fills the views, parses each boundary polygon and posts it to the handler. The handler
 * draws each polygon with a label and a customer marker. A successful check-in stores the task in
 * global preferences, broadcasts StepService.REPAIR_START_ACTION and opens RepairingActivity.
 */
package cn.com.quamelio.runman.activity.repair;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.PlanMaintainSignRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.RepairParentBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.map.AppLocationListener;
import cn.com.quamelio.runman.map.MapUtils;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.StepService;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 维修与安装电话拨打地图界面
 */

public class RepairCallPhoneActivity extends BaseActivity implements AppLocationListener.LocalListener{

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor mCurrentMarker;
    private AppLocationListener mAppLocation;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private boolean isFirstLoc = true;
    private ImageView mCallPhoneIv;
    private TextView mTimeTv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private TextView mErrorReasonTv;
    private OverlayManager mOverlayManager;
    private String mCustomerPhone;
    private ImageView mBackIv;
    private LinearLayout mBottomLayout;
    private TextView mOrderTimeTv;
    private Button mWorkRightNowBtn;
    /**
     * Comes from the "repair_status_tag" extra; when true, the bottom start-work bar is shown and
     * the call icon dials without opening the booking screen.
     */
    private boolean isOrdered;
    private String mOrderId;
    private RepairParentBean mDetailBean;
    private TextView mTopicTv;
    private TextView mOrderIdTv;
    private Marker mCustomerMarker;
    /**
     * What code for messages that carry one polygon's point list to the handler.
     */
    private final int DRAW_LINE_ON_MAP = 1001;
    private List<LatLng> mPointList = new ArrayList<>();
    /**
     * Label drawn at the centre of each polygon; setData fills it with the order's address before
     * posting.
     */
    private String mCurGourpName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_callphone);
        // A missing extra leaves isOrdered false and mOrderId null, and then no detail request is
        // sent.
        if(getIntent() != null){
            isOrdered = getIntent().getBooleanExtra("repair_status_tag", false);
            mOrderId = getIntent().getStringExtra("order_id");
        }
        // The intent is read before initView because initView uses isOrdered; initMap and
        // setListener come after because they use the views it looks up.
        initView();
        if(!TextUtils.isEmpty(mOrderId)){
            requestOrderDetail(mOrderId);
        }
        initMap();
        setListener();
    }

    private void initView() {
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
        mTopicTv = (TextView) findViewById(R.id.tv_topic);
        mTopicTv.setText(R.string.repair);
        mBackIv = (ImageView) findViewById(R.id.iv_left);
        mBackIv.setVisibility(View.VISIBLE);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mErrorReasonTv = (TextView) findViewById(R.id.tv_error_reason);
        mMapView = (MapView) findViewById(R.id.mapView);
        mCallPhoneIv = (ImageView) findViewById(R.id.iv_call_phone);
        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        mOrderTimeTv = (TextView) findViewById(R.id.tv_order_time);
        mWorkRightNowBtn = (Button) findViewById(R.id.btn_work_right_now);
        if(isOrdered){
            mBottomLayout.setVisibility(View.VISIBLE);
        }
        // Starts the shared locator and asks for a fix; results reach locSuccess once setListener
        // has registered this activity.
        DrApplication.getInstance().startLoc();
        DrApplication.getInstance().requestLoc();
    }

    private void setListener(){
        mBackIv.setOnClickListener(this);
        mCallPhoneIv.setOnClickListener(this);
        // The location listener belongs to DrApplication; this activity only attaches itself here
        // and detaches in onDestroy.
        mAppLocation = DrApplication.getInstance().getLocListener();
        mAppLocation.setLocalListener(this);
        mWorkRightNowBtn.setOnClickListener(this);
    }

    private void initMap(){
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_meeting_position);
        // The configuration turns on the direction indicator and passes no custom marker icon.
        mBaiduMap.setMyLocationConfigeration(new
                MyLocationConfiguration(mCurrentMode, true, null));
        // The overlay manager is used only for zoomToSpan; its click callbacks return false so
        // taps are not consumed, and it supplies no overlay options of its own.
        mOverlayManager = new OverlayManager(mBaiduMap) {

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }

            @Override
            public List<OverlayOptions> getOverlayOptions() {
                return null;
            }
        };
    }

    /**
     * Looks up the colour string at index type in the map_overlay_colors array and parses it; type
     * must lie within the array, and each entry must be a colour Color.parseColor accepts, or it
     * throws.
     */
    private int getBackGroundColor(int type) {
        String[] colorsArr = getResources().getStringArray(R.array.map_overlay_colors);
        return Color.parseColor(colorsArr[type]);
    }

    /**
     * 在地图上绘制小区范围、名称和客户位置，并将地图移到范围中心
     */
    private void addEnclosureToMap(List<LatLng> list, String community_name) {
        perfomZoom("17.0");
        OverlayOptions ooPolygon = new PolygonOptions().points(
                list).stroke(new Stroke(3, getColorFormResource(R.color
                .text_dark_red))).fillColor(getBackGroundColor(4));
        // Overlays are added rather than replaced, so each posted polygon adds its own shape,
        // label and customer marker to the map.
        mBaiduMap.addOverlay(ooPolygon);
        // The computed centre is used for the name label, the customer marker and the final pan.
        LatLng center = MapUtils.getCenterPoint(list);
        OverlayOptions centerTextOverLay = new TextOptions()
                .bgColor(0xAAFFFF00)
                .fontSize(getResources().getDimensionPixelSize(R.dimen.text_smallest))
                .fontColor(getColorFormResource(R.color.text_gray))
                .text(community_name)
                .position(center);
        mBaiduMap.addOverlay(centerTextOverLay);
        showCustomerOverlay(center);
        MapStatusUpdate centerStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
        mBaiduMap.animateMapStatus(centerStatusUpdate);
    }

    /**
     * Parses the level from a string and animates to it; a string that is not a float shows a
     * toast instead of zooming. In this file the only caller passes "17.0".
     */
    private void perfomZoom(String zoomLevelStr) {
        try {
            float zoomLevel = Float.parseFloat(zoomLevelStr);
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(u);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入正确的缩放级别", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Detaching the listener stops locSuccess calls on this destroyed screen; mMapView is then
        // nulled, and locSuccess also checks for that.
        mAppLocation.removeLocalListener();
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The MapView must be told about pause and resume so the map follows the activity's
        // lifecycle.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    private void setData(RepairParentBean bean){
        // If the details, booking time, contact or address is missing, the screen closes with an
        // error toast; phone and extra are not checked here.
        if(bean.getDetails() == null || bean.getDetails().getBooking_time() == null || bean.getDetails().getContact() == null || bean.getDetails().getAddress() == null){
            showToast(R.string.error_data);
            finish();
        }else{
            mCustomerPhone = bean.getDetails().getPhone();
            mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails().getBooking_time()));
            mCustomerNameTv.setText(bean.getDetails().getContact());
            mAddressTv.setText(bean.getDetails().getAddress());
            // The full date with weekday (EEE) goes in the bottom bar, while mTimeTv above shows
            // only HH:mm.
            mOrderTimeTv.setText(TimeUtil.getFormatTime("yyyy年MM月dd日 EEE HH:mm", bean.getDetails().getBooking_time()));
            mErrorReasonTv.setText(bean.getDetails().getExtra());
            mOrderIdTv.setText(mOrderId);
            //绘制小区范围，坐标点为 [经度, 纬度]
            if(bean.getDetails().getPath()!=null&&bean.getDetails().getPath().size()>0){
                // Path is nested three deep: each entry is a list of polygons, each polygon a list
                // of points. For example, the entry
                // [[[116.40,39.90],[116.41,39.90],[116.41,39.91]]] yields one polygon of three
                // points.
                int size=bean.getDetails().getPath().size();
                for (int i=0;i<size;i++){
                    // Each level is turned back into text with toString and parsed again with
                    // fastjson, so every element must itself be valid JSON array text.
                    JSONArray communityArray=JSON.parseArray(bean.getDetails().getPath().get(i).toString());
                    if(communityArray!=null&&communityArray.size()>0){
                        int communitySize=communityArray.size();
                        for(int j=0;j<communitySize;j++){
                            JSONArray pointArray=JSON.parseArray(communityArray.get(j).toString());
                            if(pointArray!=null&&pointArray.size()>0){
                                int pointSize=pointArray.size();
                                List<LatLng> pointList=new ArrayList<>();
                                for(int m=0;m<pointSize;m++){
                                    JSONArray latlngArray=JSON.parseArray(pointArray.get(m).toString());
                                    double lng = latlngArray.getDoubleValue(0);
                                    double lat = latlngArray.getDoubleValue(1);
                                    // LatLng takes latitude first, so the stored pair is swapped;
                                    // [116.40,39.90] becomes LatLng(39.90, 116.40).
                                    LatLng latlng=new LatLng(lat,lng);
                                    pointList.add(latlng);
                                }
                                // mPointList is overwritten for each polygon, so after the loops
                                // it holds only the last one.
                                mPointList.clear();
                                mPointList.addAll(pointList);
                                mCurGourpName =  bean.getDetails().getAddress();
                                // Drawing is posted to the handler rather than done inline, so it
                                // runs after setData has returned; each message carries its own polygon.
                                handler.obtainMessage(DRAW_LINE_ON_MAP, pointList).sendToTarget();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_call_phone:
                // Before a booking exists, the call icon opens the booking screen for this order
                // and finishes this one; the dialling below still runs in both cases when a phone
                // number is known.
                if(!isOrdered){
                    Intent intent = new Intent(this, OrderMeetingTimeActivity.class);
                    intent.putExtra("order_id", mOrderId);
                    startActivity(intent);
                    finish();
                }
                if(!TextUtils.isEmpty(mCustomerPhone)){
                    Utils.callPhone(this, mCustomerPhone);
                }
                break;
            case R.id.btn_work_right_now:
                requestCheckIn(mOrderId);
                break;
        }
    }
    @Override
    public void locSuccess(BDLocation location) {
        // Ignores null fixes and fixes that arrive after onDestroy has nulled mMapView.
        if (location == null || mMapView == null) {
            return;
        }
        // The accuracy radius and coordinates come from the fix, but the direction is a fixed
        // value rather than a sensor reading.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locData);
    }

    /**
     * Same "staff.service.details" request as the booking screen; Integer.valueOf throws if
     * order_id is not a decimal integer string.
     */
    private void requestOrderDetail(String order_id) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject(
                "staff.service.details", requestBean);
        mNetController.post(request, RepairParentBean.class);
    }

    /**
     * Posts "staff.service.checkin" with the order id and the position held in GlobalConstant.LAT
     * and LNG, sent as strings; the reply is parsed as BooleanResponse.
     */
    private void requestCheckIn(String order_id){
        showWaitingDialog();
        PlanMaintainSignRequestBean requestBean = new PlanMaintainSignRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(order_id));
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        RequestJsonObject request = new RequestJsonObject("staff.service.checkin", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    private void showCustomerOverlay(LatLng latlng){
        BitmapDescriptor customerBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_user_on_map);
        // A null position adds no marker; mCustomerMarker keeps the marker added most recently.
        if(latlng != null){
            OverlayOptions ooCustomer = new MarkerOptions().position(latlng)
                    .icon(customerBitmap);
            mCustomerMarker = (Marker) (mBaiduMap.addOverlay(ooCustomer));
            mOverlayManager.zoomToSpan();
        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        // A detail reply triggers another location request before the views and polygons are
        // filled.
        if(dispatch.equals("staff.service.details")){
            mDetailBean = (RepairParentBean)entity;
            if(mDetailBean != null){
                DrApplication.getInstance().requestLoc();
                setData(mDetailBean);
            }
        } else if(dispatch.equals("staff.service.checkin")){
            BooleanResponse response = (BooleanResponse) entity;
            // A failed check-in leaves the user on this screen; on success, the task flag, work
            // type and order id are saved before StepService is notified and the repair screen
            // opens.
            if(response.isSuccess()){
                mGlobalPreferences.setIsHasTask(true);
                mGlobalPreferences.setCurrentWorkType(5);
                mGlobalPreferences.setTaskOrderId(mOrderId);
                Intent receiverIntent = new Intent();
                receiverIntent.setAction(StepService.REPAIR_START_ACTION);
                sendBroadcast(receiverIntent);
                Intent startWorkIntent = new Intent(this, RepairingActivity.class);
                startWorkIntent.putExtra("order_id", mOrderId);
                startActivity(startWorkIntent);
                finish();
            }
        }
    }

    /**
     * List replies and errors are handled by BaseActivity alone.
     */
    @Override
    public <T> void successList(String dispatch, List<T> list) {
        super.successList(dispatch, list);
    }

    @Override
    public void error(int code, String errorMessage) {
        super.error(code, errorMessage);
    }
    /**
     * The handler runs on the looper of the thread that builds the activity, so drawing happens on
     * the UI thread; each DRAW_LINE_ON_MAP message's obj must be a List<LatLng>, and the label is
     * read from mCurGourpName at the time the message is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DRAW_LINE_ON_MAP:
                   addEnclosureToMap((List<LatLng>) msg.obj,mCurGourpName);
                    break;
                default:
                    break;
            }
        }

    };
}
