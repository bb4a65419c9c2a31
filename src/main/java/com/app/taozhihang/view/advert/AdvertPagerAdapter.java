/*
 * Pages image views that the caller builds. The pager adds and removes them as pages come and go,
 * but the views belong to the caller, so a view must have no parent when its page is instantiated.
 */
package com.app.taozhihang.view.advert;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The advert banner's pages, one image view each.
 */
public class AdvertPagerAdapter extends PagerAdapter {
    private List<ImageView> mImageViews = new ArrayList<ImageView>();

    /**
     * Only swaps the list; a caller that changes the page count must call notifyDataSetChanged
     * after it.
     */
    public void setImageViews(List<ImageView> imageViews) {
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        return mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = mImageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
