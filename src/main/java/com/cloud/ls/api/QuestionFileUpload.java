/*
 * Uploads one file for a question record off the main thread. An AsyncTask encodes the file to
 * Base64 and builds a QuestionFileUpload request on the files service URL, reading the token,
 * enterprise id and user id from GlobalVar instead of taking them from the caller. It then hands
 * the response string to the registered listener on the main thread.
 */
package com.cloud.ls.api;

import android.os.AsyncTask;

import com.cloud.ls.api.v2.WebServiceRequest;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.listener.OnResponseListener;
import com.cloud.ls.util.BaseUpload;
import com.cloud.ls.util.ParamsMapUtil;

import java.io.File;
import java.util.HashMap;

public class QuestionFileUpload {

    private OnResponseListener uploadListener;
    /**
     * The listener field is read only when the task finishes, so a listener set after uploadFile
     * starts but before it ends still gets the result.
     */
    public void setUploadListener(OnResponseListener uploadListener){
        this.uploadListener = uploadListener;
    }

    public void uploadFile(final File file,final String fileId, final String fName, final String extName,final String recId){
        // execute is called with no arguments, so params in doInBackground is empty. Every input
        // comes from the captured final parameters or from GlobalVar.
        new AsyncTask<Object, Void, String>(){
            @Override
            protected String doInBackground(Object... params) {
                String base64Binary = null;
                try {
                    base64Binary = BaseUpload.encodeBase64File(file);
                } catch (Exception e) {
                    // If encoding throws, no request is sent and the listener gets a null result.
                    e.printStackTrace();
                    return null;
                }

                WSUrl url  = WSUrl.getInstance();
                WebServiceRequest questionFileUpload = new WebServiceRequest(url.wsFilesURL(),
                        "QuestionFileUpload");
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("token", GlobalVar.getTokenWithDb());
                param.put("content", base64Binary);
                param.put("fileId", fileId);
                param.put("fName", fName);
                param.put("entId", GlobalVar.getEntId());
                param.put("recId", recId);
                param.put("extName", extName);
                param.put("operatorID", GlobalVar.getEntUserId());
                ParamsMapUtil.clearNullValForMap(param);
                return questionFileUpload.request(param, true);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // With no listener set, the result is dropped, including the null returned when
                // encoding fails.
                if (null != uploadListener){
                    uploadListener.onResponse(result);
                }
            }
        }.execute();
    }
}
