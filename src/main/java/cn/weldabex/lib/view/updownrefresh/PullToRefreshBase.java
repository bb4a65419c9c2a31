/*
 * Stacks a header, the list and a footer in a vertical layout; the list takes all spare height,
 * and the header and footer start at zero height. checkDrag decides whether a vertical move past
 * the slop starts a header or a footer drag. onTouchEvent then sizes that view to the pull
 * distance divided by FRICTION. On release it either starts refreshing at the trigger height or
 * resets to zero. setState is where the header or footer gets its height, hint and progress bar,
 * and the two state fields keep what it last applied. While either one is refreshing, no new drag
 * or scroll load begins.
 */
package cn.weldabex.lib.view.updownrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.weldabex.lib.R;

/**
 * A list with a header above and a footer below it. Pulling down at the top of the list
 * (setPullRefreshEnabled) shows the header and, released far enough, asks the listener to
 * refresh; pulling up at the end (setPullLoadEnabled) does the same with the footer to load the
 * next page; with setScrollLoadEnabled, reaching the end by scrolling loads it too. The header or
 * footer stays showing "loading" until onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements
		AbsListView.OnScrollListener {

	public interface OnRefreshListener<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The header or footer grows 1px for every 2px the finger moves.
	 */
	private static final float FRICTION = 2f;
	/**
	 * RELEASE means the pulled height has reached mTriggerHeight, so letting go now starts
	 * REFRESHING.
	 */
	private static final int STATE_RESET = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;

	private final T mRefreshableView;
	private final View mHeader, mFooter;
	private final int mTouchSlop, mTriggerHeight;
	private boolean mPullRefreshEnabled = true, mPullLoadEnabled, mScrollLoadEnabled;
	private OnRefreshListener<T> mRefreshListener;
	private AbsListView.OnScrollListener mScrollListener;
	private int mHeaderState, mFooterState;
	private float mDownY;
	/** 1 while pulling the header down, -1 while pulling the footer up, 0 otherwise. */
	private int mDragging;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp in pixels, for example 120 at density 2. A pull must reach this height, and a
		// header or footer keeps this height while refreshing.
		mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pull_updown_header, this, false);
		mFooter = inflater.inflate(R.layout.pull_updown_footer, this, false);
		mRefreshableView = createRefreshableView(context);
		// The base listens to its own list so it can do scroll loading, and it forwards every
		// scroll callback to mScrollListener. Callers set their listener through
		// setOnScrollListener on this class, because setting one on the list itself would replace
		// this one.
		mRefreshableView.setOnScrollListener(this);
		// Zero height hides the header and footer until setState gives them one; the list's weight
		// of 1 takes whatever height remains.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	/** Starts a pull-down refresh after delayMillis, as if the user had pulled. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// When the posted runnable runs, the header goes straight to loading at trigger height and
		// onPullDownToRefresh is called. mPullRefreshEnabled is not checked.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing(true);
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// Also used when a pull is let go short of the trigger; both return the header to zero
		// height with the normal hint.
		mHeaderState = setState(mHeader, true, STATE_RESET, 0);
	}

	public void onPullUpRefreshComplete() {
		mFooterState = setState(mFooter, false, STATE_RESET, 0);
	}

	protected boolean isReadyForPullDown() {
		T v = mRefreshableView;
		// An empty list counts as being at both ends, so either pull can start.
		if (v.getCount() == 0) {
			return true;
		}
		View first = v.getChildAt(0);
		// The top counts as reached only when position 0 is laid out and its top is not scrolled
		// above the list's top padding.
		return v.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= v.getPaddingTop();
	}

	protected boolean isReadyForPullUp() {
		T v = mRefreshableView;
		if (v.getCount() == 0) {
			return true;
		}
		View last = v.getChildAt(v.getChildCount() - 1);
		// Likewise, the last item must be shown and its bottom must lie within the list, above the
		// bottom padding.
		return v.getLastVisiblePosition() == v.getCount() - 1 && last != null
				&& last.getBottom() <= v.getHeight() - v.getPaddingBottom();
	}

	private boolean isRefreshing() {
		return mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING;
	}

	private void startRefreshing(boolean header) {
		if (header) {
			mHeaderState = setState(mHeader, true, STATE_REFRESHING, mTriggerHeight);
			if (mRefreshListener != null) {
				mRefreshListener.onPullDownToRefresh(this);
			}
		} else {
			mFooterState = setState(mFooter, false, STATE_REFRESHING, mTriggerHeight);
			if (mRefreshListener != null) {
				mRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/** Sizes the header or footer and shows the hint and progress of the state; returns the state. */
	private int setState(View view, boolean header, int state, int height) {
		// The new height takes effect on the next layout pass, which requestLayout schedules.
		view.getLayoutParams().height = height;
		view.requestLayout();
		TextView hint = (TextView) view.findViewById(header ? R.id.pull_to_refresh_header_hint_textview
				: R.id.pull_to_load_footer_hint_textview);
		view.findViewById(header ? R.id.pull_to_refresh_header_progressbar : R.id.pull_to_load_footer_progressbar)
				.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_REFRESHING) {
			hint.setText(R.string.pull_to_refresh_header_hint_loading);
		} else if (state == STATE_RELEASE) {
			hint.setText(header ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_footer_hint_ready);
		} else {
			hint.setText(header ? R.string.pull_to_refresh_header_hint_normal : R.string.pull_to_refresh_header_hint_normal2);
		}
		return state;
	}

	/** Starts a drag once the finger has moved past the slop in a direction that is enabled and ready. */
	private boolean checkDrag(float y) {
		float dy = y - mDownY;
		// mDragging is checked first, so once a drag starts it keeps its direction even if the
		// finger crosses back over the down point. Nothing is decided until the move is larger
		// than the touch slop.
		if (mDragging == 0 && !isRefreshing() && Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
				mDragging = 1;
			} else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) {
				mDragging = -1;
			}
		}
		return mDragging != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on down leaves the list in charge of the gesture. Once a move
			// qualifies as a drag, returning true sends the rest of the gesture to onTouchEvent.
			mDownY = ev.getY();
			mDragging = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			return checkDrag(ev.getY());
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = 0;
			// Returning true on down keeps later events coming here when no child took the down.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev.getY())) {
				// Multiplying by mDragging flips the sign for a footer pull, so both directions
				// give a positive height. Math.max clamps to 0 when the finger goes back past the
				// start. At density 2 (trigger 120px), a 200px pull gives 100px and PULL; a 260px
				// pull gives 130px and RELEASE.
				int height = (int) Math.max(0, mDragging * (ev.getY() - mDownY) / FRICTION);
				int state = height >= mTriggerHeight ? STATE_RELEASE : STATE_PULL;
				if (mDragging > 0) {
					mHeaderState = setState(mHeader, true, state, height);
				} else {
					mFooterState = setState(mFooter, false, state, height);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The state set by the last move decides the outcome: RELEASE starts refreshing and
			// keeps the view at trigger height, and anything else collapses it. A cancel is
			// handled the same way as a release.
			if (mDragging > 0) {
				if (mHeaderState == STATE_RELEASE) {
					startRefreshing(true);
				} else {
					onPullDownRefreshComplete();
				}
			} else if (mDragging < 0) {
				if (mFooterState == STATE_RELEASE) {
					startRefreshing(false);
				} else {
					onPullUpRefreshComplete();
				}
			}
			// Cleared so the next gesture starts with no direction chosen.
			mDragging = 0;
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll loading starts when the list comes to rest with its end shown and nothing
		// refreshing. The footer then shows loading until onPullUpRefreshComplete.
		if (mScrollLoadEnabled && scrollState == SCROLL_STATE_IDLE && !isRefreshing() && isReadyForPullUp()) {
			startRefreshing(false);
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
