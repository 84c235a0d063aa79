/*
 * Asks the DeleteVoiceRec operation at the files service URL to delete one voice recording,
 * identified by id.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.config.WSUrl;

import java.util.HashMap;

/**
 * 删除录音
 */
public class VoiceRecDelete {
    private WebServiceAccessV2 mWebServiceAccess;


    public VoiceRecDelete(){
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsFilesURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "DeleteVoiceRec";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL,nameSpace,methodName);
    }

    /**
     * Sends token and id and returns WebServiceAccessV2's reply string as is, so the caller has to
     * interpret it.
     */
    public String deleteVoiceRec(String token,String id){
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",token);
        params.put("id",id);
        return mWebServiceAccess.call(params);
    }
}
