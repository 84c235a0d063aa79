/*
 * Shows the device's position on a Baidu map, fills the longitude, latitude, time and address
 * fields from each location fix, and uploads a movement-trajectory record with optional remark,
 * voice clips, files and share flag. onCreate builds the views, the map and the location client,
 * and MyLocationListenner receives fixes through the client. The first fix is only displayed;
 * after that, fixes are ignored until btn_sign sets isLocation and restarts the client, and the
 * next fix then calls addMoveTrajectory. isLocation, mFirstLoc, mMoveId and the last coordinates
 * are shared between the listener, the button handlers and the upload callback. A successful
 * upload starts a new record id and resets the remark, voice and file inputs.
 */
package com.cloud.ls.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.cloud.ls.config.GlobalVar;
import com.cloud.R;
import com.cloud.ls.api.AddMoveTrajectory;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.Move;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.view.MyMediaPlayUploadView;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.EditTextUtil;
import com.cloud.ls.util.GUIDCreator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName: MoveTrajectoryActivity
 * @Description: 移动轨迹上传
 */
public class MoveTrajectoryActivity extends BaseActivity {
	private RelativeLayout rl_more, rl_yuying, rl_voice, rl_move_trajectory;
	private View view_more;
	private ScrollView scrollView;
	/** 语音 **/
	private MyMediaPlayUploadView mUploadView;
	/**
	 * Pattern used to show the fix time in et_rec_time.
	 */
	private final String mYmdFormat = "yyyy-MM-dd HH:mm:ss";
	/** 语音数据 **/
	private ArrayList<VoiceRec> mVoiceRec = new ArrayList<VoiceRec>();
	/**
	 * Files picked in TaskFilesActivity, returned through onActivityResult and sent back when the
	 * picker reopens so the earlier choice is kept; set to null after a successful upload.
	 */
	private ArrayList<Files> fileList;
	/** 定位客户端 **/
	private LocationClient mLocClient;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Registered with the location client only once, in initLocationClient.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	// UI相关
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Stays true until the first fix is handled; that fix is shown but never uploaded.
	 */
	private boolean mFirstLoc = true;
	/**
	 * Gates the listener: true at start so the first fix is accepted, set false after the first
	 * fix and after every upload result, and set true again only by btn_sign.
	 */
	private boolean isLocation = true;
	/**
	 * Last nonzero coordinates; a fix reporting zero keeps the earlier value.
	 */
	private double mLastLongitude, mLastLatitude;
	/**
	 * Address string of the last fix, used in the upload and in the success toast.
	 */
	private String mAddress;
	private EditText et_longitude, et_latitude, et_rec_time, et_address;
	private ImageView iv_arrow;
	private Button btn_sign, btn_more;
	private AlertDialog alertDialog;
	private EditText et_remarks;
	private CheckBox cb_is_share;
	private TextView tv_view_sharing;
	/**
	 * Record id shared by the Move record, the voice view and the file picker; regenerated after a
	 * successful upload so the next record gets a new id.
	 */
	private String mMoveId;
	/** 四位小数点 **/
	private DecimalFormat decimalFormat = DateFormatHelper.getDecimalFormat("#.0000");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_trajectory);
		// The metrics must be read before initView, which sizes rows from dm.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initView();
		initBaiduMap();
		initLocationClient();
		mLocClient.start();
	}

	@Override
	protected void onResume() {
		// The MapView has to get the activity's lifecycle calls forwarded to it.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		// Stops any playback or recording in the voice view before the activity goes away.
		if (mUploadView != null) {
			mUploadView.stop();
			mUploadView.onRecover();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 153 is the request code used by iv_arrow to open TaskFilesActivity.
		if (RESULT_OK == resultCode && 153 == requestCode)
			// 获取用户选择的文件
			fileList = (ArrayList<Files>) data.getSerializableExtra("Files");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The id must exist before MyMediaPlayUploadView is built, since the view is given it.
		mMoveId = GUIDCreator.generate();
		view_more = findViewById(R.id.include_move_trajectory);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		rl_yuying = (RelativeLayout) findViewById(R.id.rl_yuying);
		int height = dm.heightPixels / 18;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_more.getLayoutParams();
		// Row height is one eighteenth of the screen height, e.g. 1920 px gives 106 px.
		params.height = dm.heightPixels / 18;
		// The voice row gets the full screen width and the same height as the "more" row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dm.widthPixels, params.height);// 高
		rl_yuying.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iv_arrow.getLayoutParams();
		// The arrow is half the row height plus 6 px, e.g. 106 / 2 + 6 = 59 px.
		params2.height = params.height / 2 + 6;
		iv_arrow.setLayoutParams(params2);

		rl_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the extra section; when it is shown, the scroll is posted so it runs
				// after layout has measured the now-visible section.
				if (View.GONE == view_more.getVisibility()) {
					view_more.setVisibility(View.VISIBLE);
					scrollView.post(new Runnable() {
						@Override
						public void run() {// 滚动到底部
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				} else {
					view_more.setVisibility(View.GONE);
				}
			}
		});

		rl_move_trajectory = (RelativeLayout) findViewById(R.id.rl_move_trajectory);
		rl_voice = (RelativeLayout) findViewById(R.id.rl_voice);
		// The voice view adds clips to mVoiceRec, the same list that is cleared after upload.
		mUploadView = new MyMediaPlayUploadView(this, mVoiceRec, true,
				rl_move_trajectory, mMoveId);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rl_voice.addView(mUploadView, lp4);

		et_longitude = (EditText) findViewById(R.id.et_longitude);
		et_latitude = (EditText) findViewById(R.id.et_latitude);
		et_rec_time = (EditText) findViewById(R.id.et_rec_time);
		btn_more = (Button) findViewById(R.id.btn_more);
		mMapView = (MapView) findViewById(R.id.bmapView);
		et_address = (EditText) findViewById(R.id.et_address);

		iv_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the file picker for this record id and business type, passing the current
				// selection.
				Intent intent = new Intent(MoveTrajectoryActivity.this, TaskFilesActivity.class);
				intent.putExtra("RecID", mMoveId);
				intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_TRAJECTORY);
				intent.putExtra("Files", fileList);
				startActivityForResult(intent, 153);
			}
		});

		// 移动轨迹备注
		et_remarks = (EditText) findViewById(R.id.et_remarks);
		EditTextUtil.selfAdaptionLines(et_remarks);
		// 是否共享
		cb_is_share = (CheckBox) findViewById(R.id.cb_is_share);
		// 查看移动轨迹共享
		tv_view_sharing = (TextView) findViewById(R.id.tv_view_sharing);
		tv_view_sharing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoveTrajectoryActivity.this, MySharedMovetrajectory.class);
				startActivity(intent);
			}
		});
		// 重新定位并上传
		btn_sign = (Button) findViewById(R.id.btn_sign);
		// Requests a new fix that will be uploaded: initLocationClient does nothing once the
		// client exists, and the client is restarted only when no request is pending; a press
		// before the first fix arrives finds isLocation still true and does nothing.
		btn_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initLocationClient();
				if (!isLocation) {
					isLocation = true;
					mLocClient.start();
				}
			}
		});

		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strTitle = mResources.getString(R.string.title_select_operations);
				String strMoveTrajectory = mResources.getString(R.string.my_move_trajectory);
				String strViewShare = mResources.getString(R.string.tv_see_move_trajectory);
				String[] items = { strMoveTrajectory, strViewShare };
				// Item index 0 opens the trajectory history, index 1 the shared trajectory list.
				alertDialog = DialogUtils.getAlertDialog(MoveTrajectoryActivity.this, true)
						.setTitle(strTitle).setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == 0) {// 我的移动轨迹
									Intent intent = new Intent(MoveTrajectoryActivity.this, TrajectoryHistoryActivity.class);
									startActivity(intent);
								} else if (which == 1) {// 查看移动轨迹共享
									Intent intent = new Intent(MoveTrajectoryActivity.this, MoveTrajectoryShareListActivity.class);
									startActivity(intent);
								}
							}
						}).create();
				alertDialog.setCancelable(true);
				alertDialog.show();
			}
		});

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MoveTrajectoryActivity.this.finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	/**
	 * 添加移动轨迹
	 */
	private void addMoveTrajectory() {
		// Sends one Move record, wrapped in a one-element list and serialized to JSON, together
		// with the token.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", mTokenWithDb);
		ArrayList<Move> tempList = new ArrayList<Move>();

		Move mMove = new Move();
		mMove.EeID = mEntUserId;
		mMove.Id = mMoveId;
		mMove.BusinessType = GlobalVar.BUSINESSTYPE_TRAJECTORY;
		mMove.Address = mAddress;
		// Coordinates are narrowed from double to float for the record.
		mMove.Latitude = (float) mLastLatitude;
		mMove.Longitude = (float) mLastLongitude;
		mMove.RecTime = DateFormatHelper.getCurrentDate();
		String strRemarks = et_remarks.getText().toString();
		// A blank or whitespace-only remark leaves Remark unset.
		if (strRemarks != null && !strRemarks.trim().isEmpty()) {
			mMove.Remark = strRemarks;
		}
		boolean isShare = cb_is_share.isChecked();
		// The checkbox state is sent as 1 for shared, 0 for not shared.
		if (!isShare) {
			mMove.IsShare = 0;
		} else {
			mMove.IsShare = 1;
		}
		tempList.add(mMove);
		map.put("moveTrajectory", mGson.toJson(tempList));

		AddMoveTrajectory addMoveTrajectory = new AddMoveTrajectory(new OnResultListener() {
			@Override
			public void OnResult(String result) {
				// Cleared on every result, so later fixes are ignored until btn_sign is pressed
				// again.
				isLocation = false;
				// A null result is treated as a failed upload.
				if (result == null) {
					toastMsg(R.string.toast_upload_fail);
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (!ri.IsError) {
						toastMsg(getResources().getString(R.string.toast_uoload_data_success)
								+ "：" + mAddress + "!");
						// Success: a new id is generated and the voice view is rebuilt around it,
						// the same way initView set it up, so the next record starts empty.
						mMoveId = GUIDCreator.generate();
						et_remarks.setText(null);
						mVoiceRec.clear();
						if (mUploadView != null) {
							mUploadView.stop();
							mUploadView.onRecover();
						}
						rl_voice.removeAllViews();
						mUploadView = new MyMediaPlayUploadView(
								MoveTrajectoryActivity.this,
								mVoiceRec, true,
								rl_move_trajectory, mMoveId);
						RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp4.addRule(RelativeLayout.CENTER_VERTICAL,
								RelativeLayout.TRUE);
						rl_voice.addView(mUploadView, lp4);
						fileList = null;
					} else {
						// The server reported an error; its message is shown and the inputs are
						// kept for another try.
						toastMsg(ri.ErrorInfo);
					}
				}
			}
		});
		addMoveTrajectory.request(map);
	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		mBaiduMap = mMapView.getMap();
		// NORMAL mode with direction shown and the default marker icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
	}

	/**
	 * 定位 SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 未请求定位时不处理新接收的位置
			if (!isLocation)
				return;
			// A null fix is ignored without stopping the client, so the periodic scan keeps
			// running.
			if (location == null)
				return;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// Accuracy circle uses the fix radius; direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100).latitude(latitude)
					.longitude(longitude).build();
			mBaiduMap.setMyLocationData(locData);
			// A zero latitude counts as no value: with a previous 39.9 and a new 0, 39.9 is kept;
			// before any real fix the value stays 0.
			mLastLatitude = (latitude == 0) ? mLastLatitude : latitude;// 获取当前位置
			mLastLongitude = (longitude == 0) ? mLastLongitude : longitude;
			LatLng latLng = new LatLng(mLastLatitude, mLastLongitude);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
			if (mapStatusUpdate != null)
				mBaiduMap.animateMapStatus(mapStatusUpdate);
			// The "#.0000" format shows four decimal places.
			et_longitude.setText(decimalFormat.format(mLastLongitude));
			et_latitude.setText(decimalFormat.format(mLastLatitude));
			et_rec_time.setText(DateFormatHelper.dateToString(DateFormatHelper.getCurrentDate(), mYmdFormat));
			// Available because the client option requests address data.
			mAddress = location.getAddrStr();
			et_address.setText(mAddress);

			// First fix: the view scrolls to the top, nothing is uploaded, and the listener is
			// closed until btn_sign.
			if (mFirstLoc) {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
				// 第一次定位不做操作
				mFirstLoc = false;
				// 之后由按钮重新定位时再上传数据
				isLocation = false;
			} else {
				if (isLocation) {
					addMoveTrajectory();
				}
			}
			// The client is stopped after each handled fix, so the 60-second scan does not keep
			// delivering; btn_sign starts it again.
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 初始化locationClient
	 */
	private void initLocationClient() {
		// Creates, configures and starts the client only once; later calls leave it as it is.
		if (mLocClient == null) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			// Makes fixes carry an address string for getAddrStr.
			option.setAddrType("all");// 返回的定位结果包含地址信息
			// Coordinates come back in bd09ll, the type the Baidu map expects.
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Fix interval of 60000 ms, i.e. one fix per minute while the client runs.
			option.setScanSpan(60000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}
}
