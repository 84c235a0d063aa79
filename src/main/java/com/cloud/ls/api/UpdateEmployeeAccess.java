/*
 * Sends edited employee information to the UpdateEmployee operation at the information service URL
 * and returns the string result of WebServiceAccessV2.call.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.ModifyInformation;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 修改信息
 */
public class UpdateEmployeeAccess {
    private WebServiceAccessV2 mWebServiceAccess;

    public UpdateEmployeeAccess(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsInformationURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "UpdateEmployee";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    public String updateEmployee(String token,ModifyInformation employeeInfo){
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",token);
        // Gson serializes the bean to a JSON string, so the operation receives one text parameter
        // rather than a structured SOAP object; a null employeeInfo becomes the JSON text null.
        params.put("employeeInfo",new Gson().toJson(employeeInfo));
        return mWebServiceAccess.call(params);
    }
}
