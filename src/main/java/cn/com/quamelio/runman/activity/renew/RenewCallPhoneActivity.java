/*
 * Shows one renewal work order to a staff member and lets them call the customer, go to booking,
 * or check in. onCreate reads the booked flag and order id from the Intent, builds the views and
 * the Baidu map, then posts a staff.renew.details request. successEntity routes that reply to
 * setData, which fills the text views and turns the order's path data into polygons; these are
 * passed through the handler to addEnclosureToMap. Location fixes arrive through locSuccess while
 * the map view exists. A successful staff.renew.checkin reply records the running task in global
 * preferences, broadcasts the renew start action and moves on to RenewingActivity.
 */
package cn.com.quamelio.runman.activity.renew;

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
import cn.com.quamelio.runman.bean.response.RenewParentBean;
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
 * 描述：　续约拨打电话界面
 */
public class RenewCallPhoneActivity extends BaseActivity implements View.OnClickListener,
        NetWorkController.NetWorkCallBack, AppLocationListener.LocalListener {
    /**
     * True when the order already has a booked time. It shows the bottom check-in bar, and when it
     * is false the phone icon opens the booking screen first.
     */
    private boolean isOrdered;
    private ImageView mBackIv;
    private TextView mTopicTv;
    private TextView mTimeTv;
    private TextView mCustomerNameTv;
    private TextView mAddressTv;
    private ImageView mCallPhoneIv;
    private TextView mCustomerBusinessTv;
    private TextView mCustomerValidityPeriod;
    /**
     * Set only by setData, so it stays null until the details reply has been applied.
     */
    private String mCustomerPhone;
    private LinearLayout mBottomLayout;
    private TextView mOrderTimeTv;
    private Button mWorkRightNowBtn;
    private TextView mOrderIdTv;
    /**
     * Order id kept as a string from the Intent; each request converts it with Integer.valueOf, so
     * it must hold a decimal integer.
     */
    private String mOrderId;
    private TextView mChargeTv;
    private RenewParentBean mDetailBean;
    private AppLocationListener mAppLocation;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private BitmapDescriptor mCurrentMarker;
    private MyLocationConfiguration.LocationMode mCurrentMode;

    /**
     * The what code for messages that carry one polygon's points to the handler.
     */
    private final int DRAW_LINE_ON_MAP = 1001;
    private OverlayManager mOverlayManager;
    private Marker mCustomerMarker;
    /**
     * Holds the points of the last polygon parsed in setData; it is cleared before each refill, so
     * points from earlier polygons never pile up in it.
     */
    private List<LatLng> mPointList = new ArrayList<LatLng>();
    /**
     * Label drawn at each polygon's centre; setData sets it to the order address before each
     * message is sent.
     */
    private String mCurGourpName = "";

    /**
     * This Handler is bound to the Looper of the thread that builds the activity. The message
     * carries its own polygon; the drawing reads mCurGourpName when the message is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DRAW_LINE_ON_MAP:
                    // The cast holds because setData sends DRAW_LINE_ON_MAP only with a
                    // List<LatLng> as obj.
                    addEnclosureToMap((List<LatLng>) msg.obj, mCurGourpName);
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_callphone);
        if (getIntent() != null) {
            // Without the extra the order is treated as not yet booked.
            isOrdered = getIntent().getBooleanExtra("repair_status_tag", false);
            mOrderId = getIntent().getStringExtra("order_id");
        }
        // initView reads isOrdered, so the extras must be read first; setListener later uses the
        // views that initView looked up.
        initView();
        initMap();
        // No request is made without an id, which also keeps an empty string away from
        // Integer.valueOf in requestOrderDetail.
        if (!TextUtils.isEmpty(mOrderId)) {
            requestOrderDetail(mOrderId);
        }
        setListener();
        // Starts the shared location client and asks for a fix; results reach locSuccess once
        // setListener has registered this activity.
        DrApplication.getInstance().startLoc();
        DrApplication.getInstance().requestLoc();
    }

    private void initView() {
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
        mTopicTv = (TextView) findViewById(R.id.tv_topic);
        mTopicTv.setText(R.string.topic_renew);
        mBackIv = ((ImageView) findViewById(R.id.iv_left));
        mBackIv.setVisibility(View.VISIBLE);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mCustomerNameTv = ((TextView) findViewById(R.id.tv_customer_name));
        mAddressTv = ((TextView) findViewById(R.id.tv_address));
        mCustomerBusinessTv = (TextView) findViewById(R.id.tv_customer_business);
        mCustomerValidityPeriod = ((TextView) findViewById(R.id.tv_validity_period));
        mCallPhoneIv = (ImageView) findViewById(R.id.iv_call_phone);
        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        mOrderTimeTv = (TextView) findViewById(R.id.tv_order_time);
        mWorkRightNowBtn = (Button) findViewById(R.id.btn_work_right_now);
        mChargeTv = (TextView) findViewById(R.id.tv_charge);
        // The bottom bar with the check-in button is made visible only for booked orders;
        // otherwise it keeps the visibility set in the layout.
        if (isOrdered) {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        mBackIv.setOnClickListener(this);
        mCallPhoneIv.setOnClickListener(this);
        // Makes this activity the shared listener's target; onDestroy removes it again.
        mAppLocation = DrApplication.getInstance().getLocListener();
        mAppLocation.setLocalListener(this);
        mWorkRightNowBtn.setOnClickListener(this);
    }

    /**
     * 功能描述：　得到颜色
     * 参数描述：
     * 返回值：　返回 颜色
     */
    private int getBackGroundColor(int type) {
        // type indexes the colour array, so it must be below the array length or an
        // ArrayIndexOutOfBoundsException is thrown; each entry must be a colour string that
        // Color.parseColor accepts.
        String[] colorsArr = getResources().getStringArray(R.array.map_overlay_colors);
        return Color.parseColor(colorsArr[type]);
    }

    /**
     * Draws one polygon with a red outline and the index-5 fill colour, labels its centre with
     * community_name, puts the customer marker there and pans the map to it. Earlier overlays are
     * not removed, so several polygons stay visible together.
     */
    private void addEnclosureToMap(List<LatLng> list, String community_name) {
        perfomZoom("17.0");
        OverlayOptions ooPolygon = new PolygonOptions().points(list)
                .stroke(new Stroke(3, getColorFormResource(R.color.text_dark_red)))
                .fillColor(getBackGroundColor(5));
        mBaiduMap.addOverlay(ooPolygon);
        // The label, the customer marker and the camera all use this one computed centre.
        LatLng center = MapUtils.getCenterPoint(list);
        // 文字覆盖物
        OverlayOptions centerTextOverLay = new TextOptions().bgColor(0xAAFFFF00)
                .fontSize(getResources().getDimensionPixelSize(R.dimen.text_smallest))
                .fontColor(getColorFormResource(R.color.text_gray))
                .text(community_name).position(center);
        mBaiduMap.addOverlay(centerTextOverLay);
        showCustomerOverlay(center);
        MapStatusUpdate centerStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
        mBaiduMap.animateMapStatus(centerStatusUpdate);
    }

    private void perfomZoom(String zoomLevelStr) {
        try {
            // For the constant "17.0" passed by addEnclosureToMap this gives 17.0f; only a
            // non-numeric string reaches the toast.
            float zoomLevel = Float.parseFloat(zoomLevelStr);
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(u);
        } catch (NumberFormatException e) {
            Toast.makeText(RenewCallPhoneActivity.this, "请输入正确的缩放级别", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void initMap() {
        mMapView = (MapView)findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_meeting_position);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, null));

        // Overlay manager bound to the same map; showCustomerOverlay calls its zoomToSpan after
        // adding the customer marker. Its click callbacks return false, so they do not consume
        // those events.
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

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mBaiduMap.setMyLocationEnabled(false);
        // Teardown order: the location layer is switched off and the listener removed before the
        // map view is destroyed.
        mAppLocation.removeLocalListener();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Setting the field to null is what makes locSuccess drop any fix that arrives after this
        // point.
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The Baidu MapView is told about each lifecycle change; onPause and onResume pass it on
        // only while the view still exists.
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
                // An unbooked order first opens the booking screen with the same order id and
                // closes this one; the call below is still placed in both cases.
                if (!isOrdered) {
                    //进入预约界面
                    Intent intent = new Intent(this, RenewOrderTimeActivity.class);
                    intent.putExtra("order_id", mOrderId);
                    startActivity(intent);
                    finish();
                }
                // mCustomerPhone stays null until the details reply has been applied.
                Utils.callPhone(this, mCustomerPhone);
                break;
            case R.id.btn_work_right_now:
                //立即上工／普通已上工
                requestRenewCheckIn();
                break;
        }
    }

    @Override
    public void locSuccess(BDLocation location) {
        // map view 销毁后不在处理新接收的位置
        if (location == null || mMapView == null) {
            return;
        }
        // Copies the fix's radius and coordinates into the my-location layer; the heading is
        // always 100 and is not taken from the fix.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);
    }

    private void showCustomerOverlay(LatLng latlng) {
        // Adds a user icon at latlng and keeps the returned Marker; a null point adds nothing and
        // skips the zoom.
        BitmapDescriptor customerBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_user_on_map);
        if (latlng != null) {
            OverlayOptions ooCustomer = new MarkerOptions().position(latlng).icon(customerBitmap);
            mCustomerMarker = (Marker) mBaiduMap.addOverlay(ooCustomer);
            mOverlayManager.zoomToSpan();
        }
    }

    /**
     * 功能描述：　请求订单详情
     * 参数描述：　order_id:客户订单号
     * 返回值：　void
     */
    private void requestOrderDetail(String order_id) {
        // The dialog is dismissed in successEntity, where the reply arrives through the
        // NetWorkCallBack methods, keyed by the dispatch name.
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        // Integer.valueOf throws NumberFormatException for anything other than a decimal integer;
        // for example, "1024" becomes 1024.
        requestBean.setOrder_id(Integer.valueOf(order_id));
        RequestJsonObject request = new RequestJsonObject(
                "staff.renew.details", requestBean);
        mNetController.post(request, RenewParentBean.class);
    }

    /**
     * 功能描述：　续约签到
     * 参数描述：
     * 返回值：　void
     */
    private void requestRenewCheckIn() {
        showWaitingDialog();
        PlanMaintainSignRequestBean requestBean = new PlanMaintainSignRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(Integer.valueOf(mOrderId));
        // Check-in sends the coordinates currently held in GlobalConstant.LAT and LNG, converted
        // to strings.
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        RequestJsonObject request = new RequestJsonObject(
                "staff.renew.checkin", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    private void setData(RenewParentBean bean) {
        // If the details lack the phone, booking time, contact or address, the screen shows an
        // error toast and closes instead of rendering.
        if (bean.getDetails() == null || bean.getDetails().getPhone() == null ||
                bean.getDetails().getBooking_time() == null || bean.getDetails().getContact() == null
                || bean.getDetails().getAddress() == null) {
            showToast(R.string.error_data);
            finish();
            return;
        }
        mCustomerPhone = bean.getDetails().getPhone();
        // The booking time is shown twice: as hour and minute here, and as the full date with
        // weekday in the bottom bar.
        mTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getDetails().getBooking_time()));
        mCustomerNameTv.setText(bean.getDetails().getContact());
        mAddressTv.setText(bean.getDetails().getAddress());
        mOrderTimeTv.setText(TimeUtil.getFormatTime("yyyy年MM月dd日 EEE HH:mm", bean.getDetails().getBooking_time()));
        if (!TextUtils.isEmpty(bean.getDetails().getExtra())) {
            mCustomerBusinessTv.setText(bean.getDetails().getExtra());
        }
        mOrderIdTv.setText(mOrderId);
        //画地点图
        if (bean.getDetails().getPath() == null || bean.getDetails().getPath().size() <= 0) {
            return;
        }
        int size = bean.getDetails().getPath().size();
        for (int i = 0; i < size; i++) {
            // Path is nested three deep: each entry is a JSON array of polygons, each polygon is
            // an array of points, and each point is a two-element array in [lng, lat] order.
            JSONArray communityArray = JSON.parseArray(bean.getDetails().getPath().get(i).toString());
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
                    JSONArray latlngArray = JSON.parseArray(pointArray.get(m).toString());
                    // Index 0 is longitude and index 1 latitude, so the point [116.40, 39.90]
                    // becomes LatLng(39.90, 116.40), because the constructor takes latitude first.
                    double lng = latlngArray.getDoubleValue(0);
                    double lat = latlngArray.getDoubleValue(1);
                    LatLng latlng = new LatLng(lat, lng);
                    pointList.add(latlng);
                }
                // One message is sent per polygon, carrying that polygon's own points.
                mPointList.clear();
                mPointList.addAll(pointList);
                mCurGourpName = bean.getDetails().getAddress();
                // Drawing is queued through the handler, not done here. Each message carries its
                // own pointList, so a later polygon's points cannot overwrite an earlier one's
                // before it is drawn.
                handler.obtainMessage(DRAW_LINE_ON_MAP, pointList).sendToTarget();
            }

        }
    }

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        // Replies are routed by the dispatch name used when posting.
        if (dispatch.equals("staff.renew.details")) {
            mDetailBean = ((RenewParentBean) entity);
            if (mDetailBean != null) {
                // Asks for a fresh location fix each time details arrive, in addition to the fix
                // requested in onCreate.
                DrApplication.getInstance().requestLoc();
                setData(mDetailBean);
            }
        } else if (dispatch.equals("staff.renew.checkin")) {
            BooleanResponse response = (BooleanResponse) entity;
            // A false result leaves the user on this screen with nothing stored.
            if (response.isSuccess()) {
                mGlobalPreferences.setIsHasTask(true);
                // Records the running task as work type 6, the same number RenewOrderTimeActivity
                // passes to LetterMsg, together with this order id.
                mGlobalPreferences.setCurrentWorkType(6);
                mGlobalPreferences.setTaskOrderId(mOrderId);
                Intent receiverIntent = new Intent();
                // Informs StepService by broadcast that renewal work has started, before handing
                // over to RenewingActivity.
                receiverIntent.setAction(StepService.RENEW_START_ACTION);
                sendBroadcast(receiverIntent);
                Intent intent = new Intent(this, RenewingActivity.class);
                intent.putExtra("order_id", mOrderId);
                startActivity(intent);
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
