/*
 * Shows a room-reform order before work starts and checks the worker in. onCreate reads the order
 * id from the intent, starts location, posts a details request, sets up the map and wires the
 * click listeners. Replies come back through successEntity, matched on the same dispatch strings
 * that the request methods send. A details reply fills the text views and turns each boundary ring
 * in the order's path into a handler message, which draws it on the map. A successful check-in
 * broadcasts the step service's start action, opens ReformingActivity with the same order id and
 * closes this screen.
 */
package cn.com.quamelio.runman.activity.reformroom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quamelio.runman.DrApplication;
import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.bean.request.OrderDetailRequestBean;
import cn.com.quamelio.runman.bean.request.RushRepairCheckInRequest;
import cn.com.quamelio.runman.bean.response.BooleanResponse;
import cn.com.quamelio.runman.bean.response.ReformRoomParentBean;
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

public class ReformRoomActivity extends BaseActivity implements AppLocationListener.LocalListener {
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private OverlayManager mOverlayManager;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private ImageView mBackIv;
	private TextView mTopicTv;
	private TextView mOrderIdTv;
	private TextView mTimeTv;
	private TextView mAddressTv;
	private TextView mRepairTypeTv;
	private Button mWorkRightNowBtn;
	private AppLocationListener mAppLocation;
	private String mOrderId;
	/**
	 * Message id for drawing one ring. setDetail sends one message per ring and the handler casts
	 * msg.obj back to List<LatLng>.
	 */
	private final int DRAW_LINE_ON_MAP = 1001;
	/**
	 * Cleared and refilled for every ring, so once setDetail has run it holds only the last ring's
	 * points.
	 */
	private List<LatLng> mPointList = new ArrayList<LatLng>();
	/**
	 * Label drawn at the centre of each polygon. It is set from the community name before each
	 * ring's message is sent.
	 */
	private String mCurGourpName = "";
	/**
	 * Built in a field initializer, so it binds to the thread that creates the activity. The
	 * drawing it triggers therefore runs there, after setDetail has returned.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DRAW_LINE_ON_MAP:
				// each message carries its own ring so every ring gets drawn
				addEnclosureToMap((List<LatLng>) msg.obj, mCurGourpName);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reform_room);
		if (getIntent() != null) {
			mOrderId = getIntent().getStringExtra("order_id");
		}
		initView();
		if (!TextUtils.isEmpty(mOrderId)) {
			requestOrderDetail(mOrderId);
		}
		initMap();
		setListener();
	}

	private void initView() {
		mOrderIdTv = (TextView) findViewById(R.id.tv_order_id);
		if (!TextUtils.isEmpty(mOrderId)) {
			mOrderIdTv.setText(mOrderId);
		}
		mTopicTv = (TextView) findViewById(R.id.tv_topic);
		mTopicTv.setText(R.string.topic_reform_room);
		mBackIv = (ImageView) findViewById(R.id.iv_left);
		mBackIv.setVisibility(View.VISIBLE);
		mTimeTv = (TextView) findViewById(R.id.tv_time);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mRepairTypeTv = (TextView) findViewById(R.id.tv_repair_type);
		mMapView = (MapView) findViewById(R.id.mapView);
		mWorkRightNowBtn = (Button) findViewById(R.id.btn_start_work);
		// Location is started and a fix requested before the map exists. Results reach this screen
		// through the listener that setListener registers.
		DrApplication.getInstance().startLoc();
		DrApplication.getInstance().requestLoc();
	}

	private void initMap() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// mCurrentMode is never assigned in this class, so the configuration receives null for the
		// mode.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, null));
		// The manager supplies no overlays of its own and returns false from both click callbacks,
		// so it does not consume those clicks.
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
		// Registers this activity as the shared location listener's callback; onDestroy removes it
		// again.
		mAppLocation = DrApplication.getInstance().getLocListener();
		mAppLocation.setLocalListener(this);
		mWorkRightNowBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.btn_start_work:
			// Check-in needs an order id; with an empty id the button does nothing.
			if (!TextUtils.isEmpty(mOrderId)) {
				requestCheckIn(mOrderId);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void locSuccess(BDLocation loc) {
	}

	@Override
	protected void onDestroy() {
		// The location layer is switched off and the listener removed before the map view is
		// destroyed. mMapView is then nulled, so the null guards in onPause and onResume skip it
		// after destruction.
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

	private void addEnclosureToMap(List<LatLng> list,
			String community_name) {
		// Each ring becomes a polygon with a 3-pixel dark red stroke and a fill taken from the
		// first entry of the map_overlay_colors array.
		OverlayOptions ooPolygon = new PolygonOptions()
				.points(list)
				.stroke(new Stroke(3,
						getColorFormResource(R.color.text_dark_red)))
				.fillColor(getBackGroundColor(0));
		mBaiduMap.addOverlay(ooPolygon);
		// The label sits at the ring's centre, and the camera animates there at zoom 18. With
		// several rings, the map ends centred on the last ring drawn.
		LatLng center = MapUtils.getCenterPoint(list);
		OverlayOptions centerTextOverLay = new TextOptions()
				.bgColor(0xAAFFFF00)
				.fontSize(
						getResources()
								.getDimensionPixelSize(R.dimen.text_smallest))
				.fontColor(getColorFormResource(R.color.text_gray))
				.text(community_name).position(center);
		mBaiduMap.addOverlay(centerTextOverLay);
		MapStatusUpdate centerStatusUpdate = MapStatusUpdateFactory
				.newLatLngZoom(center, Float.valueOf("18.0"));
		mBaiduMap.animateMapStatus(centerStatusUpdate);
	}

	/**
	 * type indexes the string array directly. An index outside the array throws, and an entry that
	 * Color.parseColor cannot read throws IllegalArgumentException.
	 */
	private int getBackGroundColor(int type) {
		String[] colorsArr = getResources().getStringArray(
				R.array.map_overlay_colors);
		return Color.parseColor(colorsArr[type]);
	}

	private void setDetail(ReformRoomParentBean detailBean) {
		// end_time and work_name are only checked, not shown, yet if either is null the screen
		// shows a toast and closes. Only begin_time, community_name and extra reach the views.
		if (detailBean.getDetails() != null
				&& detailBean.getDetails().getBegin_time() != null
				&& detailBean.getDetails().getEnd_time() != null
				&& detailBean.getDetails().getCommunity_name() != null
				&& detailBean.getDetails().getWork_name() != null) {
			String startTime = TimeUtil.getFormatTime("HH:mm",
					detailBean.getDetails().getBegin_time());
			mTimeTv.setText(startTime);
			mAddressTv.setText(detailBean.getDetails().getCommunity_name());
			mRepairTypeTv.setText(detailBean.getDetails().getExtra());
			// With no path the text is still filled in, but nothing is drawn on the map.
			if (detailBean.getDetails().getPath() == null
					|| detailBean.getDetails().getPath().size() <= 0) {
				return;
			}
			int size = detailBean.getDetails().getPath().size();
			for (int i = 0; i < size; i++) {
				// Each path element is a JSON array of rings, each ring an array of points, and
				// each point a [lng, lat] pair. For example,
				// [[[116.40,39.90],[116.41,39.90],[116.41,39.91]]] is one community with one
				// three-point ring.
				JSONArray communityArray = JSON.parseArray(detailBean
						.getDetails().getPath().get(i).toString());
				// 一个社区
				if (communityArray == null || communityArray.size() <= 0) {
					continue;
				}
				int communitySize = communityArray.size();
				for (int j = 0; j < communitySize; j++) {
					JSONArray pointArray = JSON.parseArray(communityArray
							.get(j).toString());
					// 一个圈
					if (pointArray == null || pointArray.size() <= 0) {
						continue;
					}
					int pointSize = pointArray.size();
					List<LatLng> pointList = new ArrayList<LatLng>();
					for (int m = 0; m < pointSize; m++) {
						JSONArray latlngArray = JSON.parseArray(pointArray
								.get(m).toString());
						// Index 0 is read as longitude and index 1 as latitude, then swapped into
						// LatLng's (lat, lng) order. [116.40, 39.90] becomes LatLng(39.90,
						// 116.40).
						double lng = latlngArray.getDoubleValue(0);// 经度
						double lat = latlngArray.getDoubleValue(1);
						LatLng latlng = new LatLng(lat, lng);
						pointList.add(latlng);
					}
					mPointList.clear();
					mPointList.addAll(pointList);
					mCurGourpName = detailBean.getDetails().getCommunity_name();
					// A fresh pointList is created per ring and sent as the message object, so
					// later rings do not overwrite rings still waiting to be drawn.
					handler.obtainMessage(DRAW_LINE_ON_MAP, pointList)
							.sendToTarget();
				}
			}
		} else {
			showToast(R.string.toast_no_detail);
			finish();
		}

	}

	private void requestOrderDetail(String order_id) {
		showWaitingDialog();
		OrderDetailRequestBean requestBean = new OrderDetailRequestBean();
		requestBean.setToken(mUserPreferences.getToken());
		// The order id must parse as a decimal int; anything else throws NumberFormatException
		// before the request is sent.
		requestBean.setOrder_id(Integer.valueOf(order_id));
		RequestJsonObject request = new RequestJsonObject(
				"staff.reform.room.details", requestBean);
		mNetController.post(request, ReformRoomParentBean.class);
	}

	private void requestCheckIn(String order_id) {
		showWaitingDialog();
		RushRepairCheckInRequest requestBean = new RushRepairCheckInRequest();
		requestBean.setToken(mUserPreferences.getToken());
		requestBean.setOrder_id(Integer.valueOf(order_id));
		// Check-in sends whatever GlobalConstant.LAT and LNG hold at the moment of the click, as
		// strings.
		requestBean.setLat(String.valueOf(GlobalConstant.LAT));
		requestBean.setLng(String.valueOf(GlobalConstant.LNG));
		RequestJsonObject request = new RequestJsonObject(
				"staff.reform.room.checkin", requestBean);
		mNetController.post(request, BooleanResponse.class);
	}

	@Override
	public <T> void successEntity(String dispatch, T entity) {
		super.successEntity(dispatch, entity);
		dismissWaitingDialog();
		// The dispatch string identifies which request this reply belongs to. It must match the
		// method name passed to RequestJsonObject exactly.
		if (dispatch.equals("staff.reform.room.details")) {
			ReformRoomParentBean bean = (ReformRoomParentBean) entity;
			setDetail(bean);
		} else if (dispatch.equals("staff.reform.room.checkin")) {
			BooleanResponse bean = (BooleanResponse) entity;
			if (bean.isSuccess()) {
				// If check-in is refused, nothing further happens: the waiting dialog is already
				// dismissed and the worker stays on this screen.
				Intent receiverIntent = new Intent();
				receiverIntent.setAction(StepService.REFORM_ROOM_START_ACTION);
				sendBroadcast(receiverIntent);
				Intent intent = new Intent(ReformRoomActivity.this,
						ReformingActivity.class);
				intent.putExtra("order_id", mOrderId);
				startActivity(intent);
				finish();
			}
		}
	}
}
