/*
 * Builds and sends JSON requests through the app-wide Volley queue. A subclass calls the protected
 * constructor with a parameter map and a method name. The constructor turns the map into the JSON
 * body and resolves the name to an endpoint URL: a name containing "signalr" is used as the URL as
 * it stands, and any other name is looked up by controller in getApiUrl. request() then sends the
 * body as a JSONObject request, and stringRequest() sends it and returns the raw text; both tag
 * the request with the resolved method name so cancleRequest() can drop it. Each request object is
 * built once and kept in a field, so retries and repeat calls re-queue the same instance.
 */
package com.cloud.ls.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.LtoolsApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Title:基础Api
 */
public class BaseApi {

    /**
     * Method name used as the Volley tag. It is set only when getApiUrl finds a URL, so it stays
     * null for "signalr" URLs and for unknown names.
     */
    protected String strMethod;
    /**
     * Endpoint URL. It is null when the name matches no branch in getApiUrl, and then both send
     * methods return without queueing anything.
     */
    protected String strApiUrl;
    /**
     * Shared queue taken from the application when the object is created; every request and retry
     * from this object goes onto it.
     */
    protected final RequestQueue mRequestQueue = LtoolsApplication.getQueue();

    /**
     * JSON body built from the constructor's map. It is the POST body of the object request and,
     * as text, the body of the string request.
     */
    protected JSONObject mJsonPara;
    /**
     * Listeners chosen by the most recent send call: either the caller's or a default that logs or
     * retries.
     */
    protected Response.Listener<JSONObject> mResponseListener;
    protected Response.ErrorListener mErrorListener;
    /**
     * Cached request objects, created on the first send and re-added on later sends and retries
     * instead of being rebuilt.
     */
    protected JsonObjectRequest mJsonObjectRequest;
    protected JsonRequest<String> mStrRequest;

    protected RequestQueue getmRequestQueue()
    {
        return mRequestQueue;
    }

    /**
     * Private, so the only way to build an instance is the parameter constructor below, which
     * chains to it.
     */
    private BaseApi()
    {}

    protected BaseApi(HashMap<String, Object> paraMap,String method)
    {
        this();

        this.mJsonPara = getPara(paraMap);

        // A name containing "signalr" anywhere (case-sensitive) is taken as a complete URL and
        // skips the lookup, so strMethod is never set and such requests carry a null tag.
        if(method.indexOf("signalr")>-1){
            this.strApiUrl=method;
        }else{
            this.strApiUrl = getApiUrl(method);
        }

        // Logs the resolved URL, which may be null, and the body for every instance.
        GlobalVar.logger.i(strApiUrl);
        GlobalVar.logger.i(mJsonPara);
    }

    /**
     * Sends the JSON body using the given Volley HTTP method constant and delivers the response
     * body as text.
     */
    public void stringRequest(int method, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // Without a resolved URL nothing is queued and neither listener is ever called.
        if (this.strApiUrl == null || this.strApiUrl.isEmpty())
            return;

        // A caller-supplied error listener replaces the retry default; it then sees every failure,
        // and nothing is re-queued automatically.
        if (errorListener != null)
            mErrorListener = errorListener;
        else {
            // Default retry, with the counter checked before it is incremented. With
            // TRY_CONNECT_COUNT of 2, the errors seen at count 0, 1 and 2 re-queue the same
            // request, and the fourth error (count 3) is logged and ends the retries.
            mErrorListener = new Response.ErrorListener() {
                int count = 0;
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
                        GlobalVar.logger.i("request error=" + error.getMessage());
                        return;
                    }
                    // Re-adds the cached string request itself, so the retry uses the same URL,
                    // body, tag and listeners.
                    mRequestQueue.add(mStrRequest);
                }
            };
        }

        // Built only on the first call. Later calls reuse it, so the HTTP method and listeners
        // bound the first time stay attached even though mErrorListener is reassigned.
        if (mStrRequest == null) {
            // The body is the JSON text of mJsonPara. The anonymous subclass overrides parsing so
            // the reply arrives as a String rather than as parsed JSON.
            mStrRequest = new JsonRequest<String>(method, strApiUrl, mJsonPara.toString(), responseListener, mErrorListener) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    Response<String> parsed;
                    try {
                        // Decodes the bytes with the charset named in the response headers,
                        // falling back to UTF-8 when none is given, and keeps Volley's cache
                        // metadata taken from the headers.
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        parsed = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        // An unknown charset becomes a ParseError, which Volley hands to the error
                        // listener, and so to the retry logic when the default listener is in use.
                        parsed = Response.error(new ParseError(e));
                    }
                    return parsed;
                }
            };
        }

        // Tagging with strMethod lets cancleRequest() cancel this request by name.
        mStrRequest.setTag(strMethod);
        mRequestQueue.add(mStrRequest);
    }

    /**
     * Sends the JSON body as a JSONObject request and delivers the parsed JSON reply. A null
     * listener is replaced by a default: one that only logs the response, or one that retries
     * through requestAgain().
     */
    protected void request(Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener)
    {
        // Same guard as in stringRequest: an unresolved name sends nothing.
        if (this.strApiUrl == null || this.strApiUrl.isEmpty())
            return;

        if (responseListener != null)
            mResponseListener = responseListener;
        else
        {
            // The default success listener only logs, for callers that need no result.
            mResponseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    GlobalVar.logger.i("request response="+response);
                }
            };
        }

        if (errorListener != null)
            mErrorListener = errorListener;
        else
        {
            // Counts errors per listener instance with the same bound as in stringRequest, but
            // re-queues through requestAgain(), so a subclass override of that method takes
            // effect.
            mErrorListener = new Response.ErrorListener() {
                int count=0;
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(count++> GlobalVar.TRY_CONNECT_COUNT)
                    {
                        GlobalVar.logger.i("request error="+error.getMessage());
                        return;
                    }

                    requestAgain();
                }
            };
        }

        if (mJsonObjectRequest == null) {
            // Volley's four-argument constructor sends POST when the body is non-null. mJsonPara
            // is always a JSONObject here, so this is a POST of the body, built once and reused
            // like the string request.
            mJsonObjectRequest = new JsonObjectRequest(strApiUrl, mJsonPara, mResponseListener, mErrorListener);
        }

        // The tag ties this request to cancleRequest().
        mJsonObjectRequest.setTag(strMethod);

        mRequestQueue.add(mJsonObjectRequest);
    }

    /**
     * Re-queues the cached object request unchanged. It does nothing before request() has built
     * that request, and it never touches the string request.
     */
    protected void requestAgain()
    {
        if (mJsonObjectRequest != null) {
            mRequestQueue.add(mJsonObjectRequest);
        }
    }

    /**
     * Cancels every queued or in-flight request tagged with this method name, including requests
     * from other instances that share the name on the same queue. The null check matters because
     * Volley rejects a null tag in cancelAll, which is the case for "signalr" URLs and unresolved
     * names.
     */
    protected void cancleRequest()
    {
        if (mRequestQueue != null && strMethod != null) {
            mRequestQueue.cancelAll(strMethod);
        }
    }

    /**
     * Maps a server method name to a full URL by choosing the WSUrl builder for the controller
     * that serves it; each builder is given the name itself. Branches are tested in order and the
     * first match wins. A name listed nowhere, or a null or empty name, yields null.
     */
    private String getApiUrl(String method) {
        if (method == null || method.isEmpty())
            return null;
        String strUrl = null;
        WSUrl wsUrl=WSUrl.getInstance();

        /**
         * 基础参数与版本
         */
        if ("GetPara".equals(method) || "GetLastVersionNo".equals(method)) {
            strUrl = wsUrl.apiLtoolsWSController(method);
        }
        /**
         * 系统登陆
         */
        else if ("UpdateUserActiveTime".equals(method) || "Login".equals(method) || "LoginByTel".equals(method) || "ReGetPassword".equals(method) || "PopularizePersonal".equals(method) || "GetEmployeeByTel".equals(method)) {
            strUrl = wsUrl.apiSystemLoginController(method);
        }
        /**
         * 系统操作日志
         */
        else if ("LoginLog".equals(method) || "ErrorLog".equals(method)) {
            strUrl = wsUrl.apiSysLogController(method);
        }
        /**
         * 日志管理
         */
        else if ("GetQuestionsByDayListID".equals(method) || "GetDayListForSupervise".equals(method)) {
            strUrl = wsUrl.apiSuperviseDayListController(method);
        }
        /**
         * 问题上报
         */
        else if ("SaveQuestion".equals(method) || "QueryQuestions".equals(method)
                || "GetQuestionRecDetail".equals(method) || "QueryQuestionForRec".equals(method)
                || "GetQuestionFiles".equals(method) || "GetQuestionClass".equals(method)
                || "DeleteQuestion".equals(method) || "AnswerQuestionV2".equals(method) ) {
            strUrl = wsUrl.apiQuestionController(method);
        }
        /**
         * 共享通讯录
         */
        else if ("GetEmployeeForShared".equals(method) || "AddEmployeeForShare".equals(method) || "GetShareEmployeeByEeID".equals(method)||
                 "GetShareEmployeeByEeIDForMap".equals(method) ) {
            strUrl = wsUrl.apiShareController(method);
        }
        /**
         * 讨论组
         */
        else if ("GetDiscussionMembers".equals(method) || "AddDiscussionMembers".equals(method)
                || "GetDiscussionWithPaging".equals(method) || "ExitDiscussions".equals(method)
                || "RemoveDiscussions".equals(method) || "AddDiscussions".equals(method)
                || "GetNewDiscussionMembers".equals(method)) {
            strUrl = wsUrl.apiDiscussionController(method);
        }
        /**
         * 临时任务
         */
        else if ("GetAllTempTask".equals(method) || "GetAllTempTaskList".equals(method)) {
            strUrl = wsUrl.apiAllTempTaskController(method);
        }
        /**
         * 任务
         */
        else if ("GetTempTaskDetail".equals(method) || "DeleteWorkRecById".equals(method)
                || "SendbackTask".equals(method) || "AddTask".equals(method)
                || "GetTempTaskDetailById".equals(method) || "AcceptTask".equals(method)
                || "RecallTask".equals(method) || "GetTaskExecutorListByTaskId".equals(method)
                || "GetTempTaskExecuteById".equals(method) || "GetTempTaskDetailForUpdate".equals(method)
                || "DeleteTempTaskById".equals(method) || "UpdateTask".equals(method)
                || "GetInformerList".equals(method) || "GetTemptaskDivideInfo".equals(method)
                || "SuperviseTempTask_v2".equals(method) || "SendbackTaskSupervision_v2".equals(method)
                || "GetWorkRecDetail".equals(method) || "GetExecTempTask".equals(method)
                || "GetNotExecTask".equals(method) || "GetDispatchTask".equals(method)
                || "RecallTempTaskBySponsor".equals(method) || "RecallTempTaskBySupervise".equals(method)
                || "RecallTempTask".equals(method) || "GetInformerListInclubIsLook".equals(method)
                || "GetQuestionTaskId".equals(method) || "GetTaskRelevatePersonIsRead".equals(method)
                || "RemoveTempTaskExecutorById".equals(method) || "GetTemptaskExecuteListById".equals(method)) {
            strUrl = wsUrl.apiTempTaskController(method);
        }
        /**
         * 消息中心
         */
        else if ("ExistsHasMsgToJson".equals(method) || "GetChatListByConditionA".equals(method)
                || "GetSysMessageByDate".equals(method) || "GetSysMessageByDateAndBusType_V2".equals(method)
                || "SetSysMessageRead".equals(method) || "IgnoreMyAllSysMsgByBusType".equals(method)
                || "SetVoiceMsgRead".equals(method) || "GetOfflineMessage_V2".equals(method)
                || "GetNoticeDetail".equals(method) || "GetNewCategoryNoReadCountAndLastOneMsg_V2".equals(method)) {
            strUrl = wsUrl.apiMessageController(method);
        }
        /**
         * Office 地址
         */
        else if ("GetOfficeUrl".equals(method)) {
            strUrl = wsUrl.apiFileUploadWebServiceController(method);
        }
        /**
         * 任务延期
         */
        else if ("GetEntEmployeeInfo".equals(method) || "CheckEmployeeShare".equals(method)) {
            strUrl = wsUrl.apiTaskExtensionController(method);
        }
        /**
         * 客户
         */
        else if ("GetCustomerFollow".equals(method) || "SaveEnterpriseCustomer".equals(method)
                || "GetEnterpriseCustomer".equals(method) || "GetPersonalCustomer".equals(method)
                || "GetCustomerContacts".equals(method) || "GetEnterpriseCustomerByID".equals(method)
                || "GetCustomerContactsByID".equals(method) || "SaveCustomerContacts".equals(method)
                || "GetCustomerFollowForContacts".equals(method) || "GetCustomerFollowInfoByFollowID".equals(method)
                || "GetFollowListByExecuteId".equals(method) || "GetEnterpriseCustomerContacts".equals(method)
                || "ChangePersonalCustomerToEnterpriseCustomer".equals(method) || "GetCustomerTipsByConditionsWithPaging".equals(method)
                || "SaveCustomerTips".equals(method) || "GetPropertyValue".equals(method)) {
            strUrl = wsUrl.apiCustomerController(method);
        }
        /**
         * 工作流;
         * 日常事务;
         * 例行工作
         */
        else if ("AddPostTaskShare".equals(method) || "GetCuringTaskDetail_V2".equals(method)
                || "GetCuringTaskDetail".equals(method) || "GetFlowTaskDetailByExecDate".equals(method)
                || "GetTaskNodeFilesList".equals(method) || "GetCuringTaskFilesList".equals(method)
                || "CommitPendingTask".equals(method) || "GetTaskAllFiles".equals(method)
                || "GetFlowTaskNodeDetail".equals(method) || "GetCompleteDayListInfoWithPage".equals(method)
                || "CommitDayListPatch".equals(method) || "GetCuringTaskExecRecordByEeID".equals(method)
                || "GetPendingTaskListByExecDate".equals(method) || "CommitFirstNode".equals(method)
                || "GetDayListInfo".equals(method) || "CommitSuperviseTask".equals(method)
                || "GetDayListForInformer".equals(method) || "GetDayListForExecutor".equals(method)) {
            strUrl = wsUrl.apiTaskController(method);
        } else if ("SaveCustomerFollow".equals(method)) {
            strUrl = wsUrl.apiCustomerController(method);
        }
        /**
         * 会议
         * 会议纪要
         */
        else if ("GetMeetingMinutesTaskByConditionForPhone".equals(method) || "GetMeetingInform".equals(method) ||
                "GetMeetingOfMeRec".equals(method) || "GetMeetingById".equals(method) ||
                "GetMeetingMinutesAuditor".equals(method) || "GetMeetingMinutesDone".equals(method)
                || "GetMeetingInformer".equals(method) || "GetMeetingNotice".equals(method) || "SaveMeetingMinute".equals(method)
                || "GetMeetingRelevatePersonIsRead".equals(method)) {
            strUrl = wsUrl.apiMeetingController(method);
        }
        /**
         * 文件上传下载
         */
        else if ("DeleteFileById".equals(method) || "DeleteTempFileById".equals(method) || "GetVoiceRec".equals(method) || "GetFilesByRecID".equals(method) ||
                "GetTempFilesByRecID".equals(method)) {
            strUrl = wsUrl.apiFileUploadController(method);
        }
        /**
         * 项目;
         * 工作台
         */
        else if ("GetProjectDetail_v2".equals(method) || "GetProjectPeripheral".equals(method)
                || "SaveProject".equals(method) || "GetProjectDetailById".equals(method)
                || "GetProjectMeetingListByProjectId".equals(method) || "GetProjectTaskList".equals(method)
                || "GetChildProjectList".equals(method) || "GetProjectInformerList".equals(method)
                || "GetProjectFileList".equals(method) || "DeleteProject".equals(method)
                || "AbortProject".equals(method) || "CompleteProject".equals(method)
                || "SearchProjectList".equals(method) || "GetProjectList".equals(method)
                || "GetProjectDynamicList".equals(method) || "SaveWorkRec".equals(method)
                ) {
            strUrl = wsUrl.apiProjectController(method);
        }
        /**
         * 对话管理
         */
        else if ("AddDialogue".equals(method)) {
            strUrl = wsUrl.apiDialogueController(method);
        }
        /**
         * 督导日志
         */
        else if ("SaveTips".equals(method) || "GetTipsHsInfoByID".equals(method)
                || "RemoveTips".equals(method) || "GetTips".equals(method)
                || "SaveTipsOfCustomer".equals(method)) {
            strUrl = wsUrl.apiTipsController(method);
        }
        /**
         * 移动轨迹
         */
        else if ("AddMoveTrajectory".equals(method) || "GetMoveTrajectoryByEeIDPagingShared".equals(method)
                || "GetMoveTrajectoryByEeID".equals(method) || "GetMoveTrajectoryById".equals(method)
        ) {
            strUrl = wsUrl.apiMoveTrajectoryController(method);
        }
        /**
         * 人力管理
         */
        else if ("GetDeptAndEmployee_V2".equals(method)) {
            strUrl = wsUrl.apiTaskWebController(method);
        }
        /**
         *员工信息
         */
        else if ("GetEmployeeInfoByEeID".equals(method)) {
            strUrl = wsUrl.apiUserInfoController(method);
        }
        /**
         *重点工作
         */
        else if ("GetTopTargetList".equals(method) || "GetTargetDetail".equals(method)
                || "GetTargetDetailInfoByID".equals(method) || "GetTargetListByTypeAndYear".equals(method)
                || "SaveKeyTarget".equals(method) || "AuditKeyTargetById".equals(method)
                || "SupervisionTarget".equals(method)||"GetMyAuditKeyTarget".equals(method)
                || "GetMySupervisionKeyTarget".equals(method)
        ) {
            strUrl = wsUrl.apiKeyTargetController(method);
        }

        // strMethod is recorded only for a non-empty result, so a failed lookup leaves it unset
        // and any later request untagged.
        if (strUrl != null && !strUrl.isEmpty()) {
            strMethod = method;
        }
        return strUrl;
    }

    /**
     * The caller's own map object is passed to ParamsMapUtil.clearNullValForMap and then copied
     * into a new JSONObject, which becomes the request body.
     */
    private JSONObject getPara(HashMap<String, Object> map)
    {
        ParamsMapUtil.clearNullValForMap(map);

        return new JSONObject(map);
    }
}
