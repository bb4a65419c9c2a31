/*
 * A banner carousel that inflates a ViewPager with a circle indicator and a placeholder image. The
 * loader methods create one ImageView per entry, fetch each image with Volley from a fixed upload
 * base URL and build a new adapter, then message mHandler, which installs that adapter, shows the
 * pager and hides the placeholder. Auto-scrolling is a single delayed message on ViewPagerHandler:
 * sendMsgToChangeItem schedules it 5 s ahead, changeViewPager advances one page, and each page
 * selection schedules it again. Pages built from AdvertInfo open screens chosen by linktype.
 */
package com.app.taozhihang.view.advert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.weldabex.lib.view.indicator.CirclePageIndicator;
import cn.weldabex.lib.view.indicator.PageIndicator;

import com.android.volley.toolbox.ImageLoader;
import com.app.taozhihang.R;
import com.app.taozhihang.TaoApp;
import com.app.taozhihang.activity.ActivityDetailActivity;
import com.app.taozhihang.activity.ShanGouActivity;
import com.app.taozhihang.activity.ThemeActivity;
import com.app.taozhihang.bean.AdvertInfo;
import com.app.taozhihang.util.DrawUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播控件
 *
 */
@SuppressLint("HandlerLeak")
public class AdvertLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Replaced on every load; changeViewPager reads the page count from whichever adapter is
     * current.
     */
    private AdvertPagerAdapter mAdapter;
    private ImageLoader mImageLoader;
    private PageIndicator mIndicator;
    private ViewPager mPager;
    private LinearLayout mAdvertLayout = null;
    private Context mContext = null;
    /**
     * Last selected page, updated in onPageSelected and used to pick the next page.
     */
    private int mCurrentIndex = 0;
    private ImageView mAdvertDef = null;
    /**
     * Drives auto-scrolling and holds the layout only weakly.
     */
    private Handler mAdvertHandler = new ViewPagerHandler(this);
    /**
     * The loaders set mAdapter first and then send a message, so this swap runs on a later pass of
     * the main loop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Old pages are cleared before the new adapter is attached.
            mPager.removeAllViews();
            mPager.setAdapter(mAdapter);
            mIndicator.setViewPager(mPager);
            // Restarts the timer, so the first automatic advance comes a full interval after the
            // new pages appear.
            sendMsgToChangeItem(CHANGE_ITEM);
            mPager.setVisibility(View.VISIBLE);
            mAdvertDef.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    };
    /**
     * ViewPager切换时间
     **/
    private static final long CHANGE_INTERVAL = 5000;

    /**
     * ViewPager.切换Item
     **/
    private static final int CHANGE_ITEM = 0;

    public AdvertLayout(Context context) {
        super(context);
        init(context);
    }

    public AdvertLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Refreshes the screen sizes in DrawUtils that the heights below are computed from.
        DrawUtils.resetDensity(mContext);
        mAdvertLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.advert,
                null);
        addView(mAdvertLayout);
        mPager = (ViewPager) mAdvertLayout.findViewById(R.id.pager);
        // The pager height is the screen width divided by 2.4; a 720 px wide screen gives 300 px.
        mPager.getLayoutParams().height = (int) (DrawUtils.sWidthPixels / 2.4);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        mPager.requestLayout();
        // touchListener is a field initializer, and those run before the constructor body, so it
        // is already set here.
        mPager.setOnTouchListener(touchListener);
        mAdapter = new AdvertPagerAdapter();
        mImageLoader = TaoApp.getImageLoader();
        mIndicator = (CirclePageIndicator) mAdvertLayout.findViewById(R.id.indicator);
        mIndicator.setOnPageChangeListener(this);
        // The timer starts while the adapter is still empty; changeViewPager then sees count 0 and
        // does nothing.
        sendMsgToChangeItem(CHANGE_ITEM);
        mAdvertDef = (ImageView) mAdvertLayout.findViewById(R.id.def_img);
        mAdvertDef.requestLayout();
    }

    /**
     * height is measured against an 800-unit screen height: a 1600 px screen with height 200 gives
     * 400 px for both the placeholder and the pager.
     */
    public void setLayoutHeight(int height) {
        mAdvertDef.setImageResource(R.drawable.listpic_default);
        mAdvertDef.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAdvertDef.getLayoutParams().width = DrawUtils.sWidthPixels;
        mAdvertDef.getLayoutParams().height = (int) (DrawUtils.sHeightPixels * 1.0 / 800 * height);
        mPager.getLayoutParams().height = (int) (DrawUtils.sHeightPixels * 1.0 / 800 * height);
        mAdvertDef.requestLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        // Every selection, manual or automatic, restarts the full 5 s countdown, which keeps the
        // carousel going.
        sendMsgToChangeItem(CHANGE_ITEM);
    }

    public void loaderImage(List<AdvertInfo> urlList) {
        List<ImageView> list = new ArrayList<ImageView>();
        // A null or empty list returns early and leaves the current pages in place.
        if (urlList == null || urlList.size() == 0)
            return;
        for (int i = 0; i < urlList.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            list.add(imageView);
            imageView.setOnClickListener(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag holds the AdvertInfo that onClick reads back.
            imageView.setTag(urlList.get(i));
            // The URL is the base plus imagename; the listener shows the default picture while
            // loading and on error.
            mImageLoader.get("http://www.imagehost.example/Public/upload/" + urlList.get(i).imagename,
                    ImageLoader.getImageListener(
                            imageView, R.drawable.listpic_default, R.drawable.listpic_default)
            );
        }
        mAdapter = new AdvertPagerAdapter();
        mAdapter.setImageViews(list);
        mHandler.sendEmptyMessage(0);
    }

    public void loaderOnlytImage(List<String> urllists) {
        List<ImageView> list = new ArrayList<ImageView>();
        if (urllists == null || urllists.size() == 0)
            return;
        for (int i = 0; i < urllists.size(); i++) {
            // Null entries are skipped; if all are null, an empty adapter is still installed.
            if (urllists.get(i) == null)
                continue;
            // These pages get no tag and no click listener, so tapping them does nothing.
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            list.add(imageView);
            mImageLoader.get("http://www.imagehost.example/Public/upload/" + urllists.get(i),
                    ImageLoader.getImageListener(
                            imageView, R.drawable.listpic_default, R.drawable.listpic_default)
            );
        }
        mAdapter = new AdvertPagerAdapter();
        mAdapter.setImageViews(list);
        mHandler.sendEmptyMessage(0);
    }

    /**
     * 禁止父控件拦截触摸事件，避免与外层滚动冲突
     **/
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Keeps the parent from taking the gesture; returning false lets the pager still
            // handle it.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        AdvertInfo advertInfo = (AdvertInfo) v.getTag();
        // Type 1 opens ThemeActivity with the whole AdvertInfo, type 2 opens
        // ActivityDetailActivity with only the link, and type 3 opens ShanGouActivity. A link of 0
        // suppresses types 1 and 2, and any other type is ignored.
        if (advertInfo.linktype == 1) {
            if (advertInfo.link != 0) {
                Intent in = new Intent(mContext, ThemeActivity.class);
                in.putExtra("extra_data", advertInfo);
                mContext.startActivity(in);
            }
        } else if (advertInfo.linktype == 2) {
            if (advertInfo.link != 0) {
                Intent in = new Intent(mContext, ActivityDetailActivity.class);
                in.putExtra("extra_data", advertInfo.link);
                mContext.startActivity(in);
            }

        } else if (advertInfo.linktype == 3) {
            Intent in = new Intent(mContext, ShanGouActivity.class);
            mContext.startActivity(in);
        }
    }

    /**
     * 发送消息
     **/
    private void sendMsgToChangeItem(int what) {
        // Removing first keeps at most one pending message, so repeated calls restart the
        // countdown rather than stack it.
        mAdvertHandler.removeMessages(what);
        mAdvertHandler.sendEmptyMessageDelayed(what, CHANGE_INTERVAL);
    }

    /**
     * 切换ViewPager.Item
     **/
    private void changeViewPager() {
        int count = mAdapter.getCount();

        // The guard skips advancing when there are no pages (avoiding a modulo by zero) or when
        // the index is beyond a smaller reloaded set; at index 2 of 3 the next page is (2 + 1) % 3
        // = 0.
        if (this.mCurrentIndex < count) {
            int nextIndex = (mCurrentIndex + 1) % count;
            mPager.setCurrentItem(nextIndex);
        }
    }

    private static class ViewPagerHandler extends Handler {

        /**
         * Weak, so pending messages do not keep a detached layout alive.
         */
        private WeakReference<AdvertLayout> mAdvertLayout;

        private ViewPagerHandler(AdvertLayout advertLayout) {
            this.mAdvertLayout = new WeakReference<AdvertLayout>(advertLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            AdvertLayout advertLayout = mAdvertLayout.get();

            // Once the layout has been collected, the message is simply dropped.
            if (advertLayout != null) {
                advertLayout.changeViewPager();
            }
        }
    }

}
