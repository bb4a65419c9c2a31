/*
 * Draws one dot per adapter page of the attached ViewPager in a single centred row and fills the
 * dot of the current page. setViewPager registers this view as the pager's page-change listener
 * and reads the current item. After that, onPageSelected updates mCurrentPage and redraws. Every
 * page event is also passed on to the listener given through setOnPageChangeListener. Colours and
 * radius come from resources.
 */
package cn.weldabex.lib.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.weldabex.lib.R;

/**
 * A row of dots, centred, one per page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPagePaint.setColor(getResources().getColor(R.color.default_circle_indicator_page_color));
		mFillPaint.setColor(getResources().getColor(R.color.default_circle_indicator_fill_color));
		mRadius = getResources().getDimension(R.dimen.default_circle_indicator_radius);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// The pager keeps one listener through this setter, so any other code that wants page
		// events must register through setOnPageChangeListener on this indicator instead.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height asks for one dot diameter plus vertical padding and one pixel; for example,
		// radius 4 with no padding gives 9. Width takes the parent's size or the suggested
		// minimum.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before a pager with an adapter is attached, or while the adapter has no
		// pages.
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// Centres are three radii apart, which leaves one diameter of gap between dots. Example:
		// width 100, radius 4 and 3 pages give step 12, left (100 - 24) / 2 = 38 and centres 38,
		// 50, 62. Horizontal padding does not enter the centring.
		float step = mRadius * 3;
		float left = (getWidth() - step * (count - 1)) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
