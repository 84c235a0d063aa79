/*
 * Reminder detail bean whose fields are all public except BeginTime, which is read through a
 * getter that cuts off everything from the last "T" onward.
 */
package com.cloud.ls.bean;

public class TipsDetail {
	public String ID;// 当前提醒id
	public String EntID; // 当前企业id：指提醒分类id
	public String Title; // 提醒Title
	public String TipsTime; // 当前提醒的时间
	public int TipsDays; // 提醒天数：－1实时提醒，0当日当时提醒，n日n天的提醒时间
	public String AbortTime; // 当SetType=1时，结束时间，为2的时候结束时间为空
	public int PeriodType; // 2:自定义；1结束天数；0是自动判断天数：2日周月年,月又分：自动判断天数1号从1号开始为一个月，31号从当月31号
	public String PeriodValue; // 结束天数循环时baseId的值,自定义时输入如：20151018,1
	public int Interval;
	public int BusinessType; // 1表示用户提醒
	public String RecordID; // 业务表id
	public int Status; // 1为开启状态，0为关闭状态;
	public String TableName; // 所属业务表名；FileUser
	public String Operator; // 创建人姓名
	public String OperatorID; // 创建人id
	public String TipsContent;
	public int BsSubType;

	private String BeginTime;

	/**
	 * Cuts only when the first "T" sits after position 0, and then at the last "T": "aTb" gives
	 * "a", "aTbTc" gives "aTb"; null, empty, no "T" or a leading "T" returns the value unchanged.
	 */
	public String getBeginTime() {
		return (BeginTime != null && !"".equals(BeginTime) && BeginTime.indexOf("T") > 0) ? BeginTime
				.substring(0, BeginTime.lastIndexOf("T")) : BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}
}
