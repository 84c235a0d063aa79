/*
 * Integer request codes for saving and fetching customers, contacts and follow-ups. All share the
 * high half 0x0001 and differ in the low half, 1 to 7, so each value is distinct.
 */
package com.cloud.ls.ui.newui.crm.constant;

public class CRMConstant {
    //企业客户保存
    public static final int REQUEST_SAVE_ENT_CUSTOMER = 0x00010001;
    //企业客户获取
    public static final int REQUEST_GET_ENTERPRISE_CUSTOMER = 0x00010002;
    //个人客户获取
    public static final int REQUEST_GET_PERSONAL_CUSTOMER = 0x00010003;
    //客户联系人获取
    public static final int REQUEST_GET_CUSTOMER_CONTACTS = 0x00010004;
    //客户跟进获取
    public static final int REQUEST_GET_CUSTOMER_FOLLOWS = 0x00010005;
    //个人客户保存
    public static final int REQUEST_SAVE_PERSON_CUSTOMER = 0x00010006;
    // 联系人保存
    public static final int REQUEST_SAVE_CUSTOMER_CONTACT = 0x00010007;
}
