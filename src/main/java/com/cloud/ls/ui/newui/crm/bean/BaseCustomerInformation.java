/*
 * Carries an enterprise customer's details as public fields: display names such as kind, level,
 * status, heat and source, each paired with an ID field, plus manager, operator and region data.
 * It is Serializable so it can be passed between screens, and the four getters return an empty
 * string instead of null so callers can display the values directly.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

/**
 * 企业客户详细信息
 *
 */
public class BaseCustomerInformation implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = -3252519315598087074L;

    /**
     * 客户名称
     */
    public String CustomerName;

    /**
     * 电话号码
     */
    public String Tel;

    /**
     * 地址
     */
    public String Address;

    /**
     * 区域
     */
    public String RegionName;

    /**
     * 客户分类
     */
    public String KindName;

    /**
     * 客户服务级别
     */
    public String ServiceName;

    /**
     * 客户状态
     */
    public String StatusName;

    /**
     * 客户级别
     */
    public String LevelName;

    /**
     * 客户等级
     */
    public String EeName;

    /**
     * 客户热度
     */
    public String HeatName;

    /**
     * 客户来源
     */
    public String SourceName;

    /**
     * 电销状态ID
     */
    public String TelSellStatusID;

    /**
     * 电销状态
     */
    public String telSellStatusName;


    /**
     * These ID fields match the display names above, for example KindID with KindName; they have
     * no getters, so callers read them as null-able public fields.
     */
    public String KindID;
    public String ServiceID;
    public String StatusID;
    public String LevelID;
    public String EeID;
    public String HeatID;
    public String SourceID;

    public String CustomerManagerID;
    public String CustomerManagerName;
    public String OperatorID;
    public String Operator;
    public String DataManagerID;
    public String DataManagerName;
    public String RegionID;

    //企业客户ID
    public String ID;

    /**
     * Returns "" for a null address so the result can be shown or concatenated without a null
     * check.
     */
    public String getAddress() {
        return Address == null ? "" : Address;
    }

    public String getCustomerName() {
        return CustomerName == null ? "" : CustomerName;
    }

    public String getTel() {
        return Tel == null ? "" : Tel;
    }

    public String getRegionName() {
        return RegionName == null ? "" : RegionName;
    }

}
