package com.lanbenex.lvshitong.util.datepicker;

/** 
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li/> New Wheel position 新选择的时间
 * <li/> Wheel position is changing / 滚动结束
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     * 当当前时间更改的时候调用的回调函数
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
