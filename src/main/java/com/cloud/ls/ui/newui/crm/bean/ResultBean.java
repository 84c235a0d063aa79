/*
 * Carries an operation's outcome; IsError reads false and ErrorInfo null until set.
 */
package com.cloud.ls.ui.newui.crm.bean;

/**
 * 操作结果json解析类
 */
public class ResultBean {

    public boolean IsError;

    public String ErrorInfo;
}
