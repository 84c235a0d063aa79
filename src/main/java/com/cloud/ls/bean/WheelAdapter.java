package com.cloud.ls.bean;

/**
 * getItem is called with an index below getItemsCount(); the interface itself checks nothing.
 */
public interface WheelAdapter {
	/**
	 * 获取此adapter中的项目数
	 * 
	 * @return 物品的数量
	 */
	public int getItemsCount();

	/**
	 * 返回此 adapter 中带有指定索引的项目
	 * 
	 * @param index 项目索引
	 * @return 项目文本
	 */
	public String getItem(int index);

	/**
	 * 返回显示项目所需的最大长度
	 */
	public int getMaximumLength();
}
