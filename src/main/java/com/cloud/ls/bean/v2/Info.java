package com.cloud.ls.bean.v2;

import java.io.Serializable;

/**
 * OnlineType starts at -1, outside the listed 0 to 2, so an unset value stays distinct from
 * offline. IsSysFace is a boxed Boolean and can hold null if assigned so.
 */
public class Info implements Serializable {

	/**
	 * 人员Bean，包括完整信息
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 全局人员ID，唯一标识
	 */
	public String ID;

	/**
	 * 头像
	 */
	public String Face; // ' 默认头像: face/default/' + Sex + '.png'

	/**
	 * 是否是系统默认头像
	 */
	public Boolean IsSysFace = false;

	/**
	 * 是否在线，0：不在线、1：手机、2：pc'
	 */
	public int OnlineType = -1;

	/**
	 * 姓名
	 */
	public String Name; // Items_Name

	/**
	 * 部门列表，列表分割符使用', '
	 */
	public String Dept; // Items_Dept | [] Dept7Select_Names 
	
	/**
	 * 所属部门组织架构ID列表，列表分割符使用', '
	 */
	public String DeptIdx; 
	
	/**
	 * 手机
	 */
	public String MobilePhone; // Items_MobilePhone

	/**
	 * E-mail
	 */
	public String Email; // Items_Email3

	/**
	 * QQ
	 */
	public String Qq; // Items_qq

	/**
	 * 拼音开头字母，重名会累加，跟Items_FstLetter（不带声调字母）区别
	 */
	public String FirstLetter;

	/**
	 * 汉字的拼音首字母，区别于FirstLetter
	 */
	public String PinYing;

	public int Idx;

	public String EntID; // 集团ID

	public int UserTag;
	
	/**
	 * The three sharing flags read false when never set.
	 */
	public boolean CalendarShared;

	public boolean PostTaskShared;

	public boolean KeyTargetShared;

	//是否选中标识
	public boolean IsSelecte = false;
}
