package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * One entry of the 客户热度 (customer heat) dictionary in CusClassifyInfoVo, parsed by Gson from the
 * GetPropertyValue reply: {"ID":..., "Name":...}. The form shows Name and keeps ID.
 */
public class Heat implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ID;
    private String Name;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
