/*
 * Shows the movement history of the employee whose ID the host activity supplies, as a
 * pull-to-refresh list bounded by a start and an end date. Rows come from the local
 * TrajectoryDBManager cache when the requested range lies inside it, and otherwise from the
 * GetMoveTrajectory request, whose callback merges each page into mMoveTrajectoryList and writes
 * it back to the cache. Three flags, isFirst, isRefreshing and isLoading, record which kind of
 * load is in progress; the handlers and the shared callback branch on them, and the callback
 * clears them. The list is kept newest first, so index 0 holds the newest time and the last index
 * the oldest. A local "VIEW_MAP" broadcast opens the route map with the current list.
 */
package com.cloud.ls.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cloud.R;
import com.cloud.ls.adapter.MoveTrajectoryItemAdapter;
import com.cloud.ls.api.GetMoveTrajectory;
import com.cloud.ls.bean.Trajectory;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.trajectroy.TrajectoryDBManager;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.MoveTrajectoryRouteActivity;
import com.cloud.ls.ui.activity.TrajectoryHistoryActivity;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DateFormatHelper;
import com.cloud.ls.util.DateTimePickerUtils;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 移动轨迹
 */
public class TrajectoryFragment extends BaseFragment implements
    XListView.IXListViewListener {

  /** 轨迹列表 */
  private ArrayList<Trajectory> mMoveTrajectoryList = new ArrayList<Trajectory>();

  /**
   * Formats the "last refreshed" label shown by the list header.
   */
  private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

  /**
   * Day-only layout used for both date fields, so startTime and endTime are compared as
   * "yyyy-MM-dd" strings.
   */
  private DateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * Wraps mMoveTrajectoryList itself, so every change to that list needs notifyDataSetChanged
   * afterwards.
   */
  private MoveTrajectoryItemAdapter mAdapter;

  private XListView lv_move_trajectory;

  /** 开始日期选择 */
  private EditText et_start_date;

  /** 结束日期选择 */
  private EditText et_end_date;

  private Context mContext;

  private Button btn_search;

  private String mUserID;

  /**
   * True only when the viewed user ID matches the host activity's mEntUserId; it gates every cache
   * read and write.
   */
  private boolean isSaveFlag;

  public final static String START_DATEPICKER_TAG = "StartDate";

  public final static String END_DATEPICKER_TAG = "EndDate";

  /** 开始时间 */
  private String startTime;

  /** 结束时间 */
  private String endTime;

  /** 用于保存数据库 */
  private TrajectoryDBManager mTrajectoryDBManager;

  /**
   * Parses the time strings stored on Trajectory rows; only getSecond reads it.
   */
  private SimpleDateFormat mCompletFormat;
  
  /**
   * Reuses the incoming broadcast intent: it is retargeted at the route map and given the whole
   * current list, so the map shows exactly the rows loaded so far.
   */
  private BroadcastReceiver mViewMapReciever= new BroadcastReceiver() {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      
      if (intent != null) {
        String action = intent.getAction();
        if ("VIEW_MAP".equals(action)) {
          
          intent.setClass(context, MoveTrajectoryRouteActivity.class);
          
          intent.putExtra("Points", mMoveTrajectoryList);
          intent.putExtra("Name", "我");
          intent.putExtra("Hide", false);
          startActivity(intent);
        }

      }
    }
  };

  /**
   * The inflated layout is not attached to the container here; the returned view is attached by
   * the fragment framework.
   */
  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    mContext = getActivity();
    
    // The cast fails with a ClassCastException if this fragment is hosted by any other activity.
    TrajectoryHistoryActivity historyActivity = (TrajectoryHistoryActivity) mContext;
    mUserID = historyActivity.mUserId;

    if (mUserID.equals(historyActivity.mEntUserId)) {
      isSaveFlag = true;
    }
    
    View view = inflater.inflate(R.layout.fragment_move_trajectory_history,
        null);

    // Must run before the date fields are filled, because it is what assigns et_start_date and
    // et_end_date.
    initView(view);

    Calendar cal = Calendar.getInstance();
    Date currentDate = cal.getTime();
    // An offset of zero returns the same day, so endTime is today.
    currentDate = getDayAfter(currentDate, 0);
    endTime = mYmdFormat.format(currentDate);
    et_end_date.setText(endTime);

    // Calendar is lenient, so going back one month from January rolls the month to -1, which
    // becomes December of the previous year; a day that does not exist in the earlier month spills
    // forward into the following month.
    cal.setTime(getMonthBefore(currentDate, -1));
    startTime = mYmdFormat.format(cal.getTime());
    et_start_date.setText(startTime);

    // Runs after startTime and endTime are set, because initList reads both of them.
    init();
    
    DateFormatHelper dateFormatHelper = new DateFormatHelper();
    // Set after init(), which is safe because getSecond is reached only from the refresh and
    // load-more paths, never during the first load.
    mCompletFormat = dateFormatHelper.getCompletFormat();
    
    IntentFilter intentFilter = new IntentFilter("VIEW_MAP");
    LocalBroadcastManager.getInstance(mContext).registerReceiver(mViewMapReciever, intentFilter);
    return view;
  }
  
  
  @Override
  public void onDestroy() {
    
    super.onDestroy();
    
    // Pairs with the registration in onCreateView, so the receiver stops firing once the fragment
    // is gone.
    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mViewMapReciever);
  }
  
  private void init() {

    mAdapter = new MoveTrajectoryItemAdapter(mContext, mMoveTrajectoryList);
    lv_move_trajectory.setAdapter(mAdapter);
    mTrajectoryDBManager = TrajectoryDBManager.getInstance(mContext);
    
    initList();
  }

  /**
   * 初始化列表,先从数据库获取，如果没有，通过网络访问 
   *
   */
  private void initList() {

      // String compareTo gives chronological order here only when both strings share the same
      // digit layout.
      int count = mTrajectoryDBManager.getCount();
      // the local table holds only my own movement (see saveInDB), so a colleague's always comes from the server
      if (isSaveFlag && count > 0) {
        String strBeginTime = mTrajectoryDBManager.getBeginTime();
        String strEndTime = mTrajectoryDBManager.getEndTime();
        
        if (startTime.compareTo(strBeginTime) >= 0
            && endTime.compareTo(strEndTime) <= 0) {
          
          // Exactly one flag is expected to be set; if none is, nothing is loaded.
          if (isFirst) {
            handlerFirstLoad();
          } else if (isRefreshing) {
            handlerRefresh();
          } else if (isLoading) {
            handlerLoadMore();
          }
        } else {
          GetMoveTrajectoryByEeIDPagingShared(startTime, endTime);
        }
      } else {
        GetMoveTrajectoryByEeIDPagingShared(startTime, endTime);
      }

  }
  
  /**
   * 首次加载
   *
   */
  private void handlerFirstLoad() {
    
    if (isFirst) {
      List<Trajectory> list = mTrajectoryDBManager.loadSearchList(startTime,
          endTime);
      // Uses the cache only when it can fill at least one full server page of 20 rows. Otherwise
      // isFirst stays true, so the server response clears the list and replaces it.
      if (!list.isEmpty() && list.size() >= 20) {
        mMoveTrajectoryList.clear();
        mMoveTrajectoryList.addAll(list);
        mAdapter.notifyDataSetChanged();
        isFirst = false;
      } else {
        GetMoveTrajectoryByEeIDPagingShared(startTime, endTime);
      }
    }
    
  }




  /**
   * 刷新
   *
   */
  private void handlerRefresh() {
    
    if (isRefreshing) {
      if (!mMoveTrajectoryList.isEmpty()) {
        String strEndTime = getEndTime();
        
        // Asks the cache for rows newer than the newest row shown. If there are none, the server
        // is queried from that time onward with no upper bound.
        List<Trajectory> list = mTrajectoryDBManager.loadNewestTrajectorys(strEndTime);
        if (list.isEmpty()) {
          
          GetMoveTrajectoryByEeIDPagingShared(strEndTime, null);
        } else {
          
          mMoveTrajectoryList.addAll(0, list);
          mAdapter.notifyDataSetChanged();
          isRefreshing = false;
        }
        
      } else {
        // With nothing shown yet, the server fetch starts from today's date.
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        String strEndTime = mYmdFormat.format(currentDate);
        
        GetMoveTrajectoryByEeIDPagingShared(strEndTime, null);
      }
    }
    
    
  }

  /**
   * 加载更多
   *
   */
  private void handlerLoadMore() {
    
    if (isLoading) {
      
      if (!mMoveTrajectoryList.isEmpty()) {
        String strBeginTime = getBeginTime();
        
        // Asks the cache for rows older than the oldest row shown. If there are none, the server
        // is queried with that time as the upper bound and no lower bound.
        List<Trajectory> list = mTrajectoryDBManager.loadHistoryTrajectorys(strBeginTime);
        if (list.isEmpty()) {
          
          GetMoveTrajectoryByEeIDPagingShared(null, strBeginTime);
        } else {
          
          mMoveTrajectoryList.addAll(list);
          mAdapter.notifyDataSetChanged();
          isLoading = false;
        }
      } else {
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        String strBeginTime = mYmdFormat.format(currentDate);
        
        GetMoveTrajectoryByEeIDPagingShared(null, strBeginTime);
      }
      
    }

  }

  /**
   * 获取开始时间
   */
  private String getBeginTime() {
    
    // Returns the time of the last, oldest row, or null when the list is empty.
    String strBeginTime = null;
    Trajectory trajectory = null;
    
    if (!mMoveTrajectoryList.isEmpty()) {
      int index = mMoveTrajectoryList.size();
      if (index == 0) {
        trajectory = mMoveTrajectoryList.get(index);
      } else if (index > 0) {
        trajectory = mMoveTrajectoryList.get(index - 1);
      }
      
      strBeginTime = trajectory.getTime();
      getSecond(strBeginTime, -1);
    }
    
    return strBeginTime;
  }
  
  /**
   * 获取结束时间
   */
  private String getEndTime() {
    
    // Returns the time of the first, newest row, or null when the list is empty.
    String strEndTime = null;
    Trajectory trajectory = null;
    if (!mMoveTrajectoryList.isEmpty()) {

      trajectory = mMoveTrajectoryList.get(0);
      strEndTime = trajectory.getTime();
      getSecond(strEndTime, 1);
    }
      
    return strEndTime;
  }
  
  /**
   * Parses the time, shifts its seconds field through Calendar, which carries an overflow such as
   * 59 + 1 into the next minute, and formats it again; a parse failure is only printed.
   */
  private void getSecond(String time, int second) {
    
    try {
      Date date = mCompletFormat.parse(time);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + second);
      date = calendar.getTime();
      mCompletFormat.format(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * 保存数据到数据库
   * 
   * @param list
   */
  private void saveInDB(LinkedList<Trajectory> list) {
    if (isSaveFlag) {
      int count = mTrajectoryDBManager.getCount();
      // An empty table takes the first page unconditionally.
      if (count == 0) {
        mTrajectoryDBManager.saveTrajectoryList(list);
      } else {
        String strDBBeginTime = mTrajectoryDBManager.getBeginTime();
        String strDBEndTime = mTrajectoryDBManager.getEndTime();

        // Pages arrive newest first, so the last element is the page's oldest time and the first
        // element its newest.
        String strBeginTime = list.getLast().getTime();
        String strEndTime = list.getFirst().getTime();
        
        // Writes the page only when it straddles one end of the stored range. A page lying wholly
        // inside or wholly beyond the stored range is not written.
        if (strBeginTime.compareTo(strDBBeginTime) <= 0
            && strEndTime.compareTo(strDBBeginTime) >= 0) {
          mTrajectoryDBManager.saveTrajectoryList(list);
        } else if (strBeginTime.compareTo(strDBEndTime) <= 0
            && strEndTime.compareTo(strDBEndTime) >= 0) {
          mTrajectoryDBManager.saveTrajectoryList(list);
        }

      }
    }
  }

  private OnResultListener onResultListener = new OnResultListener() {
    @Override
    public void OnResult(String result) {
      GlobalVar.logger.i("onResultListener=" + result);
      // Dismisses the progress dialog and stops the list animations before parsing, so both end
      // even when the result is null.
      mCustomProgressDialog.cancel();
      // A first load, including one started by Search, replaces the list rather than appending to
      // it.
      if (isFirst) {
        mMoveTrajectoryList.clear();
      }
      onLoad();
      if (result != null) {
        
        LinkedList<Trajectory> list = mGson.fromJson(result,
            new TypeToken<LinkedList<Trajectory>>() {
            }.getType());

        if (!list.isEmpty()) {
          if (isFirst) {
            mMoveTrajectoryList.addAll(list);
            mAdapter.notifyDataSetChanged();
            
            saveInDB(list);
          } else if (isRefreshing) {
            boolean isSave = false;
            if (!mMoveTrajectoryList.isEmpty()) {
              isSave = true;
            }
            
            // The copy is taken first because the loop below drains list with removeLast.
            LinkedList<Trajectory> pageList = new LinkedList<Trajectory>(list);
            
            // Walking from the oldest row and inserting each one at index 0 keeps the page's order
            // at the top of the list: a page A,B,C is inserted as C, then B, then A, giving
            // A,B,C,… IDs already shown are skipped.
            while (!list.isEmpty()) {
              boolean isAdd = true;
              Trajectory trajectory = list.removeLast();
              String strID = trajectory.getID();
              
              int viewSize = mMoveTrajectoryList.size();
              for (int i = 0; i < viewSize; i++) {
                Trajectory viewTrajectory = mMoveTrajectoryList.get(i);
                String strViewID = viewTrajectory.getID();
                if (strViewID.equals(strID)) {
                  isAdd = false;
                  break;
                }
              }
              
              if (isAdd) {
                mMoveTrajectoryList.add(0, trajectory);
              }
            
            }
            
            mAdapter.notifyDataSetChanged();
            
            // isSave records whether the list held rows before the merge.
            if (isSave && isSaveFlag) {
              mTrajectoryDBManager.saveTrajectoryList(pageList);
            }
          } else if (isLoading) {
            LinkedList<Trajectory> pageList = new LinkedList<Trajectory>(list);
            
            while (!list.isEmpty()) {
              boolean isAdd = true;
              Trajectory trajectory = list.removeLast();
              String strID = trajectory.getID();
              
              int viewSize = mMoveTrajectoryList.size();
              for (int i = 0; i < viewSize; i++) {
                Trajectory viewTrajectory = mMoveTrajectoryList.get(i);
                String strViewID = viewTrajectory.getID();
                if (strViewID.equals(strID)) {
                  isAdd = false;
                  break;
                }
              }
              
              if (isAdd) {
                mMoveTrajectoryList.add(trajectory);
              }
            
            }
            
            mAdapter.notifyDataSetChanged();
            
            if (isSaveFlag && !mMoveTrajectoryList.isEmpty()) {
              mTrajectoryDBManager.saveTrajectoryList(pageList);
            }
          }
        }
      }

      // All three flags are cleared after every response, whatever its content, so the next pull
      // gesture can start a new load.
      if (isFirst) {
        isFirst = false;
      }
      
      if (isRefreshing) {
        isRefreshing = false;
      }
      
      if (isLoading) {
        isLoading = false;
      }
    }
  };

  /**
   * Every call shows a new progress dialog and always asks for page 1 with 20 rows. The time
   * window alone moves the page, and a null bound is simply omitted from the request.
   */
  private void GetMoveTrajectoryByEeIDPagingShared(String beginTime,
      String endTime) {
    mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
    mCustomProgressDialog.show();

    HashMap<String, Object> map = new HashMap<String, Object>();
    // mTokenWithDb, mEntUserId, mGson and mCustomProgressDialog are inherited from BaseFragment.
    map.put("token", mTokenWithDb);
    if (beginTime != null) {
      // Replaces the space between date and time with "T", so "yyyy-MM-dd HH:mm" goes out as
      // "yyyy-MM-ddTHH:mm"; a day-only value is sent unchanged.
      map.put("beginTime", beginTime.replace(" ", "T"));
    }
    if (endTime != null) {
      map.put("endTime", endTime.replace(" ", "T"));
    }
    map.put("eeID", mUserID);
    map.put("pageIndex", 1);
    map.put("rowCount", 20);
    map.put("operatorID", mEntUserId);
    GetMoveTrajectory getMoveTrajectory = new GetMoveTrajectory(onResultListener);
    getMoveTrajectory.request(map);
  }

  private Date getMonthBefore(Date d, int month) {

    Calendar now = Calendar.getInstance();
    now.setTime(d);
    now.set(Calendar.MONTH, now.get(Calendar.MONTH) + month);

    return now.getTime();
  }

  private Date getDayAfter(Date d, int day) {
    Calendar now = Calendar.getInstance();
    now.setTime(d);
    now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
    return now.getTime();
  }

  private void initView(View view) {

    lv_move_trajectory = (XListView) view.findViewById(R.id.lv_move_trajectory);
    lv_move_trajectory.setPullLoadEnable(true);
    lv_move_trajectory.setPullRefreshEnable(true);
    lv_move_trajectory.setXListViewListener(this);
    lv_move_trajectory.setRefreshTime(mFormat.format(DateFormatHelper
        .getCurrentDate()));

    mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

    btn_search = (Button) view.findViewById(R.id.btn_search);
    btn_search.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Setting isFirst makes the response replace the list with rows for the newly chosen
        // range.
        isFirst = true;
        
        endTime = et_end_date.getText().toString();
        startTime = et_start_date.getText().toString();
        
        initList();
      }
    });

    et_start_date = (EditText) view.findViewById(R.id.et_start_date);
    et_start_date.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Opens a date-only picker seeded with the field's current text and passes the field to
        // the picker.
        DateTimePickerUtils.selectActualTime(getActivity(), null,
            et_start_date, et_start_date.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
      }
    });

    et_end_date = (EditText) view.findViewById(R.id.et_end_date);
    et_end_date.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        DateTimePickerUtils.selectActualTime(getActivity(), null,
            et_end_date, et_end_date.getText().toString(), DateTimePickerUtils.SHOW_DATE_PICKER);
      }
    });
  }

  /** 是否是第一次加载 */
  private boolean isFirst = true;

  /** 是否正在刷新 */
  private boolean isRefreshing = false;
  
  /**
   * The guard ignores a new pull while a refresh is still running. With an empty list it falls
   * back to initList, which still takes the refresh branch because isRefreshing is now set.
   */
  private void refreshNewest() {
    
    if (!isRefreshing) {
      isRefreshing= true;
      
      if (mMoveTrajectoryList.isEmpty()) {
        initList();
      } else {
        handlerRefresh();
      }
      
    }
    
  }

  @Override
  public void onRefresh() {
    
    refreshNewest();
    
    // Hides the pull header at once; onLoad stops it again when the response arrives.
    lv_move_trajectory.stopRefresh();
  }

  /** 是否正在加载更多 */
  private boolean isLoading = false;
  
  /**
   * Same guard and fallback as refreshNewest, but for older rows.
   */
  private void loadHistory() {
    
    if (!isLoading) {
      
      isLoading = true;
      
      if (mMoveTrajectoryList.isEmpty()) {
        initList();
      } else {
        handlerLoadMore();
      }
    }
    
  }

  @Override
  public void onLoadMore() {
    
    loadHistory();
    
    lv_move_trajectory.stopLoadMore();
  }

  /**
   * Called from the response callback so that both list indicators stop and the refresh label
   * shows the time the data arrived.
   */
  private void onLoad() {
    lv_move_trajectory.stopRefresh();
    lv_move_trajectory.stopLoadMore();
    lv_move_trajectory.setRefreshTime(mFormat.format(DateFormatHelper
        .getCurrentDate()));
  }

}
