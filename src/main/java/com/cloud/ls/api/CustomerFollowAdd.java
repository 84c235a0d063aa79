package com.cloud.ls.api;

import com.cloud.ls.api.v2.WebServiceAccessV2;
import com.cloud.ls.bean.CustomerFollow;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.util.ParamsMapUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves one customer follow-up through the SaveCustomerFollow operation on the customer-service
 * URL. The add method serializes the CustomerFollow bean to JSON and puts it beside the related
 * task, customer, product and status identifiers. It then clears empty values with ParamsMapUtil
 * and returns the reply string.
 */
public class CustomerFollowAdd {
    private WebServiceAccessV2 mWebServiceAccess;

    public CustomerFollowAdd() {
        WSUrl wsUrl = WSUrl.getInstance();
        String SERVER_URL = wsUrl.wsCustomerURL();
        String nameSpace = "http://tempuri.org/";
        String methodName = "SaveCustomerFollow";
        mWebServiceAccess = new WebServiceAccessV2(SERVER_URL, nameSpace, methodName);
    }

    public String add(String token,
                      CustomerFollow customerFollow,
                      String taskExecuteID,
                      String execDate,
                      String baseCustomerID,
                      ArrayList<String> intentionProductIDs,
                      String entID,
                      String eeID,
                      String eeName,
                      String telSellStatusID,
                      String statusID) {
        HashMap<String, Object> params = new HashMap<>();

        // 设置参数
        params.put("token", token);
        // A new Gson is built on each call. The whole bean becomes one JSON string under the key
        // "customerFollow".
        params.put("customerFollow", new Gson().toJson(customerFollow));
        params.put("taskExecuteID", taskExecuteID);
        params.put("execDate", execDate);
        params.put("baseCustomerID", baseCustomerID);
        // Unlike customerFollow, the product ID list goes in as the ArrayList object itself rather
        // than as JSON text, so its wire form depends on how WebServiceAccessV2 encodes a list.
        params.put("intentionProductIDs", intentionProductIDs);
        params.put("entID", entID);
        params.put("eeID", eeID);
        params.put("eeName", eeName);
        params.put("telSellStatusID", telSellStatusID);
        params.put("statusID", statusID);

        // 清除所有空值
        ParamsMapUtil.clearNullValForMap(params);

        // 返回调用结果
        return mWebServiceAccess.call(params);
    }
}
