/*
 * Stand-in for PullToRefreshBase of the Handmark pull-to-refresh library
 * (com.handmark.pulltorefresh.library): a vertical layout that holds the refreshable content view
 * between a header indicator (above its top edge) and a footer indicator (below its bottom edge).
 * Pulling down while the content shows its start, or up while it shows its end (as the Mode
 * allows), scrolls the indicator into view; released far enough, it stays showing while the
 * OnRefreshListener is called, until onRefreshComplete. setRefreshing(true) starts the same
 * refresh from code and calls the listener too. Children given in XML go into the content view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许从哪一端拉动刷新 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	/** 手指移动距离与指示条露出距离之比 */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	private final int mIndicatorHeight;
	private final int mTouchSlop;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mHeaderShown = true;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;
	private int mPull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mIndicatorHeight = (int) (56 * context.getResources().getDisplayMetrics().density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = createIndicator(context);
		mFooterView = createIndicator(context);
		// the content view takes the XML attributes (numColumns, divider ...), not the id
		mRefreshableView = createRefreshableView(context, attrs);
		// Each content view is left without an id, whereas the library gives its list views
		// android.R.id.list, so a lookup by that id finds nothing in this stub.
		mRefreshableView.setId(View.NO_ID);

		// header above the top edge, footer below the bottom edge: scrolling this layout shows them
		LayoutParams header = new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight);
		header.topMargin = -mIndicatorHeight;
		LayoutParams footer = new LayoutParams(LayoutParams.MATCH_PARENT, mIndicatorHeight);
		footer.bottomMargin = -mIndicatorHeight;
		super.addView(mHeaderView, -1, header);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterView, -1, footer);
		resetIndicators();
	}

	/** 创建被包裹的内容视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已显示到开头 */
	protected abstract boolean isReadyForPullStart();

	/** 内容是否已显示到末尾 */
	protected abstract boolean isReadyForPullEnd();

	private TextView createIndicator(Context context) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		v.setTextColor(Color.GRAY);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return v;
	}

	/** XML 中的子视图放进内容视图 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 当前（或最近一次）刷新是否从顶部拉出 */
	public final boolean isHeaderShown() {
		return mHeaderShown;
	}

	/** 从代码开始刷新：显示顶部指示条并调用 OnRefreshListener（doScroll 为 true 时稍后调用） */
	public final void setRefreshing(boolean doScroll) {
		if (mRefreshing) {
			return;
		}
		mHeaderShown = mMode.allowsStart() || !mMode.allowsEnd();
		startRefreshing();
		if (doScroll) {
			// The indicator appears at once through scrollTo in startRefreshing, and the listener
			// runs on the next main-loop turn; the library animates that scroll and calls the
			// listener when the animation ends.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callRefreshListener();
				}
			});
		} else {
			callRefreshListener();
		}
	}

	/** 刷新结束，收起指示条 */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			resetIndicators();
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		mBeingDragged = false;
		if (mHeaderShown) {
			mHeaderView.setText("正在刷新…");
			scrollTo(0, -mIndicatorHeight);
		} else {
			mFooterView.setText("正在加载…");
			scrollTo(0, mIndicatorHeight);
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void resetIndicators() {
		mPull = 0;
		// These are fixed Chinese labels only, where the library takes its labels from string
		// resources and shows an image beside them.
		mHeaderView.setText("下拉刷新");
		mFooterView.setText("上拉加载更多");
		// The stub collapses the indicator at once, where the library scrolls back with an
		// animation.
		scrollTo(0, 0);
	}

	private void showPull(int pull) {
		mPull = pull;
		boolean far = pull >= mIndicatorHeight;
		if (mHeaderShown) {
			mHeaderView.setText(far ? "松开立即刷新" : "下拉刷新");
			scrollTo(0, -pull);
		} else {
			mFooterView.setText(far ? "松开加载更多" : "上拉加载更多");
			scrollTo(0, pull);
		}
	}

	private void startDragIfReady(float y) {
		float dy = y - mInitialY;
		if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
			mHeaderShown = true;
			mBeingDragged = true;
			mInitialY = y;
		} else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
			mHeaderShown = false;
			mBeingDragged = true;
			mInitialY = y;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, touches pass through to the content, so it can still scroll; by
		// default the library takes them until onRefreshComplete unless scrolling while refreshing
		// is enabled.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfReady(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfReady(ev.getY());
				return true;
			}
			float dy = ev.getY() - mInitialY;
			float d = mHeaderShown ? Math.max(dy, 0) : -Math.min(dy, 0);
			showPull((int) (d / FRICTION));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPull >= mIndicatorHeight) {
					startRefreshing();
					callRefreshListener();
				} else {
					resetIndicators();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
