/*
 * Creates a temporary work order via AddTask on the temp task URL. Each of the three add overloads
 * builds a parameter map in which the TempTask and the people lists are Gson-encoded JSON strings,
 * logs a copy of that map without the token, and returns the reply string from the shared client.
 * The overloads build their maps independently, and each longer one adds fields: the second adds
 * the date range, the selected date and the phone list as peripheral, and the third also adds
 * isFromMeeting.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.TempTask;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 创建临时工单接口
 */
public class TempTaskAdd {
    private WebServiceAccessV2 mWebServiceAccess;
    private Gson mGson;

    public TempTaskAdd() {
        mGson = new Gson();
        WSUrl ws = WSUrl.getInstance();
        String SERVER_URL = ws.wsTempTaskURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "AddTask";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String add(String token, TempTask tempTask, ArrayList<String> executors, ArrayList<String> informers,
            String emId, String meetingId, int isQuestionCall, String questionId, String entID) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        // The whole TempTask object is sent as one JSON string under tempTask.
        maps.put("tempTask", mGson.toJson(tempTask));
        maps.put("executors", mGson.toJson(executors));
        maps.put("informers", mGson.toJson(informers));
        maps.put("emId", emId);
        maps.put("entID", entID);
        maps.put("meetingId", meetingId);
        maps.put("isQuestionCall", isQuestionCall);
        maps.put("questionId", questionId);
        // log the parameters without the token
        HashMap<String, Object> logMaps = new HashMap<String, Object>(maps);
        // Only the copy loses the token, so the request map sent by the call below still carries
        // it.
        logMaps.remove("token");
        // A null argument appears in the logged map as a null value or, if it went through Gson,
        // as the text null.
        GlobalVar.logger.d(logMaps.toString());
        return mWebServiceAccess.call(maps);
    }

    public String add(String token, TempTask tempTask, ArrayList<String> executors, ArrayList<String> informers,
            String emId, String meetingId, int isQuestionCall, String questionId, String startDate, String endDate,
            String selDate, ArrayList<String> phoneList, String entID) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("tempTask", mGson.toJson(tempTask));
        // executors and informers are separate JSON array strings, and an empty list is sent as
        // [].
        maps.put("executors", mGson.toJson(executors));
        maps.put("informers", mGson.toJson(informers));
        maps.put("emId", emId);
        maps.put("meetingId", meetingId);
        maps.put("isQuestionCall", isQuestionCall);
        maps.put("questionId", questionId);
        maps.put("startDate", startDate);
        maps.put("endDate", endDate);
        maps.put("entID", entID);
        maps.put("selDate", selDate);//商戶選擇的時間
        // phoneList goes under the key peripheral, encoded as a JSON array string like the
        // executor and informer lists.
        maps.put("peripheral", mGson.toJson(phoneList));
        // log the parameters without the token
        HashMap<String, Object> logMaps = new HashMap<String, Object>(maps);
        logMaps.remove("token");
        GlobalVar.logger.d(logMaps.toString());
        return mWebServiceAccess.call(maps);
    }

    public String add(String token, TempTask tempTask, ArrayList<String> executors, ArrayList<String> informers,
            String emId, String meetingId, int isQuestionCall, String questionId, String startDate, String endDate,
            String selDate, ArrayList<String> phoneList, boolean isFromMeeting, String entID) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", token);
        maps.put("tempTask", mGson.toJson(tempTask));
        maps.put("executors", mGson.toJson(executors));
        maps.put("informers", mGson.toJson(informers));
        maps.put("emId", emId);
        maps.put("entID", entID);
        maps.put("meetingId", meetingId);
        maps.put("isQuestionCall", isQuestionCall);
        maps.put("questionId", questionId);
        maps.put("startDate", startDate);
        maps.put("endDate", endDate);
        maps.put("selDate", selDate);//商戶選擇的時間
        // isFromMeeting is the only field this overload adds to the second overload's set, and it
        // is sent as a boolean.
        maps.put("isFromMeeting", isFromMeeting);
        maps.put("peripheral", mGson.toJson(phoneList));
        // log the parameters without the token
        HashMap<String, Object> logMaps = new HashMap<String, Object>(maps);
        logMaps.remove("token");
        GlobalVar.logger.d(logMaps.toString());
        return mWebServiceAccess.call(maps);
    }
}
