/*
 * Shows an installation order that is waiting to be worked on. It fetches the order detail from
 * the server, fills in the customer's time, name and address, draws each service area from the
 * detail's path data as a polygon on a Baidu map, and tracks the device position as the map's
 * location dot. Drawing goes through a main-thread Handler, one message per polygon. The call
 * button dials the customer, but an order opened without a booking is first routed to
 * InstallOrderTimeActivity. The check-in button posts the stored coordinates and, on success,
 * records the task in global preferences, broadcasts the install start to StepService and moves to
 * InstallingActivity.
 */
package cn.com.quamelio.runman.activity.install;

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
import cn.com.quamelio.runman.bean.response.InstallParentBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.map.AppLocationListener;
import cn.com.quamelio.runman.map.MapUtils;
import cn.com.quamelio.runman.net.NetWorkController;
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
 * 新安装工打电话中界面
 */
public class InstallCallPhoneActivity extends BaseActivity implements View.OnClickListener,
        NetWorkController.NetWorkCallBack, AppLocationListener.LocalListener {
    //地图
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private BitmapDescriptor mCurrentMarker;
    private OverlayManager mOverlayManager;
    private AppLocationListener mAppLocation;
    //用户覆盖标注
    private Marker mCustomerMarker;
    /**
     * Message code for messages that carry one polygon's point list to the handler, and the only
     * code the handler reacts to.
     */
    private final int DRAW_LINE_ON_MAP = 1001;
    /**
     * Holds the most recently parsed polygon; setData clears and refills it for each polygon, so
     * after parsing it holds only the last one.
     */
    private List<LatLng> mPointList = new ArrayList<LatLng>();
    /**
     * Label drawn at each polygon's center; setData sets it to the order address before each
     * message, and the handler reads it only when it processes that message.
     */
    private String mCurGourpName = "";
    //UI
    private TextView mOrderIdTv;
    private TextView mTopicTv;
    private ImageView mBackIv;
    private TextView mTimeTv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private ImageView mCallPhoneIv;
    private LinearLayout mBottomLayout;
    private TextView mOrderTimeTv;
    private Button mWorkRightNowBtn;
    private TextView mBusinessTv;
    private TextView mTakeEffectDateTv;
    private TextView mMoneyTv;
    //数据
    private boolean isOrdered;
    private InstallParentBean mDetailBean;
    private String mOrderId;
    /**
     * Filled by setData; it stays null until the detail response arrives, so the dial button has
     * no number before then.
     */
    private String mCustomerPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_callphone);
        // Extras must be read before initView, because initView decides from isOrdered whether to
        // show the bottom bar.
        if (getIntent() != null) {
            isOrdered = getIntent().getBooleanExtra("repair_status_tag", false);
            mOrderId = getIntent().getStringExtra("order_id");
        }
        initView();
        initMap();
        // The detail request parses the id as an integer, so it is sent only for a non-empty id; a
        // non-numeric id would still throw NumberFormatException there.
        if (!TextUtils.isEmpty(mOrderId)) {
            requestOrderDetail(mOrderId);
        }
        // onDestroy calls removeLocalListener on the listener fetched here, so this step must run
        // for teardown to work.
        setListener();
        // Starts location updates and asks for a fix; fixes arrive in locSuccess through the
        // listener registered by setListener.
        DrApplication.getInstance().startLoc();
        DrApplication.getInstance().requestLoc();
    }

    private void initView() {
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
        mTopicTv = (TextView) findViewById(R.id.tv_topic);
        mTopicTv.setText(R.string.topic_install);
        mBackIv = (ImageView) findViewById(R.id.iv_left);
        mBackIv.setVisibility(View.VISIBLE);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = (TextView) findViewById(R.id.tv_customer_name);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mCallPhoneIv = (ImageView) findViewById(R.id.iv_call_phone);
        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        mOrderTimeTv = (TextView) findViewById(R.id.tv_order_time);
        mWorkRightNowBtn = (Button) findViewById(R.id.btn_work_right_now);
        mBusinessTv = (TextView) findViewById(R.id.tv_business);
        mTakeEffectDateTv = (TextView) findViewById(R.id.tv_take_effect_date);
        mMoneyTv = (TextView) findViewById(R.id.tv_pay_money);
        if (isOrdered) {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        mBackIv.setOnClickListener(this);
        mCallPhoneIv.setOnClickListener(this);
        // The shared application location listener delivers fixes to this activity until onDestroy
        // removes it.
        mAppLocation = DrApplication.getInstance().getLocListener();
        mAppLocation.setLocalListener(this);
        mWorkRightNowBtn.setOnClickListener(this);
    }

    /* *
     * 社区覆盖物颜色标注的函数
     */
    private int getBackGroundColor(int type) {
        // Colour strings come from the order_colors array, and type indexes it directly, so it
        // must be below the array length; addEnclosureToMap always passes 0.
        String[] colorsArr = getResources().getStringArray(R.array.order_colors);
        return Color.parseColor(colorsArr[type]);
    }

    private void addEnclosureToMap(List<LatLng> list, String community_name) {
        // Zooms before drawing; the constant "17.0" always parses, so the toast in perfomZoom is
        // never reached from this call.
        perfomZoom("17.0");
        OverlayOptions ooPolygon = new PolygonOptions().points(list).stroke(
                new Stroke(3, getColorFormResource(R.color.text_dark_red))).fillColor(getBackGroundColor(0));
        mBaiduMap.addOverlay(ooPolygon);
        // The center from MapUtils anchors the name label, the customer marker and the final pan,
        // so all three share one point.
        LatLng center = MapUtils.getCenterPoint(list);
        OverlayOptions centerTextOverLay = new TextOptions().bgColor(0xAAFFFF00)
                .fontSize(getResources().getDimensionPixelSize(R.dimen.text_smallest)).fontColor(getColorFormResource(R.color.text_gray))
                .text(community_name).position(center);
        mBaiduMap.addOverlay(centerTextOverLay);
        showCustomerOverlay(center);
        MapStatusUpdate centerStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
        // Every polygon pans the map, so with several polygons the last one handled ends up
        // centered.
        mBaiduMap.animateMapStatus(centerStatusUpdate);
    }

    /* *
     * 地图缩放到指定级别
     */
    private void perfomZoom(String zoomLevelStr) {
        try {
            // For example "17.0" parses to 17.0f; a string that isn't a number is reported by
            // toast instead of zooming.
            float zoomLevel = Float.parseFloat(zoomLevelStr);
            MapStatusUpdate zoomStatusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(zoomStatusUpdate);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入正确的缩放级别", Toast.LENGTH_SHORT).show();
        }
    }

    private void initMap() {
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        // The location layer must be enabled for the data that locSuccess passes to
        // setMyLocationData to be shown.
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_meeting_position);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        // This manager adds no overlays of its own and its click callbacks return false, leaving
        // marker and polyline clicks unconsumed; showCustomerOverlay uses it only for zoomToSpan.
        mOverlayManager = new OverlayManager(mBaiduMap) {
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                return null;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }

            @Override
            public boolean onMarkerClick(Marker maker) {
                return false;
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Assumes onCreate ran fully, since mBaiduMap and mAppLocation are both set there;
        // removing the listener stops fixes reaching a destroyed screen.
        mBaiduMap.setMyLocationEnabled(false);
        mAppLocation.removeLocalListener();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // With the view nulled, locSuccess and the pause and resume hooks skip the map after
        // destruction.
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_call_phone:
                // An order opened without repair_status_tag has no booking yet, so the booking
                // screen is opened and this one is finished before the dial call below.
                if (!isOrdered) {
                    Intent intent = new Intent(this, InstallOrderTimeActivity.class);
                    intent.putExtra("order_id", mOrderId);
                    startActivity(intent);
                    finish();
                }
                Utils.callPhone(this, mCustomerPhone);
                break;
            case R.id.btn_work_right_now:
                // Check-in needs mOrderId to be a numeric string; the coordinates sent are the
                // ones held in GlobalConstant.
                requestInstallCheckIn();
                break;
        }

    }

    @Override
    public void locSuccess(BDLocation location) {
        // Fixes can arrive after onDestroy has nulled mMapView; those, and null fixes, are
        // dropped.
        if (location == null || mMapView == null) {
            return;
        }
        // Accuracy is taken from the fix radius, while direction is fixed at 100 degrees rather
        // than read from the fix.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);

    }

    /**
     * 展示用户位置覆盖物
     */
    private void showCustomerOverlay(LatLng latlng) {
        BitmapDescriptor customerBitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_user_on_map);
        // With a null point, no marker is added and the view is not re-spanned.
        if (latlng != null) {
            OverlayOptions ooCustomer = new MarkerOptions()
                    .position(latlng).icon(customerBitmap);
            // Each polygon adds a new marker, and this field keeps only the latest one returned by
            // addOverlay.
            mCustomerMarker = (Marker) (mBaiduMap.addOverlay(ooCustomer));
            mOverlayManager.zoomToSpan();
        }
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail(String order_id) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        // Integer.valueOf throws NumberFormatException for a non-numeric id; onCreate guards only
        // against an empty one.
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject("staff.open.details", requestBean);
        mNetController.post(request, InstallParentBean.class);
    }

    /**
     * 安装签到
     */
    private void requestInstallCheckIn() {
        showWaitingDialog();
        PlanMaintainSignRequestBean requestBean = new PlanMaintainSignRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(mOrderId));
        // GlobalConstant.LAT and LNG are sent as their string forms, so 39.91 becomes "39.91".
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        RequestJsonObject request = new RequestJsonObject("staff.open.checkin", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    /**
     * 为界面设置数据
     */
    private void setData(InstallParentBean bean) {
        // Phone, booking time, contact and address are all required; if any of them or the details
        // object is missing, the screen shows an error and closes without drawing anything.
        if (bean.getDetails() == null || bean.getDetails().getPhone() == null ||
                bean.getDetails().getBooking_time() == null || bean.getDetails().getContact() == null
                || bean.getDetails().getAddress() == null) {
            showToast(R.string.error_data);
            finish();
            return;
        }
        mCustomerPhone = bean.getDetails().getPhone();
        // The same booking time feeds two formats: hour and minute at the top, and the full date
        // with weekday in the bottom bar.
        mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails().getBooking_time()));
        mCustomerNameTv.setText(bean.getDetails().getContact());
        mAddressTv.setText(bean.getDetails().getAddress());
        mOrderTimeTv.setText(TimeUtil.getFormatTime("yyyy年MM月dd日 EEE HH:mm", bean.getDetails().getBooking_time()));
        mOrderIdTv.setText(mOrderId);
        // When the order has no extra text, the business line is hidden rather than shown empty.
        if (!TextUtils.isEmpty(bean.getDetails().getExtra())) {
            mBusinessTv.setText(bean.getDetails().getExtra());
        } else {
            mBusinessTv.setVisibility(View.GONE);
        }
        // Path is nested three deep: each entry is a JSON array of polygons, each polygon an array
        // of points, each point a two-element array. Null or empty arrays at the first two levels
        // are skipped.
        if (bean.getDetails().getPath() != null && bean.getDetails().getPath().size() > 0) {
            JSONArray communityArray;
            int size = bean.getDetails().getPath().size();
            for (int i = 0; i < size; i++) {
                communityArray = JSON.parseArray(bean.getDetails().getPath().get(i).toString());
                if (communityArray == null || communityArray.size() <= 0) {
                    continue;
                }
                int communitySize = communityArray.size();
                for (int j = 0; j < communitySize; j++) {
                    JSONArray pointArray = JSON.parseArray(communityArray.get(j).toString());
                    if (pointArray == null || pointArray.size() <= 0) {
                        continue;
                    }
                    int pointSize = pointArray.size();
                    List<LatLng> pointList = new ArrayList<LatLng>();
                    for (int m = 0; m < pointSize; m++) {
                        // 每个点为 [经度, 纬度]
                        JSONArray latlngArray = JSON.parseArray(pointArray.get(m).toString());
                        // Longitude comes first in the data, so a point [116.40, 39.91] becomes
                        // LatLng(39.91, 116.40).
                        double lng = latlngArray.getDoubleValue(0);
                        double lat = latlngArray.getDoubleValue(1);
                        LatLng latlng = new LatLng(lat, lng);
                        pointList.add(latlng);
                    }
                    // Each message carries its own polygon; the handler reads mCurGourpName when it
                    // handles the message.
                    mPointList.clear();
                    mPointList.addAll(pointList);
                    mCurGourpName = bean.getDetails().getAddress();
                    // The message owns pointList, a fresh list per polygon, so later polygons do
                    // not overwrite the one queued here.
                    handler.obtainMessage(DRAW_LINE_ON_MAP, pointList).sendToTarget();
                }
            }
        }
    }

    /**
     * Created on the activity's thread, so messages are handled on the main looper one at a time,
     * in the order setData sent them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DRAW_LINE_ON_MAP:
                    addEnclosureToMap((List<LatLng>) msg.obj, mCurGourpName);
                    break;
            }
        }
    };

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        if (dispatch.equals("staff.open.details")) {
            mDetailBean = (InstallParentBean) entity;
            if (mDetailBean != null) {
                // Asks for a fresh location fix before the map is filled with the order's
                // polygons.
                DrApplication.getInstance().requestLoc();
                setData(mDetailBean);
            }
        } else if (dispatch.equals("staff.open.checkin")) {
            BooleanResponse response = (BooleanResponse) entity;
            // A failed check-in only dismisses the dialog and leaves the screen open.
            if (response.isSuccess()) {
                // Marks an install task as active for mOrderId with work type 4, then notifies
                // StepService through its start action before opening InstallingActivity.
                mGlobalPreferences.setIsHasTask(true);
                mGlobalPreferences.setCurrentWorkType(4);
                mGlobalPreferences.setTaskOrderId(mOrderId);
                Intent receiverIntent = new Intent();
                receiverIntent.setAction(StepService.INSTALL_START_ACTION);
                sendBroadcast(receiverIntent);
                Intent activityIntent = new Intent(this, InstallingActivity.class);
                activityIntent.putExtra("order_id", mOrderId);
                startActivity(activityIntent);
                finish();
            }
        }
    }

    @Override
    public <T> void successList(String dispatch, List<T> list) {
        super.successList(dispatch, list);
    }

    @Override
    public void error(int code, String errorMessage) {
        super.error(code, errorMessage);
    }
}
