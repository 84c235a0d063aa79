/*
 * Shows one recorded trajectory point: the Trajectory passed in the launching Intent fills the
 * coordinate fields and places a marker on a Baidu map, and a server request by its ID fills in
 * the address, record time, remarks, share state, attachments and voice recordings. onCreate runs
 * initView, then the request, then initBaiduMap, and only when the extra is present. The response
 * handler writes into views that initView looked up and registers a marker listener on the map
 * that initBaiduMap sets up. The coordinates in mLastLatitude and mLastLongitude are shared by the
 * map centring, the marker and the address window opened by a marker tap.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cloud.ls.config.GlobalVar;
import com.cloud.R;
import com.cloud.ls.api.GetMoveTrajectoryById;
import com.cloud.ls.bean.Files;
import com.cloud.ls.bean.Trajectory;
import com.cloud.ls.bean.VoiceRec;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnJSONObjectListener;
import com.cloud.ls.ui.view.MyMediaPlayView;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.EditTextUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrajectoryDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes a serializable Trajectory; without it
     * onCreate only sets the layout and leaves every view and map field unset.
     */
    public static final String TRAJECTORY = "TRAJECTORY";

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private EditText et_longitude;
    private EditText et_latitude;
    private EditText et_address;
    private EditText et_rec_time;
    private EditText et_remarks;
    private Button btn_back;
    private Button btn_attachment;
    private TextView tv_is_shared;
    /**
     * ID of the trajectory record, sent to the attachment screen as RecID.
     */
    private String mMoveId;
    private RelativeLayout rl_more;
    /**
     * Coordinates copied from the passed Trajectory; the map-loaded callback treats zero in either
     * one as no position to centre on.
     */
    private double mLastLatitude;
    private double mLastLongitude;
    private MyMediaPlayView myMediaPlayView;
    /**
     * Voice recordings parsed from the response; the Gson result replaces this list rather than
     * being appended to it.
     */
    private ArrayList<VoiceRec> mVoiceRec = new ArrayList<>();
    /**
     * Attachment list handed to TaskFilesActivity; it stays empty unless a response lists at least
     * one normal file.
     */
    private ArrayList<Files> mNormalFiles = new ArrayList<>();
    /**
     * Marker icon, loaded when the activity object is built and recycled in onDestroy.
     */
    private BitmapDescriptor bitmapPosition = BitmapDescriptorFactory
            .fromResource(R.drawable.ic_position_1);
    /**
     * Formats coordinates with the pattern #.0000, four fixed decimal places.
     */
    private DecimalFormat decimalFormat = DateFormatHelper.getDecimalFormat("#.0000");
    private Trajectory mTrajectory;
    private ScrollView scrollView;
    private LinearLayout ll_voice;
    /**
     * Info-window view inflated once and reused on every marker tap; its tv_address text is
     * overwritten each time.
     */
    private View mPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajectory_detail);
        Intent intent = getIntent();
        mTrajectory = (Trajectory) intent.getSerializableExtra(TRAJECTORY);
        if (mTrajectory != null) {
            // initView runs before the request because the response handler writes into the
            // EditText and TextView fields it looks up.
            initView(intent);
            getTrajectoryDetail();
            initBaiduMap();
        }
    }

    private void initView(Intent intent) {

        mMoveId = mTrajectory.getID();

        mLastLongitude = mTrajectory.getLongitude();
        et_longitude = (EditText) findViewById(R.id.et_longitude);
        et_longitude.setText(decimalFormat.format(mLastLongitude));

        mLastLatitude = mTrajectory.getLatitude();
        et_latitude = (EditText) findViewById(R.id.et_latitude);
        et_latitude.setText(decimalFormat.format(mLastLatitude));

        et_address = (EditText) findViewById(R.id.et_address);
        et_rec_time = (EditText) findViewById(R.id.et_rec_time);

        et_remarks = (EditText) findViewById(R.id.et_remarks);
        EditTextUtil.selfAdaptionLines(et_remarks);
        // Remarks start hidden; the response handler reveals them only when the server returns
        // non-blank text.
        et_remarks.setVisibility(View.GONE);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrajectoryDetailActivity.this.finish();
                // Called after finish so the back-slide animation pair replaces the default exit
                // transition.
                TrajectoryDetailActivity.this.overridePendingTransition(
                        R.anim.back_left_in,
                        R.anim.back_right_out);
            }
        });

        btn_attachment = (Button) findViewById(R.id.btn_attachment);
        btn_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrajectoryDetailActivity.this, TaskFilesActivity.class);
                // Sends whatever mNormalFiles holds at tap time, so before the response arrives
                // the attachment screen gets the empty initial list.
                intent.putExtra("Files", mNormalFiles);
                intent.putExtra("RecID", mMoveId);
                intent.putExtra("BusinessType", GlobalVar.BUSINESSTYPE_TRAJECTORY);
                intent.putExtra("FILE_CAN_BE_DELETE", false);
                intent.putExtra("FILE_CAN_BE_UPLOAD", false);
                startActivityForResult(intent, 153);
            }
        });

        rl_more = (RelativeLayout) findViewById(R.id.rl_more);
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strRemarks = et_remarks.getText().toString();
                // A blank remarks field makes the toggle do nothing, so the expander never opens
                // an empty box.
                if (strRemarks == null || strRemarks.trim().isEmpty()) {
                    return;
                }
                if (View.GONE == et_remarks.getVisibility()) {
                    et_remarks.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the newly visible remarks view has
                    // been laid out; scrolling at once would use the old content height.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    et_remarks.setVisibility(View.GONE);
                }
            }
        });

        tv_is_shared = (TextView) findViewById(R.id.tv_is_shared);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Posted for the same reason: the initial jump to the top waits until the scroll view has
        // been measured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });

        // Inflated without a parent because the map's info window, not this layout, displays it.
        mPop = getLayoutInflater().inflate(R.layout.activity_pop, null, false);

    }

    /**
     * Sets zoom 18, shows the stored point as the my-location dot and as a marker, moves the
     * camera to it, and closes any open info window when the map is tapped.
     */
    private void initBaiduMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Location-layer settings are applied only once the map reports it has loaded, and
                // the camera is centred again then unless either coordinate is zero.
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL,
                        true, null));
                mBaiduMap.setMyLocationEnabled(true);
                if (mLastLatitude != 0 && mLastLongitude != 0) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLastLatitude, mLastLongitude)));
                }
            }
        });

        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));

        // A fresh BDLocation carries only the two coordinates set here, so the accuracy passed
        // below is its default radius.
        BDLocation location = new BDLocation();
        location.setLongitude(mLastLongitude);
        location.setLatitude(mLastLatitude);

        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);

        mLastLatitude = mLastLatitude == 0 ? mLastLatitude : mLastLatitude;
        mLastLongitude = mLastLongitude == 0 ? mLastLongitude : mLastLongitude;
        // This camera move happens even for (0, 0), unlike the load callback, which skips zero
        // coordinates.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(mLastLatitude, mLastLongitude)));

        LatLng point = new LatLng(mLastLatitude, mLastLongitude);
        OverlayOptions option = new MarkerOptions()
                .position(point).icon(bitmapPosition);
        // This is the only overlay added here, so the marker listener set after the response
        // treats any marker tap as a tap on this point.
        mBaiduMap.addOverlay(option);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // Tapping the map closes the address window the marker listener opens.
                mBaiduMap.hideInfoWindow();
            }
        });
    }

    /**
     * Requests the full record by ID with the stored token and fills the detail views from
     * ReturnObject; a null response or missing ReturnObject leaves the screen showing only the
     * coordinates.
     */
    private void getTrajectoryDetail() {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("token", mTokenWithDb);
        maps.put("moveTrajectoryId", mTrajectory.getID());
        GetMoveTrajectoryById getMoveTrajectoryById = new GetMoveTrajectoryById(new OnJSONObjectListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    JSONObject returnObject = response.optJSONObject("ReturnObject");
                    if (returnObject != null) {
                        JSONArray normalFile = returnObject.optJSONArray("normalFile");
                        int normalFileCount = normalFile.length();
                        if (normalFileCount > 0) {
                            String strFileCount = mResources.getString(R.string.btn_file);
                            StringBuilder builder = new StringBuilder(strFileCount);
                            // The button label gains the count in parentheses, e.g. three files
                            // give the btn_file text followed by (3).
                            builder.append(new StringBuilder("(").append(normalFileCount).append(")").toString());
                            strFileCount = builder.toString();
                            btn_attachment.setText(strFileCount);
                            String strFiles = normalFile.toString();
                            Type typeFiles = new TypeToken<ArrayList<Files>>() {
                            }.getType();
                            // Gson rebuilds the list from the array's JSON text, replacing the
                            // initial empty list.
                            mNormalFiles = mGson.fromJson(strFiles, typeFiles);
                        }
                        JSONArray voiceFile = returnObject.optJSONArray("voiceFile");
                        int voiceCount = voiceFile.length();
                        if (voiceCount > 0) {
                            String strVoice = voiceFile.toString();
                            Type typeVoice = new TypeToken<ArrayList<VoiceRec>>() {
                            }.getType();
                            mVoiceRec = mGson.fromJson(strVoice, typeVoice);
                            // Copies each entry's DemandsFileID into the FileID of the VoiceRec at
                            // the same index, relying on Gson keeping array order; a JSONException
                            // for one entry is printed and the loop goes on.
                            for (int i = 0; i < voiceCount; i++) {
                                try {
                                    String strFileID = (String) voiceFile.getJSONObject(i).opt("DemandsFileID");
                                    mVoiceRec.get(i).FileID = strFileID;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The player is kept in myMediaPlayView so onStop and onDestroy can
                            // stop and release it.
                            if (!mVoiceRec.isEmpty()) {
                                myMediaPlayView = new MyMediaPlayView(TrajectoryDetailActivity.this, mVoiceRec, false);
                                ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
                                ll_voice.addView(myMediaPlayView);
                            }
                        }
                        JSONObject moveTrajectory = returnObject.optJSONObject("moveTrajectory");
                        // Final so the marker listener below can put the address in its info
                        // window.
                        final String strAddress = moveTrajectory.optString("Address");
                        et_address.setText(strAddress);
                        String strRecTime = moveTrajectory.optString("RecTime");
                        // Every T is replaced by a space, turning a value shaped
                        // yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss.
                        et_rec_time.setText(strRecTime.replace("T", " "));
                        String strRemarks = moveTrajectory.optString("Remark");
                        // optString turns a JSON null into the text null, so that text is rejected
                        // along with blank values.
                        if (strRemarks != null && !"null".equals(strRemarks) && !strRemarks.trim().isEmpty()) {
                            et_remarks.setVisibility(View.VISIBLE);
                            et_remarks.setText(strRemarks);
                        }
                        String strShare = moveTrajectory.optString("IsShare");
                        if (strShare != null) {
                            // Only a value other than 1 and the text null shows the not-shared
                            // label: 1 or a JSON null shows shared, while 0 or a missing key,
                            // which optString returns as an empty string, shows not shared.
                            if (!strShare.equals("1") && !strShare.equals("null")) {
                                tv_is_shared.setText("未分享");
                            } else {
                                tv_is_shared.setText("已分享");
                            }
                        }

                        // The marker listener is installed only after a successful response, so
                        // marker taps before then are not handled here.
                        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                            @Override
                            public boolean onMarkerClick(Marker arg0) {
                                boolean res = false;
                                if (arg0 != null) {

                                    LatLng point = new LatLng(mLastLatitude, mLastLongitude);

                                    // Re-centres on the stored point, not on the tapped marker's
                                    // position, then shows the shared mPop view there with a
                                    // vertical offset of 0.
                                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));

                                    TextView tv_address = (TextView) mPop
                                            .findViewById(R.id.tv_address);
                                    tv_address.setText(strAddress);

                                    mBaiduMap.showInfoWindow(new InfoWindow(mPop, point, 0));

                                    // Returning true marks the tap as handled.
                                    res = true;
                                }
                                return res;
                            }
                        });
                    }
                }
            }
        });
        getMoveTrajectoryById.request(maps);
    }

    @Override
    protected void onResume() {
        // mMapView is null until initBaiduMap runs, which needs a passed Trajectory, and again
        // after onDestroy, hence the checks in each lifecycle method.
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen leaves view; the player exists only if the response held
        // recordings.
        if (null != myMediaPlayView) {
            myMediaPlayView.stop();
        }
    }

    @Override
    protected void onDestroy() {

        bitmapPosition.recycle();

        if (mMapView != null) {
            // The location layer is turned off before the map view is destroyed, and mMapView is
            // nulled so later lifecycle calls skip it.
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            mMapView = null;
        }

        if (null != myMediaPlayView) {
            myMediaPlayView.destroy();
        }

        super.onDestroy();
    }
}
