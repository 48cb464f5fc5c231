/*
 * Serves the integers from minValue to maxValue inclusive as strings; e.g. 1 to 12 gives 12 items
 * with item 0 being "1", and out-of-range indexes give null.
 */
package com.lanbenex.lvshitong.util.datepicker;

/**
 * 数字滚轮的数据：从 minValue 到 maxValue 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// The widest label, counting a minus sign: −5 to 3 gives 2.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
