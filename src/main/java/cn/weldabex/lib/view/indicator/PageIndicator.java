package cn.weldabex.lib.view.indicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator of the pages of a ViewPager; it takes the pager's page-change events and passes
 * them on to the listener set here.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Binds the indicator to the pager and takes over the pager's page-change listener.
	 */
	void setViewPager(ViewPager view);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
