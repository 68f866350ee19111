package com.lordenor.utils.cityselector.wheel;

/**
 * 功能描述:滑轮系列适配器接口 
 */
public interface WheelAdapter {
	
	/**
	 * 获取滚轮条目个数
	 * 
	 * @return
	 */
	public int getItemsCount();

	/**
	 * 获得条目显示内容
	 * @param index
	 * @return
	 */
	public String getItem(int index);

	/**
	 * 获取最大长度
	 * 
	 * @return
	 */
	public int getMaximumLength();

}
