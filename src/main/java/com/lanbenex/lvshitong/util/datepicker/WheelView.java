/*
 * Draws an adapter's items as a vertical wheel that the user drags or flings. Touch events go
 * through a GestureDetector: onScroll feeds pixel deltas to doScroll, and onFling starts the
 * Scroller. During each redraw, computeScroll replays the scroller's positions into doScroll.
 * doScroll builds up a sub-row scrollOffset and moves currentItem one row at a time through
 * setCurrentItem, which notifies the change listeners. When motion stops, justify animates the
 * leftover offset either back to zero or on to the next row. Cyclic wheels wrap indexes modulo the
 * item count, and others stop at the first and last item.
 */
package com.lanbenex.lvshitong.util.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：上下拖动或快速滑动选择一项，松手后停在最近的一项上。
 * 当前项显示在中间两条横线之间，其后跟着标签（如“年”）。
 */
public class WheelView extends View {

	/** 显示的行数 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_COLOR = 0xFF888888;
	private static final int VALUE_COLOR = 0xFF000000;
	private static final int LINE_COLOR = 0xFF3399CC;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	/**
	 * This pixel size is the default until setTextSize is called; the row height is twice this
	 * value.
	 */
	private int textSize = 24;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint linePaint;

	// 拖动中未满一行的偏移（像素），向下为正
	private int scrollOffset = 0;
	/**
	 * Holds the Scroller y last read by computeScroll. It is reset to 0 whenever a scroller run
	 * starts from y 0, so each delta is measured within the current run.
	 */
	private int lastScrollY;
	/**
	 * Stays true while a justify animation runs, so computeScroll does not start another one.
	 */
	private boolean justifying = false;
	/**
	 * Stays true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and justification waits until
	 * it is false.
	 */
	private boolean touching = false;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(ITEM_COLOR);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(VALUE_COLOR);
		valuePaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
		setTextSize(textSize);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the selection into the new range without notifying listeners, so item 30 becomes
		// 27 for a 28-item adapter. Any partial drag offset is dropped.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 首尾相接滚动（月、日、时、分）
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/**
	 * 字号（像素）
	 */
	public void setTextSize(int size) {
		textSize = size;
		itemPaint.setTextSize(size);
		valuePaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中第 index 项，超出范围时循环滚轮取模，否则忽略
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (cyclic) {
				// Adding count before the second modulo keeps negative indexes positive: -1 with
				// count 12 gives 11, and 14 gives 2.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		// Listeners fire only on an actual change, and only after currentItem is updated, so
		// getCurrentItem already returns the new value inside them.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// With 57 px text, rows are 114 px high and the five visible rows make a 570 px tall view.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fits a run of zeros as long as the longest item (at least two), plus one text
		// size of margin on each side, plus the label.
		int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
		StringBuilder sample = new StringBuilder();
		for (int i = 0; i < maxLength; i++) {
			sample.append('0');
		}
		int width = (int) valuePaint.measureText(sample.toString()) + textSize * 2;
		if (label != null) {
			width += (int) valuePaint.measureText(label);
		}
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		float labelWidth = label == null ? 0 : valuePaint.measureText(label);
		// Centres the value in the width left over after the label, so the value and label
		// together sit near the middle.
		float x = (getWidth() - labelWidth) / 2;
		// 文字基线相对行中心的偏移
		float baseline = -(valuePaint.descent() + valuePaint.ascent()) / 2;
		int count = adapter.getItemsCount();
		// Draws one extra row above and below the five visible ones (i from -3 to 3), so rows
		// sliding in during a drag are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Row i sits i row heights from the centre, plus the drag offset. The row at i == 0
			// keeps the bold value paint even when it is dragged partly away.
			float y = centerY + i * itemHeight + scrollOffset + baseline;
			canvas.drawText(text, x, y, i == 0 ? valuePaint : itemPaint);
		}
		if (label != null) {
			float valueWidth = valuePaint.measureText(adapter.getItem(currentItem));
			// The label is centre-aligned, so its left edge lands 4 px to the right of the current
			// value's right edge.
			canvas.drawText(label, x + valueWidth / 2 + labelWidth / 2 + 4, centerY + baseline, valuePaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			if (getParent() != null) {
				// Stops a scrolling parent from taking the vertical drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
		}
		// Up or cancel events justify only when the detector reports them unhandled. A handled
		// fling leaves the scroller running instead, and computeScroll justifies once it ends. A
		// down event never justifies.
		if (!gestureDetector.onTouchEvent(event) && action != MotionEvent.ACTION_DOWN && !touching) {
			justify();
		}
		return true;
	}

	/**
	 * 按像素滚动，向下为正；满一行即换到上一项
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		scrollOffset += delta;
		// Integer division truncates toward zero. With 114 px rows, an offset of 250 gives rows =
		// 2 and leaves 22, moving the selection two items toward lower indexes.
		int rows = scrollOffset / itemHeight;
		if (rows != 0) {
			int pos = currentItem - rows;
			int count = adapter.getItemsCount();
			if (!cyclic && (pos < 0 || pos >= count)) {
				// 到头：停在首项或末项
				pos = pos < 0 ? 0 : count - 1;
				scrollOffset = 0;
				// A running fling is stopped here, so it does not keep pushing against the end.
				scroller.forceFinished(true);
			} else {
				scrollOffset -= rows * itemHeight;
			}
			setCurrentItem(pos);
		}
		// At either end, a non-cyclic wheel cannot be pulled further, so no partial row shows
		// beyond the first or last item.
		if (!cyclic && ((currentItem == 0 && scrollOffset > 0)
				|| (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
		invalidate();
	}

	/**
	 * 松手后滚到最近的一项
	 */
	private void justify() {
		if (scrollOffset == 0) {
			justifying = false;
			return;
		}
		int itemHeight = getItemHeight();
		int distance = -scrollOffset;
		// Rounds to the nearer row over 200 ms, using 114 px rows. An offset of 40 animates back
		// by -40. An offset of 70 (more than 57) animates on by 44 to finish the row, and doScroll
		// turns that into a change of item.
		if (Math.abs(scrollOffset) > itemHeight / 2) {
			distance = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
		}
		// The scroller starts at y 0, so lastScrollY is reset to make computeScroll's first delta
		// relative to that start.
		lastScrollY = 0;
		justifying = true;
		scroller.startScroll(0, 0, 0, distance, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each tick turns the scroller's absolute y into a delta for doScroll. When a fling ends
		// with an offset left over and no finger down, justify starts; when a justify ends, its
		// flag is cleared.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			invalidate();
		} else if (!justifying && !touching && scrollOffset != 0) {
			justify();
		} else if (justifying) {
			justifying = false;
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Stops any fling or justification so the finger takes over from the current position.
			scroller.forceFinished(true);
			justifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous position minus the current one, so negating it matches
			// scrollOffset's downward-positive sign.
			doScroll((int) -distanceY);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			justifying = false;
			// Flings from y 0 with practically unbounded limits; doScroll enforces the ends of a
			// non-cyclic wheel and stops the scroller there.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			invalidate();
			return true;
		}
	};
}
