/*
 * Uploads a file's bytes with their metadata through PhoneUpload on the files endpoint. The
 * constructor builds two accessors for the same operation: upload goes through the
 * WebServiceAccessV2 and returns its string result, while the WebServiceAccess is wired to this
 * object's callbacks, which parse a ReturnInfo and pass it to the upload listener.
 */
package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnFilesUploadListener;
import com.cloud.ls.ui.listener.OnWebServiceCallListener;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 上传文件
 */
public class FilesUpload implements OnWebServiceCallListener {
    private Gson mGson = new Gson();
    private WebServiceAccess mWebService;
    /**
     * Last ReturnInfo parsed by the success callback; the fail callback passes on whatever this
     * holds, which is null until a success has been parsed.
     */
    private ReturnInfo mReturnInfo;
    private OnFilesUploadListener mListener;
    private WebServiceAccessV2 mWebServiceAccess;

    public FilesUpload() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsFilesURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "PhoneUpload";
        mWebService = new WebServiceAccess(SERVER_URL, nameSpace, methodName);
        mWebService.setOnCallListener(this);
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public void setOnUploadListener(OnFilesUploadListener listener) {
        mListener = listener;
    }

    public String upload(String token, byte[] content, String fileId, String fileName,
                       String entId, String recId, int filesType, int businessType,String extName,int isTemp, boolean updateDb, String operatorID, int mediaLen) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("content", content);
        params.put("fileId", fileId);
        params.put("fileName", fileName);
        params.put("entId", entId);
        params.put("recId", recId);
        params.put("filesType", filesType);
        params.put("businessType", businessType);
        params.put("extName", extName);
        params.put("isTemp", isTemp);
        params.put("updateDb", updateDb);
        params.put("operatorID", operatorID);
        params.put("mediaLen", mediaLen);

        // log the request without the session token
        HashMap<String, Object> logParams = new HashMap<String, Object>(params);
        // Removing from the copy rather than from params keeps the token in the map that is
        // actually sent.
        logParams.remove("token");
        // The byte[] content appears in this log line as an array type and hash code, not as its
        // bytes.
        GlobalVar.logger.d(logParams.toString());
        return mWebServiceAccess.call(params);
    }

    @Override
    public void onWebServiceAccessSuccess(Object result) {
        mReturnInfo = mGson.fromJson(result.toString(), ReturnInfo.class);
        if (mListener != null)
            mListener.onUpload(mReturnInfo);
    }

    @Override
    public void onWebServiceAccessFail(String errorInfo) {
        if (mListener != null)
            mListener.onUpload(mReturnInfo);
    }
}
