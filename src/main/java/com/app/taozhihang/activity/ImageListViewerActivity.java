/*
 * Shows a set of images in a swipeable pager, one zoomable ImageViewTouch per image, with a
 * "current/total" counter. The image paths come from the launching Intent. getViewList builds
 * every page view up front and hands them to ImageAdapter, which only adds and removes those
 * prebuilt views. When EXTRA_IMAGE_FROM_SREVICE is set, the image loader fetches each path into a
 * MyImageView, which forwards the bitmap to its touch view. Otherwise each path is decoded as a
 * local file and rotated when ImageUtil reports a positive angle for it.
 */
package com.app.taozhihang.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.ImageUtil;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.ImageViewTouch;

import com.app.taozhihang.R;

import java.util.ArrayList;
import java.util.List;

public class ImageListViewerActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Intent extra keys for callers. onCreate uses only one of the three path extras.
	 */
	public final static String EXTRA_IMAGE_ARRAY_PATH = "image_array_path";
	public final static String EXTRA_IMAGE_STRING_PATH = "image_string_path";
	public final static String EXTRA_IMAGE_LIST_PATH = "image_list_path";
	public final static String EXTRA_IMAGE_CURRENT_INDEX = "image_current_index";
	public final static String EXTRA_IMAGE_FROM_SREVICE = "image_from_server";
	private ViewPager viewPager;
	private TextView currentPage;
	private String[] imageSrcArray;
	// 是否在线加载图片
	private boolean loadFormServer = false;
	// 当前显示viewpage的索引号
	private int currentIndex = 0;
	/**
	 * Built when the activity is constructed and stopped in onDestroy.
	 */
	private DefaultImageLoader mImageLoader = new DefaultImageLoader(
			new BaseImageLoader.LoaderConfig(R.drawable.listpic_default, 1,
					ImageType.OTHERS_IMG, true, 0));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list_viewer_layout);
		viewPager = (ViewPager) findViewById(R.id.image_list_viewer_pager);
		currentPage = (TextView) findViewById(R.id.image_list_viewer_currentPage);
		viewPager.setOnPageChangeListener(this);
		loadFormServer = getIntent().getBooleanExtra(EXTRA_IMAGE_FROM_SREVICE,
				false);
		currentIndex = getIntent().getIntExtra(EXTRA_IMAGE_CURRENT_INDEX, 0);
		String imageString = getIntent().getStringExtra(EXTRA_IMAGE_STRING_PATH);
		List<String> imageList = getIntent().getStringArrayListExtra(
				EXTRA_IMAGE_LIST_PATH);
		// Sources are tried in order: the comma-separated string, then the string list, then the
		// string array. For example, "a.jpg,b.jpg" gives two pages whatever the other extras hold.
		if (!StringUtil.isNullOrEmpty(imageString)) {
			imageSrcArray = imageString.split(",");
		} else if (imageList != null && imageList.size() > 0) {
			imageSrcArray = new String[imageList.size()];
			imageList.toArray(imageSrcArray);
		} else {
			imageSrcArray = getIntent().getStringArrayExtra(
					EXTRA_IMAGE_ARRAY_PATH);
		}

		viewPager.setAdapter(new ImageAdapter(getViewList(imageSrcArray)));
		viewPager.setCurrentItem(currentIndex);
		// The counter is 1-based: index 2 of 5 images shows "3/5".
		currentPage.setText((currentIndex + 1) + "/" + imageSrcArray.length);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageLoader.stop();
	}

	private List<View> getViewList(String[] imageSrc) {
		List<View> viewList = null;
		// Null or empty input returns null rather than an empty list, and ImageAdapter.getCount
		// reports 0 pages for that.
		if (imageSrc == null || imageSrc.length <= 0) {
			return viewList;
		}
		viewList = new ArrayList<View>();
		for (String imagePath : imageSrc) {
			ImageViewTouch touchImage = new ImageViewTouch(this);
			if (loadFormServer) {
				// The loader delivers into the wrapper. Its setImageBitmap passes the bitmap to
				// touchImage, the view that is actually paged.
				MyImageView myImageView = new MyImageView(touchImage);
				mImageLoader.loadImage(myImageView, imagePath);
			} else {
				touchImage.setSrcBitmap(loadImge(imagePath));
			}
			viewList.add(touchImage);
		}
		return viewList;
	}

	private Bitmap loadImge(String imagePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		// ImageUtil reads the rotation from the file, and only a positive angle produces a rotated
		// copy.
		int degree = ImageUtil.readPictureDegree(imagePath);
		if (degree > 0) { // 旋转角度
			bitmap = ImageUtil.rotaintBitmap(degree, bitmap);
		}
		return bitmap;
	}

	class ImageAdapter extends PagerAdapter {
		private List<View> mListViews;

		public ImageAdapter(List<View> listViews) {
			mListViews = listViews;
		}

		@Override
		public int getCount() {
			return mListViews != null && mListViews.size() > 0 ? mListViews
					.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in mListViews and is re-added when the page comes
			// back.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject is an
			// identity check.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage.setText((position + 1) + "/" + imageSrcArray.length);
	}

	/**
	 * Gives the image loader an ImageView to write into while sending bitmaps to an
	 * ImageViewTouch. The drawable and resource setters do nothing, so only setImageBitmap calls
	 * reach the touch view.
	 */
	public class MyImageView extends ImageView {
		private ImageViewTouch viewTouch;

		public MyImageView() {
			super(ImageListViewerActivity.this);
		}

		public MyImageView(ImageViewTouch viewTouch) {
			super(ImageListViewerActivity.this);
			this.viewTouch = viewTouch;
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			viewTouch.setSrcBitmap(bm);
		}

		@Override
		public void setImageDrawable(Drawable drawable) {

		}

		@Override
		public void setImageResource(int resId) {

		}
	}
}
