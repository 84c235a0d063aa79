/*
 * Binds the newest system message of each business type to a list row and turns taps on that row
 * into navigation. getView fills a recycled row with an icon and label chosen by bus type, an
 * unread badge, the content and a short time. It wires two kinds of taps: the arrow, time, more
 * text and badge open the message list for that type through LtoolsService, while the rest of the
 * row goes through handlerSysMsg. That path cancels any matching notification, marks the message
 * read locally and on the server, then dispatches by bus type, either straight to a screen or
 * after a WebApi call whose listener builds the Intent. Paths that cast mContext to Activity need
 * the adapter to be built with an Activity context.
 */
package com.cloud.ls.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.HandlerMeeting;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CompleteDaylist;
import com.cloud.ls.bean.CuringTask;
import com.cloud.ls.bean.DayListDetail;
import com.cloud.ls.bean.MeetingDetail;
import com.cloud.ls.bean.QuestionRecDetail;
import com.cloud.ls.bean.SuperviseDayList;
import com.cloud.ls.bean.SysMsgNewest;
import com.cloud.ls.bean.task.TaskDetailVo;
import com.cloud.ls.bean.v2.Project;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.sqlite.sysmsg.SysMsgDBManager;
import com.cloud.ls.ui.activity.Announcement;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.activity.MeetingDetailActivity;
import com.cloud.ls.ui.activity.MeetingMinutesActivity;
import com.cloud.ls.ui.activity.MinutesDetailActivity;
import com.cloud.ls.ui.activity.QuestionRecDetailActivity;
import com.cloud.ls.ui.activity.SuperviseDayListDetailActivity;
import com.cloud.ls.ui.activity.SysMessageDetailActivity;
import com.cloud.ls.ui.activity.TaskDetailActivity;
import com.cloud.ls.ui.activity.TaskDetailActivityV2;
import com.cloud.ls.ui.activity.TipsDetailActivity;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity;
import com.cloud.ls.ui.newui.crm.bean.vo.FollowDetailVo;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateFormatHelper;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMessageAdapter extends BaseAdapter
{

    private LayoutInflater mInflater;
    /**
     * Stores the caller's list reference, so the row count and contents follow whatever the caller
     * later puts in that list.
     */
    private LinkedList<SysMsgNewest> sysmsgList;
    private Context mContext;
    /**
     * Labels read by fixed index in getView; the index is not the bus type, and the array needs at
     * least 11 entries because bus type -99 reads index 10.
     */
    private String[] types;
    private DateFormatHelper mDateHelper;
    /**
     * Today's date in the helper's year-month-day format, computed once in the constructor, so
     * getView compares message dates with the day the adapter was built.
     */
    private String strCurrent;
    /**
     * Created lazily in jumpToMeetingDetail on the first meeting tap.
     */
    private HandlerMeeting mHandlerMeeting;

    /**
     * Caches the inflater, the label array and today's date string so getView does no resource
     * lookup or date formatting per row.
     */
    public SysMessageAdapter(LinkedList<SysMsgNewest> msgList, Context context)
    {
        this.sysmsgList = msgList;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        types = context.getResources().getStringArray(R.array.sysmsg_list_adapter);
        mDateHelper = new DateFormatHelper();
        Date date = DateFormatHelper.getCurrentDate();
        SimpleDateFormat completFormat = mDateHelper.getYmdFormat();
        strCurrent = completFormat.format(date);
    }

    @Override
    public int getCount()
    {
        return sysmsgList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return sysmsgList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id belongs to a slot in the list rather than to a
        // particular message.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Holder pattern: a fresh row is inflated and its views looked up once, then the holder is
        // stored as the row's tag so a recycled convertView skips findViewById.
        ViewHolder viewHolder;

        final SysMsgNewest newest = sysmsgList.get(position);
        // Captured as final so the click listeners built below can read it after getView returns.
        final int bussType = newest.getBusType();

        int resId = 0;
        String strBusType = null;

        if (convertView == null)
        {
            viewHolder = new ViewHolder();

            // Inflated without a parent, which is why the InflateParams lint warning is suppressed
            // on this method.
            convertView = mInflater.inflate(R.layout.sysmsg_list_adapter, null);

            viewHolder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);

            viewHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);

            convertView.setTag(viewHolder);// 存储ViewHolder

        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

            // Maps the bus type to a label and an icon; for example type 20 uses types[3] and type
            // 8 uses types[4]. Any type not listed leaves resId at 0 and the label null.
            if (1 == bussType)
            {
                strBusType = types[0];
                resId = R.drawable.msgsys_temptask;
            }
            else if (2 == bussType)
            {
                strBusType = types[1];
                resId = R.drawable.msgsys_roletask;
            }
            else if (20 == bussType)
            {
                strBusType = types[3];
                resId = R.drawable.msgsys_project;
            }
            else if (8 == bussType)
            {
                strBusType = types[4];
                resId = R.drawable.msgsys_meeting;
            }
            else if (100 == bussType)
            {
                strBusType = types[5];
                resId = R.drawable.msgsys_timing;
            }
            else if (26 == bussType)
            {
                strBusType = types[6];
                resId = R.drawable.msgsys_announcement;
            }
            else if (7 == bussType)
            {
                strBusType = types[7];
                resId = R.drawable.msgsys_client;
            }
            else if (23 == bussType)
            {
                strBusType = types[8];
                resId = R.drawable.msgsys_problem;
            }
            else if (24 == bussType)
            {
                strBusType = types[9];
                resId = R.drawable.msgsys_date;
            }
            else if (-99 == bussType)
            {
                strBusType = types[10];
                resId = R.drawable.msgsys_other;
            }

            // These run on every bind, not only on inflate, because a recycled row still carries
            // the previous message's icon and label.
            viewHolder.iv_picture.setImageResource(resId);
            viewHolder.tv_type.setText(strBusType);

        // A positive count shows the badge with the number; zero or a negative count hides it with
        // GONE so it takes no space in the row.
        int newsCount = newest.getCount();
        if (newsCount > 0)
        {
            viewHolder.tv_badge.setVisibility(View.VISIBLE);
            String strCount = String.valueOf(newsCount);
            viewHolder.tv_badge.setText(strCount);
        }
        else
        {
            viewHolder.tv_badge.setVisibility(View.GONE);
        }

        String strContent = newest.getContent();
        // Null, empty or whitespace-only content sets empty text, so a recycled row never keeps
        // the previous message's content.
        if (null != strContent && !strContent.trim().isEmpty())
        {
            viewHolder.tv_content.getText();
            viewHolder.tv_content.setText(strContent);
        }
        else
        {
            viewHolder.tv_content.setText("");
        }

        // Creation time is expected as a date and a time separated by a space. For a value "D T",
        // if D equals strCurrent ignoring case the row shows T, otherwise D; a value without a
        // space shows the whole string as the date.
        String strTime = newest.getCreateTime();
        if (null != strTime && !strTime.isEmpty())
        {
            String[] times = strTime.split(" ");
            // 获取创建的日期
            String strDate = times[0];
            if (times.length >= 2)
            {
                if (strCurrent.equalsIgnoreCase(strDate))
                {
                    // 如果是当前日期直接显示时间
                    strTime = times[1];
                }
                else
                {
                    strTime = strDate;
                }
            }
            else
            {
                strTime = strDate;
            }
            viewHolder.tv_time.setText(strTime);
        }
        else
        {
            viewHolder.tv_time.setText("");
        }
        // Listeners are built on every bind so they capture this row's bussType and message; a
        // recycled row keeping its old listener would open the previous row's type.
        View.OnClickListener checkMore = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                jumpToSysMessageListActivity(bussType);
            }
        };

        // These four views open the list for the whole bus type instead of this single message.
        viewHolder.iv_arrow.setOnClickListener(checkMore);
        viewHolder.tv_time.setOnClickListener(checkMore);
        viewHolder.tv_more.setOnClickListener(checkMore);
        viewHolder.tv_badge.setOnClickListener(checkMore);

        // 在点击某一行数据的时候，跳转处理
        View.OnClickListener checkOne = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps anywhere else on the row route this single message through handlerSysMsg.
                handlerSysMsg(newest);
            }
        };
        // 按照这种方式，可以不用在能点击的控件之下设置点击事件
        convertView.setOnClickListener(checkOne);

        return convertView;
    }

    /**
     * A message with a null or empty ID returns here, so it is neither marked read nor opened.
     */
    private void handlerSysMsg(SysMsgNewest message)
    {
        String msgID = message.getID();
        if (null == msgID || msgID.isEmpty())
        {
            return;
        }
        // 若从通知栏点击进入，如果是新发布的数据，需要清理notify
        int notifyID = CalendarActivity.getNotifyID(msgID);
        // A non-zero id from CalendarActivity.getNotifyID means a notification was posted for this
        // message, and it is removed from the status bar once the message is opened here; 0 means
        // there is none to cancel.
        if (0 != notifyID)
        {
            NotificationManager nm = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notifyID);
        }

        jumpToSysMessageDetailActivity(message);
    }

    /**
     * The message's RecId is the meeting id, and its SrcUrl decides after loading whether the
     * minutes editor or a detail screen opens.
     */
    private void jumpToMeetingDetail(SysMsgNewest message)
    {
        if (mHandlerMeeting == null)
        {
            mHandlerMeeting = new HandlerMeeting();
        }

        final String strSrcUrl = message.getSrcUrl();

        String strMeetingId = message.getRecId();
        getMeeting(strMeetingId, strSrcUrl);
    }

    /**
     * Shows a progress dialog, requests GetMeetingById with the token, user id and meeting id,
     * then opens a screen chosen from the returned StatusValue together with strSrcUrl.
     */
    private void getMeeting(String id, final String strSrcUrl)
    {
        final CustomProgressDialog progressDialog = CustomProgressDialog
                .createDialog(mContext);
        final Gson mGson = new Gson();
        progressDialog.show();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", GlobalVar.getTokenWithDb());
        map.put("emId", GlobalVar.getEntUserId());

        map.put("id", id);

        // Kept final so the error listener below can call requestAgain on this same request
        // object.
        final WebApi web = new WebApi(map, "GetMeetingById");
        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                // The dialog is closed before parsing so it does not stay up when the response is
                // null.
                progressDialog.cancel();
                GlobalVar.logger.d("getMeetingresponse=" + response);
                if (response != null)
                {

                    MeetingDetail mMeetingDetail = mGson.fromJson(
                            response.toString(), MeetingDetail.class);

                    Intent intent = null;

                    // Status 1 opens the minutes editor with Action 1 only for "editMinutes";
                    // status 2 opens it with Action 2 only for "globalEditMinutes"; status 3 opens
                    // MinutesDetailActivity; the remaining cases end at MeetingDetailActivity.
                    switch (mMeetingDetail.StatusValue)
                    {
                        case 1:
                            if ("editMinutes".equals(strSrcUrl))
                            {
                                intent = new Intent(mContext,
                                        MeetingMinutesActivity.class);
                                intent.putExtra("Action", 1);
                            }
                            else
                            {
                                intent = new Intent(mContext,
                                        MeetingDetailActivity.class);
                            }
                            break;
                        case 2:
                            if ("globalEditMinutes".equals(strSrcUrl))
                            {
                                intent = new Intent(mContext,
                                        MeetingMinutesActivity.class);
                                intent.putExtra("Action", 2);
                            }
                            else
                            {// 会议、纪要展示
                                intent = new Intent(mContext,
                                        MeetingDetailActivity.class);
                            }
                            break;
                        case 3:
                            intent = new Intent(mContext,
                                    MinutesDetailActivity.class);
                            break;
                        case 4:
                            intent = new Intent(mContext,
                                    MeetingDetailActivity.class);
                            break;
                        // For status 5, "editMinutes" opens the editor with Action 1 and leaves
                        // the switch early; "globalEditMinutes" only shows a toast and then falls
                        // through to the detail screen like any other source.
                        case 5:// 会议状态为“纪要审核未通过”
                            if ("editMinutes".equals(strSrcUrl))
                            {
                                intent = new Intent(mContext,
                                        MeetingMinutesActivity.class);
                                intent.putExtra("Action", 1);
                                break;
                            }
                            else if ("globalEditMinutes".equals(strSrcUrl))
                            {
                                Toast.makeText(mContext,
                                        "纪要审核未通过，进入会议详情", Toast.LENGTH_LONG)
                                        .show();
                            }
                            intent = new Intent(mContext,
                                    MeetingDetailActivity.class);
                            break;
                        default:
                            intent = new Intent(mContext,
                                    MeetingDetailActivity.class);
                            break;
                    }
                    // Each branch of the switch assigns intent, so the parsed meeting is attached
                    // before the chosen screen starts.
                    intent.putExtra("MeetingDetail", mMeetingDetail);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_left_out);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            // Counts failures for this one request; the field belongs to the anonymous listener,
            // so each getMeeting call starts again from zero.
            int count = 0;

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The post-increment compares the old count: with a limit of 2, failures one to
                // three call requestAgain and the fourth shows the failure toast and closes the
                // dialog, so the dialog stays up through the retries.
                if (count++ > GlobalVar.TRY_CONNECT_COUNT)
                {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(
                                    R.string.toast_fail), Toast.LENGTH_SHORT)
                            .show();
                    progressDialog.cancel();
                }
                else
                {
                    web.requestAgain();
                }
            }
        };

        web.request(responseListener, errorListener);
    }

    /**
     * Hands navigation to LtoolsService with an ACTION code instead of starting an activity; the
     * Project sent carries only its ID, taken from RecId.
     */
    private void jumpToProjectDetail(SysMsgNewest message)
    {
        Intent intent = new Intent(mContext, LtoolsService.class);
        intent.putExtra("ACTION", GlobalVar.PROJECT_DETAIL_ACTIVITY);
        String strID = message.getRecId();

        Project project = new Project();
        project.ID = strID;

        intent.putExtra("Project", project);

        mContext.startService(intent);
    }

    /**
     * Plain screen that shows the message text and creation time as stored, with no network call;
     * used for bus types 100 and -99 and as the fallback for source URLs no other branch handles.
     */
    private void viewSysmsgDetail(SysMsgNewest message)
    {
        Intent intent = new Intent(mContext, SysMessageDetailActivity.class);
        String strSysMsg = message.getContent();

        intent.putExtra("time", message.getCreateTime());
        intent.putExtra("SysMessage", strSysMsg);
        mContext.startActivity(intent);
    }

    private void jumpToAnnouncement(SysMsgNewest message)
    {
        Intent intent = new Intent(mContext, Announcement.class);
        intent.putExtra("RecId", message.getRecId());
        mContext.startActivity(intent);
    }

    /**
     * Marks the message read in both places, the local store through SysMsgDBManager and the
     * server through readSysMsg, before dispatching, so the read state changes even if the next
     * screen does not open.
     */
    private void jumpToSysMessageDetailActivity(SysMsgNewest message)
    {

        SysMsgDBManager mSysMsgDBManager = SysMsgDBManager
                .getInstance(mContext);

        final String strID = message.getID();
        mSysMsgDBManager.readMessage(strID);
        readSysMsg(strID);

        // Dispatch uses the same bus type codes as the icon mapping in getView; a type not listed
        // here is marked read but opens nothing.
        int busType = message.getBusType();

        if (1 == busType)
        {
            viewTempTaskDetail(message.getRecId());
        }
        else if (2 == busType)
        {
            jumpRoletask(message);
        }
        else if (20 == busType)
        {
            jumpToProjectDetail(message);
        }
        else if (8 == busType)
        {
            jumpToMeetingDetail(message);
        }
        else if (100 == busType)
        {
            viewSysmsgDetail(message);
        }
        else if (26 == busType)
        {
            jumpToAnnouncement(message);
        }
        else if (-99 == busType)
        {
            viewSysmsgDetail(message);
        }
        else if (7 == busType)
        {
            jumpToCustomerFollow(message);
        }
        else if (23 == busType)
        {
            // 展示问题记录详情
            accessQuestionRecDetail(message.getRecId());
        }
        else if (24 == busType)
        {
            jumpToSuperviseDay(message);
        }
    }

    /**
     * Chooses by SrcUrl: "globalViewTask", "lookTaskInfo" or an empty string load a plain task
     * with an empty EXECID, a SrcUrl containing "globalSuperviseTask" loads a supervised task, and
     * anything else shows the plain message screen.
     */
    private void jumpRoletask(SysMsgNewest message)
    {
        if ("globalViewTask".equals(message.getSrcUrl())
                || "lookTaskInfo".equals(message.getSrcUrl())
                || "".equals(message.getSrcUrl()))
        {
            // 跳转到任务详情
            final CuringTask ct = new CuringTask();
            ct.ID = message.getRecId();
            ct.EXECID = "";
            getTaskDetailForApi(ct, false);
        }
        else if (message.getSrcUrl()
                .indexOf("globalSuperviseTask") >= 0)
        {
            // 跳转到监督任务
            String srcUrl = message.getSrcUrl();
            // The supervised form packs the task id after a star: for "globalSuperviseTask*X" the
            // split gives two parts, X becomes the task ID and the message's RecId becomes EXECID;
            // with no star or any other number of parts nothing opens.
            if (srcUrl.indexOf("*") >= 0)
            {
                // The star is escaped because String.split takes a regular expression.
                String[] s = srcUrl.split("\\*");
                if (2 == s.length)
                {
                    String id = s[1];
                    CuringTask ct = new CuringTask();
                    ct.ID = id;
                    ct.EXECID = message.getRecId();
                    getTaskDetailForApi(ct, true);

                }
            }
        }
        else
        {
            viewSysmsgDetail(message);
        }
    }

    /**
     * 根据ID获取任务详情
     */
    private void getTaskDetailForApi(final CuringTask ct,
            final boolean IsSupervise)
    {

        // Sends the task id and execute id along with the user, token and enterprise id; pageSize
        // is fixed at 10.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("id", ct.ID);
        param.put("executeID", ct.EXECID);
        param.put("eeID", GlobalVar.getEntUserId());
        param.put("token", GlobalVar.getTokenWithDb());
        param.put("entID", GlobalVar.getEntId());
        param.put("pageSize", 10);
        final WebApi getTaskDetailApi = new WebApi(param,
                "GetCuringTaskDetail_V2");
        getTaskDetailApi.request(new Response.Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                // A null response or a parse that yields null ends the handler without a message;
                // only this success listener opens a screen, since the error listener passed is
                // null.
                TaskDetailVo tdVo = null;
                if (response != null)
                {
                    tdVo = new Gson().fromJson(response.toString(),
                            TaskDetailVo.class);
                }
                if (tdVo == null)
                {
                    return;
                }
                // 设置任务名称和id
                tdVo.setTaskName(ct.NAME);
                tdVo.setID(ct.ID);
                Bundle bundle = new Bundle();
                bundle.putSerializable("TaskDetailVo", tdVo);
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtras(bundle);
                // The "isSuperise" flag is added only when the caller asked for a supervised view
                // and the server reports IsSupervise as 0.
                if (tdVo.IsSupervise == 0 && IsSupervise)
                {
                    // 标记为监督任务
                    intent.putExtra("isSuperise", true);
                }
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_left_out);

            }
        }, null);
    }

    private void jumpToSuperviseDay(SysMsgNewest message)
    {
        // 跳转到日清单详情
        accessDayListDetail(message);
    }

    /**
     * The SrcUrl picks both the endpoint to call and, in the response, which bean the detail
     * screen receives, so the same three strings appear in both places and must stay in step.
     */
    private void accessDayListDetail(final SysMsgNewest message)
    {
        final CustomProgressDialog customProgressDialog = CustomProgressDialog
                .createDialog(mContext);
        customProgressDialog.show();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", GlobalVar.getTokenWithDb());
        param.put("id", message.getRecId());
        param.put("eeID", GlobalVar.getEntUserId());
        WebApi getDetailApi = null;
        if (message.getSrcUrl()
                .equals("globalViewInformerDayList"))
        {
            getDetailApi = new WebApi(param, "GetDayListForInformer");
        }
        else if (message.getSrcUrl()
                .equals("globalSuperviseDayList"))
        {
            getDetailApi = new WebApi(param, "GetDayListForSupervise");
        }
        else if (message.getSrcUrl()
                .equals("globalViewDayList"))
        {
            getDetailApi = new WebApi(param, "GetDayListForExecutor");
        }
        else
        {
            // Unknown sources close the dialog just shown and fall back to the plain message
            // screen without any request.
            customProgressDialog.cancel();
            viewSysmsgDetail(message);
            return;
        }
        getDetailApi.request(new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                customProgressDialog.cancel();
                if (response == null)
                {
                    String strFail = mContext.getResources()
                            .getString(R.string.toast_fail);
                    Toast.makeText(mContext, strFail, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // 若response中含有“IsError”，则为错误信息，直接解析为string，并进行toast
                if (response.has("IsError"))
                {
                    try
                    {
                        Toast.makeText(mContext, response.getString("ErrorInfo"),
                                Toast.LENGTH_SHORT).show();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A successful response is parsed to DayListDetail and its DayList fields are
                    // copied into the bean the detail screen expects for this source; every branch
                    // also passes the executor name as CusName.
                    DayListDetail mDetail = new Gson()
                            .fromJson(response.toString(), DayListDetail.class);
                    Intent intent = new Intent(mContext,
                            SuperviseDayListDetailActivity.class);
                    // The informer view sends CompleteDayList with the supervision name, the
                    // supervise view sends SuperviseDayList with status and executor, and the
                    // executor view sends CompleteDayList with evaluation and score.
                    if (message.getSrcUrl()
                            .equals("globalViewInformerDayList"))
                    {
                        CompleteDaylist c = new CompleteDaylist();
                        c.ID = message.getRecId();
                        c.EXEC_DATE = mDetail.DayList.EXECDATE;
                        c.SUPERVISION_NAME = mDetail.DayList.SUPERVISION_NAME;
                        c.SUPERVISE_STATUS_VALUE = mDetail.DayList.SUPERVISE_STATUS_VALUE;
                        intent.putExtra("CusName", mDetail.DayList.EXECTORNAME);
                        intent.putExtra("CompleteDayList", c);
                    }
                    else if (message.getSrcUrl()
                            .equals("globalSuperviseDayList"))
                    {
                        SuperviseDayList s = new SuperviseDayList();
                        s.ID = message.getRecId();
                        s.EXEC_DATE = mDetail.DayList.EXECDATE;
                        s.STATUS = mDetail.DayList.SUPERVISE_STATUS_VALUE;
                        s.EXECUTOR_NAME = mDetail.DayList.EXECTORNAME;
                        intent.putExtra("SuperviseDayList", s);
                        intent.putExtra("CusName", mDetail.DayList.EXECTORNAME);
                    }
                    else if ("globalViewDayList"
                            .equals(message.getSrcUrl()))
                    {
                        CompleteDaylist cd = new CompleteDaylist();
                        cd.ID = message.getRecId();
                        cd.EXEC_DATE = mDetail.DayList.EXECDATE;
                        cd.SUPERVISE_STATUS_VALUE = mDetail.DayList.SUPERVISE_STATUS_VALUE;
                        cd.FINISH_EVALUATION = mDetail.DayList.FINISH_EVALUATION;
                        cd.RESULT_SCORE = mDetail.DayList.RESULT_SCORE;
                        intent.putExtra("CompleteDayList", cd);
                        intent.putExtra("CusName", mDetail.DayList.EXECTORNAME);
                    }
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_left_out);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A network failure closes the dialog, shows a toast and logs the error text.
                customProgressDialog.cancel();
                Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
                GlobalVar.logger.i(error.toString());
            }
        });
    }

    private void jumpToCustomerFollow(SysMsgNewest message)
    {
        // 客户跟进需要判断url类型 以此区分跳转的页面
        // 当url为globalViewCustomerTips时，跳转到客户跟进消息提醒详情
        if (message.getSrcUrl()
                .equals("globalViewCustomerTips"))
        {
            Intent intent = new Intent(mContext, TipsDetailActivity.class);
            intent.putExtra("ID", message.getRecId());
            intent.putExtra("Operation", "2");// 通过URL跳转进入到消息提醒详情
            intent.putExtra("IsFromCusManager", true);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_left_out);
        }
        // 若url为globalCustomerFollow，则进入到客户跟进详情
        else if (message.getSrcUrl()
                .equals("globalCustomerFollow"))
        {
            // 调用跟进详情页
            getFollowDetailByApi(message.getRecId());
        }
        else
        {
            // Any other SrcUrl falls back to the plain message screen.
            viewSysmsgDetail(message);
        }
    }

    /**
     * Loads the follow record through GetCustomerFollowInfoByFollowID and opens the follow screen
     * in view mode with the parsed record; a parse that yields null closes the dialog and opens
     * nothing.
     */
    private void getFollowDetailByApi(String id)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", GlobalVar.getTokenWithDb());
        param.put("followID", id);
        param.put("entID", GlobalVar.getEntId());
        final CustomProgressDialog customProgressDialog = CustomProgressDialog
                .createDialog(mContext);
        customProgressDialog.show();
        WebApi getFollowDetailApi = new WebApi(param,
                "GetCustomerFollowInfoByFollowID");
        getFollowDetailApi.request(new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                customProgressDialog.cancel();
                if (response == null)
                {
                    Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    FollowDetailVo detailVo = new Gson().fromJson(
                            response.toString(), FollowDetailVo.class);
                    if (detailVo != null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("FollowDetailVo", detailVo);
                        Intent intent = new Intent(mContext,
                                NewCustomerFollowAddActivity.class);
                        intent.putExtra("IsFollowEdit", false);// true是编辑
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(
                                R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                customProgressDialog.cancel();
                Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Loads the question record and passes both the parsed detail and the raw id to
     * QuestionRecDetailActivity; a null response or a network error closes the dialog and shows
     * the shared failure toast.
     */
    private void accessQuestionRecDetail(String id)
    {
        // 展示问题记录详情
        final CustomProgressDialog progressDialog = CustomProgressDialog
                .createDialog(mContext);
        progressDialog.show();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("token", GlobalVar.getTokenWithDb());
        param.put("id", id);

        WebApi getDetailApi = new WebApi(param,
                "GetQuestionRecDetail");
        getDetailApi.request(new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                if (response == null)
                {
                    Toast.makeText(mContext, mContext.getResources()
                            .getString(R.string.toast_fail), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                GlobalVar.logger.d(response);

                QuestionRecDetail detail = new Gson().fromJson(
                        response.toString(), QuestionRecDetail.class);
                Intent intent = new Intent(mContext,
                        QuestionRecDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Detail", detail);
                intent.putExtras(bundle);
                intent.putExtra("id", id);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);
            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                Toast.makeText(
                        mContext,
                        mContext.getResources().getString(R.string.toast_fail),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置为已读
     */

    private void readSysMsg(String ID)
    {
        // Request to SetSysMessageRead with both listeners null, so neither success nor failure is
        // observed here and the local read mark from SysMsgDBManager stands either way.
        HashMap<String, Object> map = new HashMap<String, Object>();

        String strTokenWithDB = GlobalVar.getTokenWithDb();
        map.put("token", strTokenWithDB);
        map.put("id", ID);

        GlobalVar.logger.d("+readSysMsg ID=" + ID);
        WebApi setRead = new WebApi(map, "SetSysMessageRead");
        setRead.request(null, null);
    }

    /**
     * 打开临时任务详情界面
     */
    private void viewTempTaskDetail(String taskId)
    {
        // Opens the V2 task screen by id alone with CAN_OPERATE set and no prior request, unlike
        // role tasks, which load through getTaskDetailForApi first.
        Intent intent = new Intent(mContext, TaskDetailActivityV2.class);
        intent.putExtra("TaskID", taskId);
        intent.putExtra("CAN_OPERATE", true);
        mContext.startActivity(intent);

    }

    /**
     * The list screen is opened through LtoolsService with the bus type passed as BUSTYPE; the
     * slide transition is then applied on the calling Activity.
     */
    private void jumpToSysMessageListActivity(int bussType)
    {
        Intent intent = new Intent(mContext, LtoolsService.class);
        intent.putExtra("ACTION", GlobalVar.SYSMESSGE_LISTACTIVITY);
        intent.putExtra("BUSTYPE", bussType);
        mContext.startService(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * Holds a row's views and is stored on the row through setTag; getView fills only the views it
     * looks up, which leaves tv_invisible and badge unset.
     */
    class ViewHolder
    {
        TextView tv_type;
        TextView tv_content;
        TextView tv_time;
        TextView tv_more;
        TextView tv_badge;
        TextView tv_invisible;

        ImageView iv_picture;
        ImageView iv_arrow;

        BadgeView badge;

    }

}
