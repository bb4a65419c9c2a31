/*
 * Pages the three drawables in PAGES, in that order. Each page is a new stretched ImageView made
 * when the pager asks for it and removed when it is destroyed. The view itself is the page key, so
 * isViewFromObject compares identity.
 */
package com.app.taozhihang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.taozhihang.R;

/**
 * The guide pages shown on the first run, one picture each.
 */
public class GuidePageAdapter extends PagerAdapter {

	/**
	 * Adding a drawable here adds a page, since getCount reads the length.
	 */
	private static final int[] PAGES = { R.drawable.guide_page1, R.drawable.guide_page2,
			R.drawable.guide_page3 };

	private final Context mContext;

	public GuidePageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(mContext);
		page.setScaleType(ImageView.ScaleType.FIT_XY);
		page.setImageResource(PAGES[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
