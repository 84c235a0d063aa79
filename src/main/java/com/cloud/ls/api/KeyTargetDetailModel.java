/*
 * Holds a key target detail and its result list as parsed by Gson, whose default mapping matches
 * these field names to JSON keys.
 */
package com.cloud.ls.api;

import com.cloud.ls.bean.KeyTargetDetail;
import com.cloud.ls.bean.KeyTargetResult;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyTargetDetailModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public KeyTargetDetail KeyDetail;
    public ArrayList<KeyTargetResult> KeyTargetResults;
}
