/*
 * Customer summary holding the ID, short name and remark; getShortName returns "" when the short
 * name is null.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

public class Customer implements Serializable {

    private static final long serialVersionUID = -3446114102101239430L;

    public String ID;

    public String ShortName;

    public String Remark;

    public String getShortName() {
        return ShortName == null ? "" : ShortName;
    }

}
