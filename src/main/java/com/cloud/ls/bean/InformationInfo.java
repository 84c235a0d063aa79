package com.cloud.ls.bean;

/**
 * 个人资料
 *
 */
public class InformationInfo
{
	/**
	 * GENDER left unset reads as 0, which is the female code.
	 */
	public String ID;
	/**
	 * 头像
	 */
	public String FACE;
	/**
	 * 登录名字
	 */
	public String LOGIN_NAME;
	/**
	 * 名字
	 */
	public String NAME;
	
	public String ENT_NAME;
	/**
	 * 生日
	 */
	public String BIRTHDAY;
	/**
	 * QQ号码
	 */
	public String QQ;
	/**
	 * 手机号码
	 */
	public String MOBILE_PHONE;
	/**
	 * 用户邮箱
	 */
	public String EMAIL;
	/**
	 * 性别值 0：女，1：男，2：保密；由用户选择
	 */
	public int GENDER;
	
	
}
