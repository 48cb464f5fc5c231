package com.lanbenex.lvshitong.util.datepicker;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel view is started scrolling.
 * <li/>Current wheel button is pressed
 * <p>
 * <p>The onScrollingFinished() method is called after wheel view was scrolled and
 * is animated for centering.
 * <li/>Wheel scrolling is finished
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view that changed state
     *              触摸了滚动时间时候执行的
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view that changed state
     *              滚动结束时执行的回调函数
     */
    void onScrollingFinished(WheelView wheel);
}
