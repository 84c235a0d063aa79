/*
 * Carries a contact person's details, such as name, title, phone, fax, email, messaging IDs,
 * gender, file ID, department and remark, as public fields with getters and setters. Display-type
 * string getters return "" for null, while getID, getCustomerID and getFileID return the raw
 * value. setCustomerContacts copies one instance's fields into another.
 */
package com.cloud.ls.ui.newui.crm.bean;

import java.io.Serializable;

public class CustomerContacts implements Serializable {


    /**
     * A fixed serialVersionUID keeps serialized contacts readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -2248310293877192626L;

    /**
     * 联系人 ID
     */
    public String ID;
    /**
     * 客户 ID
     */
    public String CustomerID;
    /**
     * 联系人 姓名
     */
    public String Contacts;
    /**
     * 联系人头衔
     */
    public String ContactsDuty;
    /**
     * 联系电话
     */
    public String Tel1;
    /**
     * 传真
     */
    public String Fax;
    /**
     * 邮箱
     */
    public String Email;
    /**
     * QQ
     */
    public String Qq;
    /**
     * 联系人微信号
     */
    public String Weixin;
    /**
     * 联系人性别
     */
    public int Gender;
    /**
     * 上传的文件 ID
     */
    public String FileID;
    /**
     * 部门
     */
    public String Dept;

    /*备注*/
    public String Remark;

    /**
     * Unlike the display getters, this returns null unchanged, so callers must check it
     * themselves.
     */
    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    /**
     * Returns "" for a null name so the value can be shown directly; the other text getters below
     * follow the same pattern.
     */
    public String getContacts() {
        return Contacts == null ? "" : Contacts;
    }

    public void setContacts(String contacts) {
        Contacts = contacts;
    }

    public String getContactsDuty() {
        return ContactsDuty == null ? "" : ContactsDuty;
    }

    public void setContactsDuty(String contactsDuty) {
        ContactsDuty = contactsDuty;
    }

    public String getTel1() {
        return Tel1 == null ? "" : Tel1;
    }

    public void setTel1(String tel1) {
        Tel1 = tel1;
    }

    public String getFax() {
        return Fax == null ? "" : Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public String getEmail() {
        return Email == null ? "" : Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getQq() {
        return Qq == null ? "" : Qq;
    }

    public void setQq(String qq) {
        Qq = qq;
    }

    public String getWeixin() {
        return Weixin == null ? "" : Weixin;
    }

    public void setWeixin(String weixin) {
        Weixin = weixin;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    /**
     * Returns the raw file ID, which may be null.
     */
    public String getFileID() {
        return FileID;
    }

    public void setFileID(String fileID) {
        FileID = fileID;
    }

    public String getDept() {
        return Dept == null ? "" : Dept;
    }

    public void setDept(String dept) {
        Dept = dept;
    }

    /**
     * 将 cc 的字段(备注除外)复制到 customerAfterUpdate
     */
    public void setCustomerContacts(CustomerContacts customerAfterUpdate, CustomerContacts cc) {
        // Works only on its two arguments and never reads or changes this instance. It copies
        // twelve fields, including ID and Gender, from cc into customerAfterUpdate. Remark is not
        // copied, so the target keeps its own remark, and strings are shared by reference. Both
        // arguments must be non-null.
        customerAfterUpdate.Contacts = cc.Contacts;
        customerAfterUpdate.ContactsDuty = cc.ContactsDuty;
        customerAfterUpdate.CustomerID = cc.CustomerID;
        customerAfterUpdate.Dept = cc.Dept;
        customerAfterUpdate.Email = cc.Email;
        customerAfterUpdate.Fax = cc.Fax;
        customerAfterUpdate.FileID = cc.FileID;
        customerAfterUpdate.Gender = cc.Gender;
        customerAfterUpdate.ID = cc.ID;
        customerAfterUpdate.Qq = cc.Qq;
        customerAfterUpdate.Tel1 = cc.Tel1;
        customerAfterUpdate.Weixin = cc.Weixin;

    }


}
