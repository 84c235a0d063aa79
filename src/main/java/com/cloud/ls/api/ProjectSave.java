/*
 * Sends a project, its informers and its external personnel to the SaveProject method at the
 * project service URL, and returns the result of call. The three objects travel as JSON strings,
 * not as nested objects.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.bean.ProjectInformer;
import com.cloud.ls.bean.ProjectModel;
import com.cloud.ls.config.WSUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ProjectSave {

    private WebServiceAccessV2 mWebServiceAccess;

    public ProjectSave(){
        WSUrl url  = WSUrl.getInstance();
        String SERVER_URL = url.wsProjectURL();
        String nameSpace = url.NAME_SPACE;
        String methodName = "SaveProject";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String save(String token, ProjectModel project, ArrayList<ProjectInformer> informers, ArrayList<ExternalPersonnel> peripheral){
        HashMap<String,Object> sendDataMap = new HashMap<String, Object>();
        sendDataMap.put("token",token);
        // Each value is serialized by a fresh Gson. A null project or list becomes the string
        // "null" rather than a missing key.
        sendDataMap.put("project",new Gson().toJson(project));
        sendDataMap.put("informers",new Gson().toJson(informers));
        sendDataMap.put("peripheral",new Gson().toJson(peripheral));
        return mWebServiceAccess.call(sendDataMap);
    }
}
