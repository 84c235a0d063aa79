package com.cloud.ls.bean;

import java.io.Serializable;

/**
 * Fields are public and filled directly. GENDER defaults to 0, which its comment reads as female
 * when it is left unset.
 */
public class ContactsDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String CID; /* 客户ID */

    public String CUSTOMER; /* 客户 */

    public String DEPT; /* 部门 */

    public String DUTY; /* 职务 */

    public int GENDER; /* 性别：1为男，0为女 */

    public String NAME; /* 联系人姓名 */

    public String TEL; /* 电话 */

    public String TEL2; /* 备用电话 */

    public String EMAIL; /* 电邮 */

    public String WEIXIN; /* 微信 */

    public String QQ; /* QQ */

    public String FOLLOW;//跟进人姓名

    public String FOLLOW_FACE;//跟进人头像

    public int HAS_FOLLOW;
}
