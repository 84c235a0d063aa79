/*
 * Shows an employee's movement trail on a Baidu map. Each recorded point gets a marker, the points
 * are joined by a blue line, and tapping a marker opens a popup with its address, coordinates and
 * time. Points come either from the launching intent or from a server query by employee id over a
 * date window, and a date picker started for result can change that window and trigger a refetch.
 * Drawing runs when the map loads, and again after each fetch once it has, reading the shared
 * mMoveTrajectoryList. A single location fix, gated by isLocation, marks the device position and
 * then stops the client.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.cloud.R;
import com.cloud.ls.api.GetMoveTrajectoryByEEID;
import com.cloud.ls.bean.Trajectory;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.util.DateFormatHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

public class MoveTrajectoryRouteActivity extends BaseActivity {

	// 移动轨迹点
	public static String TRAJECTORY_POINTS = "Points";
	/**
	 * Passed to startActivityForResult for the date picker and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_MOVE_TRAJECTORY = 17;

	public static String ROUTE_EE_ID = "eeID";
	public static String START_DATE = "START_DATE";
	public static String END_DATE = "END_DATE";
	/**
	 * Empty or null start and end dates make the query fall back to defaults computed from the
	 * current date. After the picker returns, mOverBeginDate holds the day after the chosen end
	 * day.
	 */
	private String mStartBeginDate, mOverBeginDate, mUserId;

	/**
	 * Registered with the location client only once, inside initLocationClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/** 地图相关 */
	// 自定义图标
	private BitmapDescriptor bitmapMyPosition = BitmapDescriptorFactory.fromResource(R.drawable.ic_position_2);
	/**
	 * Every trail marker uses this icon and the device marker uses bitmapMyPosition. Both are
	 * recycled in onDestroy.
	 */
	private BitmapDescriptor bitmapHistoryPositions = BitmapDescriptorFactory.fromResource(R.drawable.ic_position_1);

	private LocationClient mLocClient;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	/**
	 * Last non-zero fix coordinates. A fix reporting 0 for a coordinate keeps the previous value,
	 * which starts at 0.0.
	 */
	private double mLastLatitude, mLastLongitude;
	/**
	 * True while a location fix is wanted. The listener clears it after handling one fix, and the
	 * my-position button sets it again.
	 */
	private boolean isLocation = true;
	/**
	 * Lets only the first handled fix recentre the map on the trail's first point.
	 */
	private boolean isFirst = true;
	/**
	 * Set by the map-load callback. A fetch result draws immediately only when this is true;
	 * otherwise the callback draws later.
	 */
	private boolean mMapLoaded = false;
	/**
	 * Kept so the previous device marker can be removed, leaving one device marker on the map.
	 */
	private Overlay mMyPositionOverlay;
	private String mTitle;
	private TextView tv_title;
	private Button btn_more;

	// 格式化位置信息
	private DecimalFormat decimalFormat = DateFormatHelper.getDecimalFormat("#.0000");

	// 弹出界面
	private View mPop;

	// 隐藏我的位置按钮的标志
	private Boolean mHide;

	// 移动轨迹点集合
	private ArrayList<Trajectory> mMoveTrajectoryList = new ArrayList<Trajectory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_trajectory_route);
		initView();
		init();

	}

	@Override
	protected void onDestroy() {
		// Bitmaps are recycled and location is stopped before the map view is destroyed. The view
		// reference is then dropped.
		bitmapMyPosition.recycle();
		bitmapHistoryPositions.recycle();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves the dates and the map unchanged.
		if (resultCode == RESULT_OK) {
			SimpleDateFormat sdf;
			Date date;
			switch (requestCode) {
			case REQUEST_CODE_MOVE_TRAJECTORY:
				mStartBeginDate = data.getStringExtra("StartBeginDate");
				mOverBeginDate = data.getStringExtra("OverBeginDate");
				// 结束日期加一天
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				date = null;
				try {
					date = sdf.parse(mOverBeginDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				// Calendar rolls the month and year over, so the 31st of a month becomes the 1st
				// of the next.
				calendar.add(Calendar.DATE, 1);
				date = calendar.getTime();

				// 最终结束时间
				mOverBeginDate = sdf.format(date);
				// 清空Map
				if (mUserId != null && !mUserId.trim().isEmpty()) {
					// Clears every overlay, including the device marker and the old trail, before
					// the refetch redraws. Without an id, nothing is fetched, so the old trail is
					// left in place.
					mBaiduMap.clear();
				}
				// The refetch sends the dates just stored in mStartBeginDate and mOverBeginDate.
				getMoveTrajectoryByEeID(mUserId);
				break;
			}
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoveTrajectoryRouteActivity.this, MoveTrajectoryDateActivity.class);
				// The chosen dates come back through onActivityResult under
				// REQUEST_CODE_MOVE_TRAJECTORY.
				MoveTrajectoryRouteActivity.this.startActivityForResult(intent, REQUEST_CODE_MOVE_TRAJECTORY);
				// 右进左出的动画
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// Drawing runs once the map has loaded, and again after each fetch once it has. It uses
		// whatever mMoveTrajectoryList holds at that moment.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				mMapLoaded = true;
				// 绘制运动轨迹
				drawMoveTrajectory();
			}
		});

		// One popup view is inflated once and reused for every marker; each tap overwrites its
		// texts and its click listener.
		mPop = this.getLayoutInflater().inflate(R.layout.activity_detail_pop, null, false);
		mPop.setClickable(true);
	}

	private void init() {
		Intent intent = getIntent();
		@SuppressWarnings("unchecked")
		ArrayList<Trajectory> list = (ArrayList<Trajectory>) intent.getSerializableExtra(TRAJECTORY_POINTS);
		// A null or empty extra leaves mMoveTrajectoryList empty, and that empty list selects the
		// network fetch below.
		if (list != null && !list.isEmpty()) {
			mMoveTrajectoryList.addAll(list);
		}
		// 标题
		mTitle = intent.getStringExtra("Name");
		tv_title.setText("查看" + mTitle + "的轨迹");

		// Also reused by onActivityResult for every later refetch.
		mUserId = intent.getStringExtra(ROUTE_EE_ID);
		// ArrayList为空，判断从其它界面传过来的eeid
		if (mMoveTrajectoryList.isEmpty()) {
			// 联网获取运动轨迹点
			mStartBeginDate = intent.getStringExtra(START_DATE);
			mOverBeginDate = intent.getStringExtra(END_DATE);
			// Here the location client is started only once the fetch succeeds. Points passed in
			// the intent start it at once and are drawn by the map-load callback.
			getMoveTrajectoryByEeID(mUserId);
		} else {
			// 定位初始化
			initLocationClient();
			mLocClient.start();
		}

		// 隐藏按钮默认为true
		mHide = getIntent().getBooleanExtra("Hide", true);
		// Only when Hide is false does this listener replace the date-picker listener set in
		// initView. An optional Title extra also replaces the title and button text.
		if (!mHide) {
			btn_more.setText(getResources().getString(R.string.tv_my_position));
			if (!TextUtils.isEmpty(intent.getStringExtra("Title"))) {
				btn_more.setText(intent.getStringExtra("RightBtnText"));
				tv_title.setText(intent.getStringExtra("Title"));
			}
			btn_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 初始化定位客户端
					initLocationClient();

					// While a fix is still pending, the click does nothing.
					if (!isLocation) {
						isLocation = true;
						mLocClient.start();
						// 防止按钮快速点击
						btn_more.setClickable(false);
						// Re-enables the button after 1000 ms, so repeated taps cannot start
						// location again in between.
						btn_more.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								btn_more.setClickable(true);
							}
						}, 1000);
						// 隐藏弹出界面
						mBaiduMap.hideInfoWindow();
					}
				}
			});
		}

	}

	/**
	 * 根据EeId获取运动轨迹
	 * @param userId
	 */
	private void getMoveTrajectoryByEeID(String userId) {
		// A null or blank id sends no request, so the list and map stay as they are.
		if (userId != null && !userId.trim().isEmpty()) {
			GetMoveTrajectoryByEEID getMoveTrajectoryByEEID = new GetMoveTrajectoryByEEID(new OnResultListener() {

				@Override
				public void OnResult(String result) {
					// A null result only shows a toast. The list is kept and location is not
					// started.
					if (result == null) {
						toastMsg(R.string.toast_fail);
					} else {
						// Cleared first so that a refetch replaces the points instead of appending
						// to them.
						mMoveTrajectoryList.clear();

						Type typeTrajectory = new TypeToken<ArrayList<Trajectory>>() {
						}.getType();
						ArrayList<Trajectory> trajectoryList = mGson.fromJson(result, typeTrajectory);
						if (!trajectoryList.isEmpty()) {
							int size = trajectoryList.size();
							for (int i = 0; i < size; i++) {
								Trajectory trajectory = trajectoryList.get(i);
								// Drops points whose latitude and longitude are both below
								// 0.000001, such as (0, 0).
								if ((trajectory.getLatitude() < 0.000001) && (trajectory.getLongitude() < 0.000001)) {
								} else {
									mMoveTrajectoryList.add(trajectory);
								}
							}
						}

						// If the map is still loading, onMapLoaded draws this same list later.
						if (mMapLoaded) {
							drawMoveTrajectory();
						}
						// 定位初始化
						initLocationClient();
						// initLocationClient creates the client only on the first call, so each
						// successful fetch restarts the same client for one fix.
						mLocClient.start();
					}
				}
			});

			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("token", mTokenWithDb);
			DateFormatHelper dateFormatHelper = new DateFormatHelper();
			SimpleDateFormat ymdFormat = dateFormatHelper.getYmdFormat();
			Date currentDate = DateFormatHelper.getCurrentDate();
			// Without chosen dates, the query window is computed from the current date each time this runs.
			Date beginDate = DateFormatHelper.getMonthBefore(currentDate, -1);
			// 开始时间
			String beginTime = TextUtils.isEmpty(mStartBeginDate) ? ymdFormat.format(beginDate) : mStartBeginDate;
			// Uses the picked start date if there is one, otherwise the current-date-based default
			// formatted as yyyy-MM-dd.
			maps.put("beginTime", beginTime);
			Date endDate = DateFormatHelper.getDayAfter(currentDate, 1);
			// 结束时间
			String endTime = TextUtils.isEmpty(mOverBeginDate) ? ymdFormat.format(endDate) : mOverBeginDate;
			maps.put("endTime", endTime);
			maps.put("eeID", userId);
			// The response text arrives in the OnResult callback above.
			getMoveTrajectoryByEEID.request(maps);
		}

	}

	/**
	 * 绘制运动轨迹
	 */
	private void drawMoveTrajectory() {
		int size;
		// An empty list draws nothing, shows no toast and sets no click listeners.
		if (!mMoveTrajectoryList.isEmpty()) {
			// 去除经纬度为0的点
			Iterator<Trajectory> it = mMoveTrajectoryList.iterator();
			while (it.hasNext()) {
				Trajectory trajectory = it.next();
				// Repeats the fetch filter, because points passed in the intent never went through
				// it.
				if ((trajectory.getLatitude() < 0.000001) && (trajectory.getLongitude() < 0.000001)) {
					it.remove();
				}
			}

			// 点数量不足2个
			size = mMoveTrajectoryList.size();
			// With fewer than two points, no markers are added for this call, and overlays already
			// on the map are not removed.
			if (size < 2) {
				toastMsg("记录点太少，无法绘制运动轨迹");
				return;
			}

			// add marker overlay
			ArrayList<LatLng> points = new ArrayList<LatLng>();
			Trajectory trajectory;
			// Markers and line vertices follow list order, so the line joins the points in the
			// order they were recorded.
			for (int i = 0; i < size; i++) {
				trajectory = mMoveTrajectoryList.get(i);
				// 经纬度组装
				double latitude = trajectory.getLatitude();
				double longitude = trajectory.getLongitude();
				LatLng latLng = new LatLng(latitude, longitude);
				// points
				points.add(latLng);
				// marker
				OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmapHistoryPositions);
				mBaiduMap.addOverlay(option);
			}

			// 绘制折线
			if (size > 1) {
				OverlayOptions ooPolyline = new PolylineOptions().width(5).color(Color.BLUE).points(points);
				mBaiduMap.addOverlay(ooPolyline);
			}

			// 添加Marker点击事件
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				/**
				 * 运动轨迹Marker被点击时回调方法
				 */
				@Override
				public boolean onMarkerClick(final Marker marker) {
					if (marker != null) {
						LatLng latLng = marker.getPosition();
						final double lng = latLng.longitude;
						final double lat = latLng.latitude;

						Trajectory trajectory = null;
						boolean isPoint = false;
						int size = mMoveTrajectoryList.size();
						// Finds the tapped marker's record by exact double equality of longitude,
						// then latitude. The first match wins when several points share a
						// position.
						for (int i = 0; i < size; i++) {
							trajectory = mMoveTrajectoryList.get(i);
							double pointLng = trajectory.getLongitude();
							if (lng == pointLng) {
								double pointLat = trajectory.getLatitude();
								if (lat == pointLat) {
									isPoint = true;
									break;
								}
							}
						}

						// 点击的是Marker
						if (isPoint) {
							// 点击位置居中显示
							mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));

							// 位置信息
							TextView tv_address = (TextView) mPop.findViewById(R.id.tv_address);
							String strAddress = trajectory.getAddress();
							if (strAddress != null) {
								tv_address.setText(strAddress);
							}

							// 经度
							TextView tv_lng = (TextView) mPop.findViewById(R.id.tv_lng);
							// Uses the marker's own position, formatted with the "#.0000" pattern.
							tv_lng.setText(decimalFormat.format(lng));
							// 纬度
							TextView tv_lat = (TextView) mPop.findViewById(R.id.tv_lat);
							tv_lat.setText(decimalFormat.format(lat));

							// 记录时间
							String strTime = trajectory.getTime();
							TextView tv_rec_time = (TextView) mPop.findViewById(R.id.tv_rec_time);
							if (strTime != null) {
								// Replaces each T separator in the time text with a space.
								tv_rec_time.setText(strTime.replace("T", " "));
							}

							// 进入详细界面
							final Trajectory viewTrajectory = trajectory;
							// Replaced on every tap, so the popup opens the detail screen for the
							// most recently tapped point.
							mPop.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(MoveTrajectoryRouteActivity.this,
											TrajectoryDetailActivity.class);
									intent.putExtra("TRAJECTORY", viewTrajectory);
									startActivity(intent);
								}
							});

							// 弹出运动信息界面
							mBaiduMap.showInfoWindow(new InfoWindow(mPop, latLng, 0));
						}

						// Any non-null marker consumes the click, including the device marker,
						// which matches no record and so opens no popup.
						return true;
					}
					return false;
				}
			});

			// 添加地图的点击事件
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

				@Override
				public boolean onMapPoiClick(MapPoi mapPoi) {
					// Returning false leaves POI taps to the map's default handling.
					return false;
				}

				@Override
				public void onMapClick(LatLng point) {
					// 设置弹出界面消失
					mBaiduMap.hideInfoWindow();
				}
			});
		}
	}

	/**
	 * 初始化位置客户端
	 */
	private void initLocationClient() {
		// Creates and configures the client only once; later calls reuse it, so the listener is
		// never registered twice.
		if (mLocClient == null) {
			// 定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			// bd09ll coordinates match the coordinate system used by the map overlays.
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a fix every 60000 ms, but the listener stops the client after the first fix
			// it handles.
			option.setScanSpan(60000);
			mLocClient.setLocOption(option);
		}
	}

	/**
	 * 定位监听，收到一次位置后在地图上标出并停止定位
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 只在请求定位时处理
			if (!isLocation || location == null) {
				// Fixes that arrive when no location was requested, or null fixes, are ignored.
				return;
			}
			// The direction is fixed at 100 degrees rather than read from the fix.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();

			// 设置缩放比例
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
			mBaiduMap.setMyLocationData(locData);

			mLastLatitude = (location.getLatitude() == 0) ? mLastLatitude : location.getLatitude();
			mLastLongitude = (location.getLongitude() == 0) ? mLastLongitude : location.getLongitude();
			LatLng point = new LatLng(mLastLatitude, mLastLongitude);
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmapMyPosition);
			// Removes the old device marker before adding the new one.
			if (mMyPositionOverlay != null) {
				mMyPositionOverlay.remove();
			}
			mMyPositionOverlay = mBaiduMap.addOverlay(option);

			// 初始运动轨迹第一个点设置为中心
			if (isFirst) {
				// Runs after the animation to the device position, so the first fix ends centred
				// on the trail's first point; later fixes stay on the device.
				isFirst = false;
				if (!mMoveTrajectoryList.isEmpty()) {
					Trajectory trajectory = mMoveTrajectoryList.get(0);
					LatLng latLng = new LatLng(trajectory.getLatitude(), trajectory.getLongitude());
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
				}
			}

			// 定位停止
			mLocClient.stop();
			// Cleared after stopping, so the my-position button can request another fix.
			isLocation = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
