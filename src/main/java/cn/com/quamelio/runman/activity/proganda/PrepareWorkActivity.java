/*
 * Shows a campaign work order before work starts: its time, place and work type, with the assigned
 * communities drawn as outlined polygons on a Baidu map. onCreate reads the order_id extra and
 * posts a "staff.campaign.details" request. successEntity passes the reply to setDetail, which
 * closes the screen if required fields are missing. Otherwise setDetail parses the nested path
 * data into point lists and posts each one to the handler for drawing. The status button posts
 * "staff.campaign.checkin"; on success the screen broadcasts StepService's start action, opens
 * ProgandaWorkingActivity with the same order id and finishes. The MapView is forwarded the
 * activity's pause, resume and destroy callbacks.
 */
package cn.com.quamelio.runman.activity.proganda;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.ProgandaSignRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.ProgandaDetailParentBean;
import cn.com.quamelio.runman.constant.GlobalConstant;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.map.MapUtils;
import cn.com.quamelio.runman.net.RequestJsonObject;
import cn.com.quamelio.runman.service.StepService;
import cn.com.quamelio.runman.utils.TimeUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

public class PrepareWorkActivity extends BaseActivity {
    private ImageView mBackIv;
    private TextView mTopicTv;
    private TextView mStartDateTv;
    private TextView mDateTv;
    private TextView mAddressTv;
    private TextView mWorkTypeTv;
    private Button mStatusBtn;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private OverlayManager mOverlayManager;

    /**
     * Order id from the order_id extra. It keys the details and check-in requests, fills the order
     * label and is passed on to ProgandaWorkingActivity.
     */
    private String mOrderId;
    private ProgandaDetailParentBean mDetailBean;

    private TextView mOrderIdTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_work);
        // initMap runs before the details request is sent, so mBaiduMap exists by the time any
        // reply is drawn.
        initMap();
        initView();
        setListener();
        if (getIntent() != null) {
            mOrderId = getIntent().getStringExtra("order_id");
            requestDetail(mOrderId);
        }
    }

    /**
     * 初始化地图
     */
    private void initMap(){
        mMapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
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

    /**
     * 初始化控件
     */
    private void initView() {
        mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
        mBackIv = (ImageView) findViewById(R.id.iv_left);
        mBackIv.setVisibility(View.VISIBLE);
        mTopicTv = (TextView) findViewById(R.id.tv_topic);
        mTopicTv.setText(R.string.propaganda);
        mStartDateTv = (TextView) findViewById(R.id.tv_date_start);
        mDateTv = (TextView) findViewById(R.id.tv_date);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mWorkTypeTv = (TextView) findViewById(R.id.tv_work_type);
        mStatusBtn = (Button) findViewById(R.id.btn_status);
        mStatusBtn.setText(R.string.work_right_now);
        mStatusBtn.setBackgroundColor(getColorFormResource(R.color.global_theme_color));

    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        mStatusBtn.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
    }

    /**
     * 根据坐标点的集合，来划定不规则区域的工作区间
     *
     * @param list
     * @param community_name 小区名称
     */
    private void addEnclosureToMap(List<LatLng> list, String community_name) {
        // Zoom 18 is requested first, then the polygon and label are added, then the camera is
        // animated to the polygon's center. Each community repeats this, so the last call's center
        // is the final target.
        perfomZoom("18.0");
        OverlayOptions ooPolygon = new PolygonOptions().points(list)
                .stroke(new Stroke(3, getColorFormResource(R.color.text_dark_red))).fillColor(getBackGroundColor(0));
        mBaiduMap.addOverlay(ooPolygon);
        // 设置点覆盖文字
        LatLng center = MapUtils.getCenterPoint(list);
        // The label sits at the averaged center point with a partly transparent background, so the
        // polygon stays visible under it.
        OverlayOptions centerTextOverLay = new TextOptions().bgColor(0xAAFFFF00)
                .fontSize(getResources().getDimensionPixelSize(R.dimen.text_smallest)).fontColor(getColorFormResource(R.color.text_gray))
                .text(community_name).position(center);
        mBaiduMap.addOverlay(centerTextOverLay);
        MapStatusUpdate centerStatusUpdate = MapStatusUpdateFactory.newLatLng(center);
        mBaiduMap.animateMapStatus(centerStatusUpdate);
    }

    /**
     * 执行地图比例尺缩放操作
     *
     * @param zoomLevelStr
     *         缩放比例
     */
    private void perfomZoom(final String zoomLevelStr) {
        try {
            // The zoom arrives as text so a bad value can be caught; with the fixed "18.0" passed
            // above, parsing succeeds and the toast is not shown.
            float zoomLevel = Float.parseFloat(zoomLevelStr);
            MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(u);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入正确的缩放级别", Toast.LENGTH_SHORT).show();
        }
    }

    // 获取覆盖物的背景色
    private int getBackGroundColor(int type) {
        // type indexes the map_overlay_colors string array. Each entry must be a colour string
        // Color.parseColor accepts, and an index past the array's end throws.
        String[] colorsArr = getResources().getStringArray(R.array.map_overlay_colors);
        return Color.parseColor(colorsArr[type]);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_status:
                // Each tap posts a new check-in request for the current order id.
                requestSign(mOrderId);
                break;
            default: // do nothing
                break;
        }
    }

    /**
     * 获取详情的请求
     * @param orderId
     */
    private void requestDetail(String orderId) {
        showWaitingDialog();
        OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        // The order_id extra must be numeric text; Integer.valueOf throws on anything else,
        // including null.
        requestBean.setOrder_id(Integer.valueOf(orderId));
        RequestJsonObject request = new RequestJsonObject("staff.campaign.details", requestBean);
        mNetController.post(request, ProgandaDetailParentBean.class);
    }

    /**
     * 宣传签到
     * @param orderId
     */
    private void requestSign(String orderId) {
        showWaitingDialog();
        ProgandaSignRequestBean requestBean = new ProgandaSignRequestBean();
        requestBean.setToken(mUserPreferences.getToken());
        requestBean.setOrder_id(orderId);
        requestBean.setLat(String.valueOf(GlobalConstant.LAT));
        requestBean.setLng(String.valueOf(GlobalConstant.LNG));
        // Extra is sent as an empty string rather than left unset.
        requestBean.setExtra("");
        RequestJsonObject request = new RequestJsonObject("staff.campaign.checkin", requestBean);
        mNetController.post(request, BooleanResponse.class);
    }

    @Override
    protected int getColorFormResource(int color) {
        return getResources().getColor(color);
    }

    /**
     * 设置详情
     * @param detailBean
     */
    private void setDetail(ProgandaDetailParentBean detailBean) {
        // Any missing required field ends the screen with a toast before a view is filled, so the
        // lines below can use these four values directly.
        if(detailBean.getDetails() == null
                        || detailBean.getDetails().getBegin_time() == null
                        || detailBean.getDetails().getEnd_time() == null
                        || detailBean.getDetails().getCommunity_group_name() == null
                        || detailBean.getDetails().getWork_name() == null){
            showToast(R.string.toast_no_detail);
            finish();
            return;
        }
        String startTime = TimeUtil.getFormatTime("HH:mm", detailBean.getDetails().getBegin_time());
        String endTime = TimeUtil.getFormatTime("HH:mm", detailBean.getDetails().getEnd_time());
        mStartDateTv.setText(startTime);
        mDateTv.setText("-" + endTime);
        mAddressTv.setText(detailBean.getDetails().getWork_name());
        // work_type is not in the check above; it is parsed to an int and mapped to a display name
        // by LetterMsg.
        mWorkTypeTv.setText(LetterMsg.getWorkName(Integer.valueOf(detailBean.getDetails().getWork_type())));
        mOrderIdTv.setText(mOrderId);
        // 设置区域覆盖并设置文字覆盖
        if (detailBean.getDetails().getPath() != null && detailBean.getDetails().getPath().size() > 0) {
            int size = detailBean.getDetails().getPath().size();
            // 设置覆盖区域
            for (int i = 0; i < size; i++) {
                JSONArray communityArray = JSON.parseArray(detailBean.getDetails().getPath().get(i).toString());
                // Null or empty arrays are skipped at both levels, so a blank group or community
                // draws nothing.
                if (communityArray == null || communityArray.size() <= 0) {
                    continue;
                }
                int communitySize = communityArray.size();
                for (int j = 0; j < communitySize; j++) {
                    // 解析三维的数组
                    JSONArray pointArray = JSON.parseArray(communityArray.get(j).toString());
                    // 如果其为空，则跳过
                    if (pointArray == null || pointArray.size() <= 0) {
                        continue;
                    }
                    int pointSize = pointArray.size();
                    //解析当前的小区的数据
                    List<LatLng> pointList = new ArrayList<LatLng>();
                    for (int m = 0; m < pointSize; m++) {
                        // 每个点为 [经度, 纬度]
                        JSONArray latlngArray = JSON.parseArray(pointArray.get(m).toString());
                        // Index 0 is longitude and index 1 is latitude, so the two are swapped
                        // into LatLng's (lat, lng) order.
                        double lng = latlngArray.getDoubleValue(0);
                        double lat = latlngArray.getDoubleValue(1);
                        LatLng latlng = new LatLng(lat, lng);
                        pointList.add(latlng);
                    }
                    // 画出当前的图形
                    mPointList.clear();
                    mPointList.addAll(pointList);
                    mCurGourpName = detailBean.getDetails().getCommunity_group_name();
                    // Drawing is posted to the handler instead of being done inline. Each message
                    // carries its own polygon; every polygon gets the same group name as its label.
                    handler.obtainMessage(DRAW_LINE_ON_MAP, pointList).sendToTarget();
                }
            }
        }
    }

    //处理地图事件
    private final int DRAW_LINE_ON_MAP = 1001;
    private List<LatLng> mPointList = new ArrayList<LatLng>();
    /**
     * Starts empty and is set from the details reply before the first draw message is posted.
     */
    private String mCurGourpName = "";
    /**
     * Created on the main thread during construction, so messages are handled there in the order
     * sent, and the map calls in addEnclosureToMap run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DRAW_LINE_ON_MAP:
                    addEnclosureToMap((List<LatLng>) msg.obj, mCurGourpName);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public <T> void successEntity(String dispatch, T entity) {
        super.successEntity(dispatch, entity);
        dismissWaitingDialog();
        if (dispatch.equals("staff.campaign.details")) { //获取详情的请求
            // The reply is kept in mDetailBean even when setDetail then closes the screen for
            // missing fields.
            mDetailBean = (ProgandaDetailParentBean) entity;
            setDetail(mDetailBean);
        } else if (dispatch.equals("staff.campaign.checkin")) { //签到
            BooleanResponse bean = (BooleanResponse) entity;
            // A false result leaves the screen open with no message; the waiting dialog has
            // already been dismissed above.
            if (bean.isSuccess()) {
                Intent receiverIntent = new Intent();
                // The start broadcast goes out before the working screen opens. This screen then
                // finishes, so going back from the working screen does not return here.
                receiverIntent.setAction(StepService.PROGANDA_START_ACTION);
                sendBroadcast(receiverIntent);
                Intent intent = new Intent(this, ProgandaWorkingActivity.class);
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

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity's own teardown, and the field is then cleared,
        // so the null checks in onPause and onResume skip it from then on.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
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

}
