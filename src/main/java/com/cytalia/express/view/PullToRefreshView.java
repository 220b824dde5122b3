/*
 * A vertical layout that wraps one scrollable child and adds a header above it and a footer below
 * it. Both are moved by a single top margin on the header. onInterceptTouchEvent watches the
 * touches. When a vertical move passes the touch slop at the list's top or bottom,
 * isRefreshViewScroll sets the state and onTouchEvent drags the header margin. On release the view
 * starts a header or footer refresh, or snaps back. A refresh calls the matching listener, which
 * must call onHeaderRefreshComplete or onFooterRefreshComplete, because no new pull can start
 * until state returns to PULL_NONE.
 */
package com.cytalia.express.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

//下拉刷新,上拉加载更多
public class PullToRefreshView extends LinearLayout {

	/**
	 * During a drag, state moves from PULL_NONE to PULL_DOWN or PULL_UP. On release it moves to a
	 * REFRESHING value or back to PULL_NONE. Only reset returns it to PULL_NONE.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING_HEADER = 3;
	private static final int REFRESHING_FOOTER = 4;
	// Only half of the finger's travel moves the list.
	private static final float FRICTION = 0.5f;

	private TextView header;
	private TextView footer;
	private View content;
	/**
	 * The header and footer are both 50 dp high, fixed at construction.
	 */
	private int headerHeight;
	private int footerHeight;
	private int touchSlop;
	private int state = PULL_NONE;
	/**
	 * lastY is the y of the previous handled event. distance is the sum of the moves since the
	 * pull began, in raw pixels before friction.
	 */
	private float lastY;
	private float distance;

	private boolean downEnabled = true;
	private boolean upEnabled = true;
	/**
	 * upNoData lets the footer still be pulled to show its no-data text while loading stays off.
	 */
	private boolean upNoData;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		// 50 dp rounded to pixels, which is 100 px at density 2.0.
		headerHeight = (int) (50 * density + 0.5f);
		footerHeight = headerHeight;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list (or scroll view) given in the layout sits between the header and the footer;
		// it may be wrapped in another layout.
		content = findScrollable(getChildAt(0));
		header = newLabel();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, headerHeight);
		// A negative top margin equal to the header's height pushes the header above the top edge
		// and hides it. The whole pull is done by changing this one margin, which also shifts the
		// content and the footer.
		params.topMargin = -headerHeight;
		addView(header, 0, params);
		footer = newLabel();
		// The footer comes into view when the header margin drops below -headerHeight and shifts
		// all the children up.
		addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				footerHeight));
		resetTexts();
	}

	private View findScrollable(View v) {
		// Searches depth-first and returns the first AbsListView or ScrollView found, so a layout
		// wrapping a ListView yields the ListView. If there is none, the view itself is returned,
		// and a missing child gives null.
		if (v instanceof AbsListView || v instanceof ScrollView || !(v instanceof ViewGroup)) {
			return v;
		}
		ViewGroup group = (ViewGroup) v;
		for (int i = 0; i < group.getChildCount(); i++) {
			View found = findScrollable(group.getChildAt(i));
			if (found instanceof AbsListView || found instanceof ScrollView) {
				return found;
			}
		}
		return v;
	}

	private TextView newLabel() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(14);
		return tv;
	}

	private void resetTexts() {
		header.setText("下拉刷新");
		footer.setText(upNoData ? "没有更多数据了" : "上拉加载更多");
	}

	private boolean atTop() {
		// canScrollVertically(-1) is true while the content can still scroll toward its top. A
		// missing content counts as being at both ends.
		return content == null || !content.canScrollVertically(-1);
	}

	private boolean atBottom() {
		return content == null || !content.canScrollVertically(1);
	}

	/**
	 * Decides from a vertical move whether this view takes the gesture: down at the list's top
	 * pulls the header, up at its bottom pulls the footer.
	 */
	private boolean isRefreshViewScroll(float deltaY) {
		// Only one pull runs at a time. The move is refused during another state, before
		// inflation, or within the touch slop: with a 16 px slop, a 10 px move decides nothing and
		// a 20 px move decides.
		if (state != PULL_NONE || header == null || Math.abs(deltaY) <= touchSlop) {
			return false;
		}
		if (deltaY > 0 && downEnabled && atTop()) {
			state = PULL_DOWN;
			return true;
		}
		// A pull up is also accepted when upNoData is set, so the no-data footer can be shown even
		// though loading is off.
		if (deltaY < 0 && (upEnabled || upNoData) && atBottom()) {
			state = PULL_UP;
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch restarts the measurement from its own start point. Returning false
			// below still lets the child receive the down event.
			lastY = ev.getY();
			distance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(ev.getY() - lastY)) {
				// Returning true takes the rest of the gesture away from the child and sends it to
				// onTouchEvent.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			lastY = y;
			distance = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// When the touch arrived here directly, the move is still judged against the slop
			// first. Until a pull starts, moves are consumed and lastY stays at the start point,
			// so the total move is measured.
			if (state == PULL_NONE && !isRefreshViewScroll(y - lastY)) {
				return true;
			}
			// For a pull down, distance is floored at 0, and for a pull up it is capped at 0.
			// Dragging back past the start point therefore leaves the header hidden instead of
			// moving the other way.
			distance += y - lastY;
			lastY = y;
			if (state == PULL_DOWN) {
				distance = Math.max(0, distance);
				// Friction halves the drag. With headerHeight 100 px, a 200 px drag gives margin
				// -100 + 100 = 0, which shows the header fully and switches to the release text.
				int top = setHeaderTopMargin(-headerHeight + (int) (distance * FRICTION));
				header.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			} else if (state == PULL_UP) {
				distance = Math.min(0, distance);
				// A pull up makes the margin more negative. With both heights at 100 px, a -200 px
				// drag gives -200, so -top - headerHeight = 100 reaches footerHeight.
				int top = setHeaderTopMargin(-headerHeight + (int) (distance * FRICTION));
				// With upNoData set, the footer keeps its no-data text throughout the drag.
				if (!upNoData) {
					footer.setText(-top - headerHeight >= footerHeight ? "松开加载更多" : "上拉加载更多");
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The current header margin decides what happens on release. header is null only
			// before inflation.
			int top = header == null ? 0 : ((LayoutParams) header.getLayoutParams()).topMargin;
			if (state == PULL_DOWN) {
				if (top >= 0) {
					headerRefreshing();
				} else {
					reset();
				}
			} else if (state == PULL_UP) {
				// A disabled or no-data pull always snaps back, even when the footer is fully
				// pulled.
				if (upEnabled && !upNoData && -top - headerHeight >= footerHeight) {
					footerRefreshing();
				} else {
					reset();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * setLayoutParams is what requests a new layout with the changed margin. The value is returned
	 * so callers can test it.
	 */
	private int setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = topMargin;
		header.setLayoutParams(params);
		return topMargin;
	}

	private void headerRefreshing() {
		// The state is set before the listener runs, so the listener may call
		// onHeaderRefreshComplete at once. That is what happens here when no listener is set.
		state = REFRESHING_HEADER;
		setHeaderTopMargin(0);
		header.setText("正在刷新…");
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		} else {
			onHeaderRefreshComplete();
		}
	}

	private void footerRefreshing() {
		state = REFRESHING_FOOTER;
		// Keeps the header hidden and the footer fully shown while loading.
		setHeaderTopMargin(-headerHeight - footerHeight);
		footer.setText("正在加载…");
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		} else {
			onFooterRefreshComplete();
		}
	}

	/**
	 * Returns to PULL_NONE, hides the header and footer, and restores their idle texts. This is
	 * the only path that allows a new pull after a refresh.
	 */
	private void reset() {
		state = PULL_NONE;
		distance = 0;
		if (header != null) {
			setHeaderTopMargin(-headerHeight);
			resetTexts();
		}
	}

	/**
	 * Must be called on the UI thread, because it changes views. Called during a drag, it also
	 * cancels that drag.
	 */
	public void onHeaderRefreshComplete() {
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	/**
	 * 禁止上拉加载
	 */
	public void disableScroolUp() {
		// The footer cannot be pulled at all after this, unlike with disableScroolUpNoData.
		upEnabled = false;
	}

	/**
	 * 禁止上拉加载,上拉时只提示没有更多数据
	 */
	public void disableScroolUpNoData() {
		upEnabled = false;
		upNoData = true;
		// footer exists only after inflation. Before that, onFinishInflate sets the text through
		// resetTexts.
		if (footer != null) {
			resetTexts();
		}
	}

	public void enableScroolUp() {
		upEnabled = true;
		upNoData = false;
		// During a pull or a refresh the texts are left alone, because reset sets them later.
		if (footer != null && state == PULL_NONE) {
			resetTexts();
		}
	}

	/**
	 * 禁止下拉刷新
	 */
	public void disableScroolDown() {
		downEnabled = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		headerListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		footerListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
