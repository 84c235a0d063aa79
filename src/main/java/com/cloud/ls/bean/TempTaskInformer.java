package com.cloud.ls.bean;

/**
 * Not Serializable, unlike most task beans. IS_READED is an int flag that reads 0 when unset.
 */
public class TempTaskInformer {

	/**
	 * 临时任务知会人
	 */
	/** 知会人名字 */
	public String NAME;
	/** 是否查看过 */
	public int IS_READED;

	/** 图片地址 */
	public String FACE;
}
