/*
 * A ListView with a pull-to-refresh header and a load-more footer, run by a small state machine.
 * onScroll records which rows are visible, and onTouchEvent and onMove turn a drag that began at
 * the top into the states NONE, PULL, RELEASE and REFLASHING. reflashViewByState maps each state
 * to the header's top padding, text and spinner, and the header is hidden by a negative top
 * padding equal to its measured height, not by visibility. isLoading and over gate onLoadMore, and
 * the listener resets them through reflashComplete and loadComplete.
 */
package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * <p>
 * It has exactly one header (the pull-to-refresh row, position 0), so data row i is at position
 * i+1, and one footer (the load-more row) after the data. Pulling the header down past its own
 * height and letting go calls onRefresh; stopping at the bottom calls onLoadMore unless setOver(true)
 * was called or a load is still running. reflashComplete and loadComplete end the two.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface ILoadListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉状态
	private final static int NONE = 0; // 正常
	private final static int PULL = 1; // 下拉中，未到刷新距离
	private final static int RELEASE = 2; // 松开即可刷新
	private final static int REFLASHING = 3; // 正在刷新

	private View header;
	private TextView tip;
	private TextView lastUpdateTime;
	private ProgressBar headerProgress;
	/**
	 * Measured once in initView; every padding value below is computed relative to it.
	 */
	private int headerHeight;

	private View footer;
	/** the footer's content, hidden by hideFooter (a GONE list row would keep its height) */
	private View footerContent;
	private TextView footerText;
	private ProgressBar footerProgress;

	private ILoadListener iLoadListener;

	private int firstVisibleItem;
	private int lastVisibleItem;
	private int totalItemCount;
	private int scrollState;

	/** 当前手势从列表顶部开始 */
	private boolean isRemark;
	/**
	 * Y of the ACTION_DOWN that started a drag at the top; set only when isRemark becomes true.
	 */
	private float startY;
	private int state = NONE;
	/** 正在加载更多 */
	private boolean isLoading;
	/** 没有更多数据 */
	private boolean over;

	public CustomListView(Context context) {
		super(context);
		initView(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so it has no layout params yet; measureView supplies them.
		header = inflater.inflate(R.layout.header_view_layout, null);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdateTime = (TextView) header.findViewById(R.id.lastupdate_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.progress);
		// The header is measured before any layout so its height is known now, and the negative
		// top padding then pushes it above the list.
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		topPadding(-headerHeight);

		footer = inflater.inflate(R.layout.footer_view_layout, null);
		footerContent = footer.findViewById(R.id.footer);
		footerText = (TextView) footer.findViewById(R.id.loadmore_text);
		footerProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
		// The spinner starts hidden; only the start of a load-more shows it.
		footerProgress.setVisibility(View.GONE);

		// Neither row is an item: a tap on them reaches no OnItemClickListener.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	/** 测量header的高度，before it is laid out */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(p);
		}
		// The width spec comes from the params with no parent size. The height is exact for a
		// fixed height and unconstrained for WRAP_CONTENT or MATCH_PARENT, so measure gives the
		// content's natural height.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		if (p.height > 0) {
			height = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	private void topPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding,
				header.getPaddingRight(), header.getPaddingBottom());
		header.invalidate();
	}

	public void setLoadListener(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// One past the last visible position, so at the very bottom it equals totalItemCount,
		// which counts the header and footer too.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// 滑到底部并停下时加载更多
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			// isLoading blocks a second request until loadComplete runs; over blocks all further
			// loads.
			if (!isLoading && !over && iLoadListener != null) {
				isLoading = true;
				// Shown again in case hideFooter had hidden it.
				footerContent.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
				iLoadListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 is the header, so a drag counts only when the list is scrolled to its
			// top.
			if (firstVisibleItem == 0) {
				isRemark = true;
				startY = ev.getY();
			} else {
				isRemark = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts a refresh, and the header stays fully shown
			// until reflashComplete; releasing short of it hides the header again.
			if (state == RELEASE) {
				state = REFLASHING;
				reflashViewByState();
				if (iLoadListener != null) {
					iLoadListener.onRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				isRemark = false;
				reflashViewByState();
			}
			break;
		}
		// Always passed on so the list still scrolls and handles taps.
		return super.onTouchEvent(ev);
	}

	/** 下拉过程中改变header的位置和提示 */
	private void onMove(MotionEvent ev) {
		// Drags that did not begin at the top, and any drag during a refresh, leave the header
		// alone.
		if (!isRemark || state == REFLASHING) {
			return;
		}
		int space = (int) (ev.getY() - startY);
		// The header's top edge follows the finger; e.g. headerHeight 60 and a 100 px drag give
		// padding 40, and since 100 > 90 the state turns to RELEASE.
		int topPadding = space - headerHeight;
		switch (state) {
		case NONE:
			// In NONE the first downward move only switches to PULL; the padding follows from the
			// next move.
			if (space > 0) {
				state = PULL;
				reflashViewByState();
			}
			break;
		case PULL:
			topPadding(topPadding);
			if (space > headerHeight + 30) {
				state = RELEASE;
				reflashViewByState();
			}
			break;
		case RELEASE:
			topPadding(topPadding);
			// Dragging back above the start point cancels the gesture, and falling below the
			// threshold returns to PULL; a space exactly at headerHeight + 30 keeps the current
			// state.
			if (space <= 0) {
				state = NONE;
				isRemark = false;
				reflashViewByState();
			} else if (space < headerHeight + 30) {
				state = PULL;
				reflashViewByState();
			}
			break;
		}
	}

	private void reflashViewByState() {
		switch (state) {
		case NONE:
			// Only NONE and REFLASHING set the padding; in PULL and RELEASE onMove sets it.
			topPadding(-headerHeight);
			break;
		case PULL:
			tip.setText("下拉可以刷新");
			headerProgress.setVisibility(View.GONE);
			break;
		case RELEASE:
			tip.setText("松开可以刷新");
			headerProgress.setVisibility(View.GONE);
			break;
		case REFLASHING:
			// Zero padding shows the whole header in place while refreshing.
			topPadding(0);
			tip.setText("正在刷新...");
			headerProgress.setVisibility(View.VISIBLE);
			break;
		}
	}

	/** 下拉刷新结束 */
	public void reflashComplete() {
		state = NONE;
		isRemark = false;
		reflashViewByState();
		// This stamp is shown in the header the next time it is pulled.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		lastUpdateTime.setText("最后更新：" + format.format(new Date()));
	}

	/** 加载更多结束 */
	public void loadComplete() {
		isLoading = false;
		// The footer text stays visible; only the spinner is hidden.
		footerProgress.setVisibility(View.GONE);
	}

	/** true：没有更多数据，不再加载更多 */
	public void setOver(boolean over) {
		this.over = over;
	}

	/**
	 * 设置底部提示文字。finished: the text ends the list (e.g. "数据加载完毕"), so no spinner
	 * goes with it.
	 */
	public void setMsg(String msg, boolean finished) {
		footerContent.setVisibility(View.VISIBLE);
		footerText.setText(msg);
		// With finished false, the spinner keeps its current visibility.
		if (finished) {
			footerProgress.setVisibility(View.GONE);
		}
	}

	/** 隐藏底部提示，until the next setMsg */
	public void hideFooter() {
		footerContent.setVisibility(View.GONE);
	}
}
