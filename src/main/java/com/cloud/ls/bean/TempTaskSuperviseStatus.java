package com.cloud.ls.bean;

/**
 * All three values are Strings, including the evaluation.
 */
public class TempTaskSuperviseStatus {
	
	/**
	 * SuperviseTask ：督办人状态
	 */

	/**
	 * 督办详情{\"EVALUATION\":\"哈哈哈hs
	 * \",\"FINISH_TIME\":\"2015-10-23\",\"REMARK\":\"哇哈哈还不能用HS\"}
	 */
	// 督办人评分
	public String EVALUATION;
	// 标注
	public String REMARK;
	// 设置完成时间
	public String FINISH_TIME;
}
