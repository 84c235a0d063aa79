/*
 * Public-field reminder bean with no methods: title, timing, period and business fields, status,
 * owner and content; its int fields read 0 when never set.
 */
package com.cloud.ls.bean;

public class Tips {

	public String ID;
	public String EntID;
	public String Title;
	public String TipsTime;

	public int TipsDays;
	public String AbortTime;
	public int PeriodType;
	public String PeriodValue;
	public int BusinessType;
	public int Interval;
	public String RecordID;
	public int Status;
	public String TableName;
	public String Operator;

	public int AheadDays;// 提前天数
	public String BeginTime;// 初始提醒
	public String OperatorID;// 创建人id
	public String TipsContent;// 提醒内容

}
