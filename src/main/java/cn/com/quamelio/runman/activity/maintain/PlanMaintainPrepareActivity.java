/*
 * Shows a maintenance order before work starts and lets the worker check in. onCreate reads the
 * order passed in the intent under "order" and posts a "staff.reform.details" request. The
 * response comes back through successEntity, which calls setData to fill the labels and draw each
 * fence polygon from the detail path on the Baidu map. The status button posts
 * "staff.reform.checkin" with the global position. On success it broadcasts
 * StepService.MAINTAIN_START_ACTION, opens PlanMaintainWorkingActivity with the same order and
 * closes this screen. The map view's pause, resume and destroy calls follow the activity
 * lifecycle.
 */
package cn.com.quamelio.runman.activity.maintain;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.PlanMaintainSignRequestBean;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.PlanMaintainParentBean;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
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

/**
 * 维保准备中页面
 * 
 */
public class PlanMaintainPrepareActivity extends BaseActivity implements
		View.OnClickListener {

	private MapView mMapView;

	private OverlayManager mOverlayManager;

	private BaiduMap mBaiduMap;

	/**
	 * Set in initMap to two levels below the map's maximum zoom.
	 */
	private float mCurrentZoomLevel;

	private List<LatLng> mPointList = new ArrayList<LatLng>();

	private TextView mTopicTv;

	private ImageView mBackIv;

	private TextView mOrderIdTv;

	private TextView mDateTv;

	private TextView mStartDateTv;

	private TextView mAddressTv;

	private TextView mWorkTypeTv;

	private Button mStatusBtn;

	/**
	 * Order taken from the intent; its id drives both requests, and its times, location and type
	 * fill the labels.
	 */
	private WorkListByDateResponseBean mOrderBean;

	/**
	 * Stays true until the first fence is drawn, so only that fence moves the camera and later
	 * fences are added in place.
	 */
	private boolean isFirstLoadMap = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepare_work);
		// The map and views are set up before the detail request is sent, so they exist when the
		// asynchronous response reaches setData.
		initMap();
		initView();
		setListener();
		if (null != getIntent()) {
			mOrderBean = (WorkListByDateResponseBean) getIntent()
					.getSerializableExtra("order");
			// The request is asynchronous; its result is handled in successEntity under the
			// "staff.reform.details" key.
			requestDetail(mOrderBean.getId());
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		// 获取地图对象
		mBaiduMap = mMapView.getMap();
		// 地图显示范围
		mCurrentZoomLevel = mBaiduMap.getMaxZoomLevel() - 2;
		// Both click handlers return false, so marker and polyline clicks are not consumed;
		// getOverlayOptions returns null, so the manager adds nothing itself and all overlays go
		// straight to mBaiduMap.
		mOverlayManager = new OverlayManager(mBaiduMap) {
			@Override
			public boolean onPolylineClick(final Polyline arg0) {
				return false;
			}

			@Override
			public boolean onMarkerClick(final Marker arg0) {
				return false;
			}

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return null;
			}
		};
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
		mBackIv = (ImageView) findViewById(R.id.iv_left);
		mBackIv.setVisibility(View.VISIBLE);
		mTopicTv = (TextView) findViewById(R.id.tv_topic);
		mTopicTv.setText(R.string.topic_plan_maintain);
		mStartDateTv = (TextView) findViewById(R.id.tv_date_start);
		mDateTv = (TextView) findViewById(R.id.tv_date);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mWorkTypeTv = (TextView) findViewById(R.id.tv_work_type);
		mStatusBtn = (Button) findViewById(R.id.btn_status);
		mStatusBtn.setText(R.string.work_right_now);
		mStatusBtn.setBackgroundColor(getColorFormResource(R.color.global_theme_color));
	}

	/**
	 * 监听
	 */
	private void setListener() {
		mStatusBtn.setOnClickListener(this);
		mBackIv.setOnClickListener(this);
	}

	/**
	 * 增加多边形围栏
	 * 
	 * @param points
	 */
	private void addEnclosureToMap(final List<LatLng> points,
			final String address) {
		// Fence drawn with a 3-pixel dark red outline and a fill taken from index 2 of
		// map_overlay_colors.
		OverlayOptions ooPolygon = new PolygonOptions().points(points).stroke(
				new Stroke(3, getColorFormResource(R.color.text_dark_red)))
				.fillColor(getBackGroundColor(2));
		mBaiduMap.addOverlay(ooPolygon);
		// The address label is placed at the centre point MapUtils computes from the fence points;
		// the first fence also uses this point to centre the camera.
		LatLng centerPoint = MapUtils.getCenterPoint(points);
		OverlayOptions centerTextOverLay = new TextOptions()
				.bgColor(0xAB000000)
				.fontSize(
						getResources().getDimensionPixelSize(
								R.dimen.text_smallest))
				.fontColor(getColorFormResource(R.color.text_gray))
				.text(address).position(centerPoint);
		mBaiduMap.addOverlay(centerTextOverLay);

		if (isFirstLoadMap) {
			// Centre first, then zoom to level 17; both are animated map status updates.
			MapStatusUpdate centerStatusUpdate = MapStatusUpdateFactory
					.newLatLng(centerPoint);
			mBaiduMap.animateMapStatus(centerStatusUpdate);
			perfomZoom("17");
			isFirstLoadMap = false;
		}

	}

	/**
	 * 调用缩放
	 * 
	 * @param zoomLevelStr
	 */
	private void perfomZoom(final String zoomLevelStr) {
		try {
			// A string that is not a number shows a toast instead of throwing; the constant "17"
			// parses to 17.0f.
			float zoomLevel = Float.parseFloat(zoomLevelStr);
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);

			mBaiduMap.animateMapStatus(u);
		} catch (NumberFormatException e) {
			Toast.makeText(PlanMaintainPrepareActivity.this,
					"请输入正确的缩放级别", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取不同围栏填充色
	 * 
	 * @param position
	 * @return
	 */
	private int getBackGroundColor(final int position) {
		// position indexes the string array and must be below its length; each entry must be a
		// colour string Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
		String[] colorArr = getResources().getStringArray(
				R.array.map_overlay_colors);
		return Color.parseColor(colorArr[position]);
	}

	/**
	 * 点击
	 */
	@Override
	public void onClick(final View v) {
		// The base class handles the click first, then the view id picks the action: back closes
		// the screen, the status button checks in.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_status:
			requestCheckIn(mOrderBean.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * 请求详情
	 * 
	 * @param order_id
	 */
	private void requestDetail(final String order_id) {
		showWaitingDialog();
		OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		// The string order id is parsed with Integer.valueOf, so a non-numeric id throws
		// NumberFormatException.
		requestBean.setOrder_id(Integer.valueOf(order_id));
		// The method name also serves as the dispatch key that successEntity matches against.
		RequestJsonObject request = new RequestJsonObject(
				"staff.reform.details", requestBean);
		mNetController.post(request, PlanMaintainParentBean.class);
	}

	/**
	 * 请求就位
	 * 
	 * @param order_id
	 */
	private void requestCheckIn(final String order_id) {
		showWaitingDialog();
		PlanMaintainSignRequestBean requestBean = new PlanMaintainSignRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		requestBean.setOrder_id(Integer.valueOf(order_id));
		// Latitude and longitude are sent as strings taken from the shared GlobalConstant
		// position.
		requestBean.setLat(String.valueOf(GlobalConstant.LAT));
		requestBean.setLng(String.valueOf(GlobalConstant.LNG));
		RequestJsonObject request = new RequestJsonObject(
				"staff.reform.checkin", requestBean);
		mNetController.post(request, BooleanResponse.class);
	}

	/**
	 * 设置数据
	 * 
	 * @param bean
	 */
	private void setData(final PlanMaintainParentBean bean) {
		// The detail and both order times are required; if any is missing, an error toast is shown
		// and the screen closes.
		if (null != bean.getDetail() && null != mOrderBean.getBegin_time()
				&& null != mOrderBean.getEnd_time()) {
			mOrderIdTv.setText(mOrderBean.getId());
			mStartDateTv.setText(TimeUtil.getFormatTime("HH:mm",
					mOrderBean.getBegin_time()));
			mDateTv.setText("-"
					+ TimeUtil.getFormatTime("HH:mm", mOrderBean.getEnd_time()));
			mAddressTv.setText(mOrderBean.getLocation());
			mWorkTypeTv.setText(LetterMsg.getOrderType(mOrderBean.getType()));
			// path is nested three levels deep: each entry parses to an array of fences, each
			// fence to an array of points, and each point to a pair. For example, an entry
			// "[[[116.40,39.90],[116.41,39.90],[116.41,39.91]]]" yields one fence of three points.
			if (null != bean.getDetail().getPath()
					&& bean.getDetail().getPath().size() > 0) {
				int communitySize = bean.getDetail().getPath().size();
				for (int i = 0; i < communitySize; i++) {
					JSONArray communityArray = JSON.parseArray(bean.getDetail()
							.getPath().get(i).toString());
					if (null != communityArray && communityArray.size() > 0) {
						int communityChildSize = communityArray.size();
						for (int j = 0; j < communityChildSize; j++) {
							JSONArray pointArray = JSON.parseArray(communityArray.get(j).toString());
							if (null != pointArray && pointArray.size() > 0) {
								int pointSize = pointArray.size();
								List<LatLng> pointList = new ArrayList<LatLng>();
								for (int m = 0; m < pointSize; m++) {
									JSONArray latlngArray = JSON
											.parseArray(pointArray.get(m).toString());
									// Each pair holds longitude first and latitude second, while
									// LatLng takes latitude first, so [116.40,39.90] becomes
									// LatLng(39.90, 116.40).
									double lng = latlngArray.getDoubleValue(0);
									double lat = latlngArray.getDoubleValue(1);
									LatLng latlng = new LatLng(lat, lng);
									pointList.add(latlng);
								}
								// Every fence gets the same label, the order's location text.
								addEnclosureToMap(pointList,
										mOrderBean.getLocation());
							}
						}
					}
				}
			}
		} else {
			showToast(R.string.error_data);
			finish();
		}
	}

	/**
	 * Resources.getColor(int) is deprecated, so the warning is suppressed for this call.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected int getColorFormResource(final int color) {
		return getResources().getColor(color);
	}

	/**
	 * 请求成功回调
	 */
	@Override
	public <T> void successEntity(final String dispatch, final T entity) {
		super.successEntity(dispatch, entity);
		// The waiting dialog is closed for each success before branching, including a null details
		// entity, which is otherwise ignored.
		dismissWaitingDialog();
		if (dispatch.equals("staff.reform.details")) {
			PlanMaintainParentBean response = (PlanMaintainParentBean) entity;
			if (null != response) {
				setData(response);
			}
		} else if (dispatch.equals("staff.reform.checkin")) {
			BooleanResponse response = (BooleanResponse) entity;
			// On success, the screen closes after the working screen starts, so back does not
			// return here; a false result leaves the screen as it is.
			if (response.isSuccess()) {
				Intent intent = new Intent();
				intent.setAction(StepService.MAINTAIN_START_ACTION);
				sendBroadcast(intent);
				Intent intent1 = new Intent(this,
						PlanMaintainWorkingActivity.class);
				intent1.putExtra("order", mOrderBean);
				startActivity(intent1);
				// Closing here ends this screen once the working screen for the same order has
				// been started.
				finish();
			}
		}
	}

	@Override
	public <T> void successList(final String dispatch, final List<T> list) {
		// Defers to the base class.
		super.successList(dispatch, list);
	}

	@Override
	public void error(final int code, final String errorMessage) {
		// Defers to the base class.
		super.error(code, errorMessage);
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity and then cleared.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view pauses together with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The map view resumes together with the activity.
		mMapView.onResume();
		super.onResume();
	}

}
