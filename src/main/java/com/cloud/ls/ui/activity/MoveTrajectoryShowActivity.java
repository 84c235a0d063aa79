/*
 * Shows one position on a Baidu map. The longitude and latitude arrive as float extras "Lng" and
 * "Lat", and onCreate centres the map on them at zoom 18, feeds them to the my-location layer and
 * drops an ic_position_1 marker there. initview must run before initBaiduMap, because the map
 * comes from the MapView that initview looks up. init must run before the coordinate steps,
 * because it fills Longitude and Latitude. Once the map reports it has loaded, a callback turns on
 * the location layer and re-centres on the last stored non-zero position.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cloud.R;
import com.cloud.ls.ui.BaseActivity;

public class MoveTrajectoryShowActivity extends BaseActivity{
	private MapView mapView;
	
	private BaiduMap mBaiduMap;
	/**
	 * Filled by init from the intent extras; each is 0 when its extra is absent.
	 */
	private float Longitude, Latitude;
	//最后一次经纬度
	private double mLastLatitude, mLastLongitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_show);
		initview();
		init();
		initBaiduMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
		
		// This BDLocation only ever gets these two values, so the accuracy passed below is
		// whatever radius it holds by default, and the direction is fixed at 100.
		BDLocation location = new BDLocation();
		location.setLongitude(Longitude);
		location.setLatitude(Latitude);
		
		
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius()).direction(100)
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		
		// 第一次进来最后一次地址为0
		mLastLatitude = Latitude == 0 ? mLastLatitude : Latitude;
		// A zero coordinate leaves the last position unchanged, and on first entry that is 0. For
		// example, Lat 0 keeps mLastLatitude at 0, so the load callback skips re-centring.
		mLastLongitude = Longitude == 0 ? mLastLongitude : Longitude;
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
				Latitude, Longitude)));
		// The marker sits on the same point the map was just animated to.
		LatLng point = new LatLng(Latitude, Longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_position_1);
		OverlayOptions option = new MarkerOptions()
			    .position(point)
			    .icon(bitmap);
		mBaiduMap.addOverlay(option);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
	
	public void initview(){
		btn_back = (Button) findViewById(R.id.btn_back);
		mapView = (MapView) findViewById(R.id.bmapView);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MoveTrajectoryShowActivity.this.finish();
				// Called after finish so that closing uses the back-slide animations.
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	public void init(){
		Intent intent = getIntent();
		Longitude = intent.getFloatExtra("Lng",0);
		Latitude = intent.getFloatExtra("Lat",0);
	}
	private void initBaiduMap(){
		//地图初始化
		mBaiduMap = mapView.getMap();
		// Runs once the map has loaded and reads mLastLatitude and mLastLongitude as onCreate left
		// them; both must be non-zero for the map to move.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback(){

			@Override
			public void onMapLoaded() {
				//设置定位
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
				//开启定位图层
				mBaiduMap.setMyLocationEnabled(true);
				//设置地图STATUS
				if(mLastLatitude != 0&&mLastLongitude != 0){
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLastLatitude,mLastLongitude)));
				}
			}
			
		});
	}
}
