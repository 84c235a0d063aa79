/*
 * Saves a work record through the SaveWorkRec operation at the project service URL and returns the
 * reply string.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.WorkRec;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.HashMap;

public class WorkRecSave {
    private WebServiceAccessV2 mWebServiceAccess;

    public WorkRecSave(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL =wsUrl.wsProjectURL();
        String nameSpace ="http://tempuri.org/";
        String methodName = "SaveWorkRec";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    /**
     * workRec is sent as a Gson JSON string. The map key is operatorID with an uppercase ID while
     * the Java parameter is operatorId, and the key is what the service receives.
     */
    public String save(String token, WorkRec workRec,String operatorName,String operatorId){
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",token);
        params.put("workRec",new Gson().toJson(workRec));
        params.put("operatorName",operatorName);
        params.put("operatorID",operatorId);
        return mWebServiceAccess.call(params);
    }
}
