/*
 * Shows a fixed list of activity items taken from the launching intent, with back, search and
 * item-tap navigation. onCreate sets up the title bar and list, then initData creates the image
 * loader and binds the received list to ActAdapter, whose convert fills one row from one
 * GoodsInfo. onItemClick reads that same list by the tapped position, so rows and clicks always
 * refer to the same items.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the activities of the city tapped on the theme screen, handed over as "extra_data"; no
 * request is made.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView mListView;
	ArrayList<GoodsInfo> mActDatas;
	DefaultImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearby);

		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		mListView = (ListView) findViewById(R.id.normal_list);

		Button rBtn = (Button) findViewById(R.id.RButton);

		// setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
		// size first; without this the search icon would have no size.
		Drawable searchDrawable = getResources().getDrawable(
				R.drawable.magnifying_glass8);
		searchDrawable.setBounds(0, 0,
				searchDrawable.getMinimumWidth(),
				searchDrawable.getMinimumHeight());
		rBtn.setCompoundDrawables(null, null, searchDrawable, null);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);

		lBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		title.setText(R.string.more_activity);

		initData();

	}

	/**
	 * Binds the handed-over items straight to the list, so the list content never changes after
	 * creation.
	 */
	private void initData() {
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(
				R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
		// The list is kept in a field because onItemClick indexes it with the tapped position,
		// which matches the adapter's rows since the adapter is given this same list object.
		mActDatas = (ArrayList<GoodsInfo>) getIntent().getSerializableExtra("extra_data");
		mListView.setAdapter(new ActAdapter(this, mActDatas,
				R.layout.lv_act_calendar_content_item));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LButton:
			finish();
			break;
		case R.id.RButton:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent(this, ActivityDetailActivity.class);
		// Only the tapped item's id is forwarded; the detail screen gets nothing else from this
		// list.
		in.putExtra("extra_data", mActDatas.get(position).id);
		startActivity(in);
	}

	/**
	 * Rows use the outer mImageLoader, so the loader must exist before the adapter draws; initData
	 * creates it before calling setAdapter.
	 */
	class ActAdapter extends CommonAdapter<GoodsInfo> {

		public ActAdapter(Context context, List<GoodsInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, GoodsInfo item) {
			// Item image paths are relative, so each one is appended to a fixed upload base URL.
			mImageLoader.loadImage((ImageView) helper.getView(R.id.img),
					"http://www.images.example/Public/upload/" + item.imgUrl);
			helper.setText(R.id.title, item.name);
			// A null start date shows as the text "null" rather than throwing.
			helper.setText(R.id.date, item.startDate + "-" + item.endDate);
			helper.setText(R.id.week_day, item.weekDay);
			// Shows the sign-up count, e.g. buyCount 12 gives "已报名12人".
			helper.setText(R.id.num, "已报名" + item.buyCount + "人");
			helper.setText(R.id.price, "¥" + item.price);
		}
	}
}
