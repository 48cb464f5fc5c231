package com.lanbenex.lvshitong.util.datepicker;

/**
 * 
 * Wheel adapter.
 * 
 * 
 * 滚轮的
 */

public interface WheelAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items 获取滚轮的数量
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text 滚轮子项
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 
	 * 获取最大子项的长度
	 * 
	 * @return the maximum item length
	 */
	public int getMaximumLength();
}
