/*
 * Shows the goods linked to one advert as an expandable list grouped by city, with the advert
 * image as a list header. initData builds the request from the advert passed in the intent, and
 * requestData asks for the next page of ten through action 4009; pulling up repeats the request.
 * onProcessUiResult appends each returned item to its city's list in mActDatas, rebuilds
 * mTitleList from the map keys and refreshes ActAdapter, which reads both structures to draw city
 * rows and item rows. Tapping an item opens its detail screen, and tapping a city row opens that
 * city's full list.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.view.alert.CustomProgressDialog;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshBase;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshExpandableListView;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.AdvertInfo;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.util.DrawUtils;
import com.app.taozhihang.util.PageCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {

	PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	ExpandableListView mExListView;
	ActAdapter mExListViewAdapter; 
	HashMap<String, String> mRequestData;
	/**
	 * Total items received so far across all pages; the next page number is derived from it.
	 */
	int mCount;
	private PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			requestData();
		}
	};
	
	/**
	 * Group order for the adapter: mTitleList.get(g) gives the city key into mActDatas for group
	 * g, so the two must be updated together.
	 */
	ArrayList<String> mTitleList;
	HashMap<String, ArrayList<GoodsInfo>> mActDatas;
	/**
	 * Resolves the group and child positions through mTitleList and mActDatas to the item and
	 * passes its id to the detail screen; returning true marks the click as handled.
	 */
	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Intent in = new Intent(ThemeActivity.this, ActivityDetailActivity.class);
			in.putExtra("extra_data", mActDatas.get(mTitleList.get(groupPosition)).get(childPosition).id);
			startActivity(in);
			return true;
		}
	};
	/**
	 * Set on every city row; it reads the city name back from the row's text and uses it as the
	 * key, so the shown text must equal the map key.
	 */
	View.OnClickListener titleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent in = new Intent(ThemeActivity.this, MoreActivity.class);
			TextView city = (TextView) v.findViewById(R.id.city);
			in.putExtra("extra_data", mActDatas.get(city.getText().toString()));
			startActivity(in);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_theme);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.theme_activity);
		RelativeLayout header =(RelativeLayout) findViewById(R.id.header_layout);
		header.setOnClickListener(this);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.exlistview);
		// Only pull-up loading is on: pulling down does nothing, and scrolling to the end does not
		// load, so new pages come only from an explicit pull-up.
		mPullToRefreshExpandableListView.setPullRefreshEnabled(false);
		mPullToRefreshExpandableListView.setPullLoadEnabled(true);
		mPullToRefreshExpandableListView.setScrollLoadEnabled(false);
		mPullToRefreshExpandableListView.setOnRefreshListener(mOnRefreshListener);
		mPullToRefreshExpandableListView.setOnScrollListener(this);
		mExListView = mPullToRefreshExpandableListView.getRefreshableView();
		mExListView.setCacheColorHint(getResources().getColor(R.color.transparent));
		mExListView.setVerticalScrollBarEnabled(false);
		mExListView.setFastScrollEnabled(true);
		mExListView.setDivider(getResources().getDrawable(R.color.common_line));
		mExListView.setGroupIndicator(null);
		mExListView.setSelector(R.color.transparent);
		mExListView.setOnChildClickListener(mOnChildClickListener);
		mExListView.setChildDivider(getResources().getDrawable(R.color.common_line));
		// The loading dialog shown here stays up until the first reply, which dismisses it in
		// onProcessUiResult.
		mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
		mDialog.show();
		initData();
	}

	private void initData() {
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
		// The advert passed in under "extra_data" supplies both the banner image name and, through
		// its link field, the aid used for every page request.
		AdvertInfo adverInfo = (AdvertInfo) getIntent().getExtras().get("extra_data");
		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// Banner height scaled from 180px on an 800px-high screen
		img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int) (DrawUtils.sHeightPixels * 1.0 / 800 * 180)));
		mImageLoader.loadImage(img, "http://www.images.example/Public/upload/"+adverInfo.imagename);
		// The header is added before setAdapter is called, which older Android list views require
		// for header views.
		mExListView.addHeaderView(img);
		mRequestData = new HashMap<String, String>();
		mRequestData.put("aid", Integer.toString(adverInfo.link));
		mActDatas = new HashMap<String, ArrayList<GoodsInfo>>();
		mTitleList = new ArrayList<String>();
		mExListViewAdapter = new ActAdapter(this);
		mExListView.setAdapter(mExListViewAdapter);
		requestData();
		
	}
	
	private void requestData() {
		// Each call overwrites page and pagecount in the shared map, so aid persists while the
		// page moves forward with mCount.
		mRequestData.put("page", Integer.toString(PageCount.countNextPageNumber(mCount)));
		mRequestData.put("pagecount", "10");
		processAction(GoodsProcessor.getInstance(), 4009, mRequestData);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LButton:
			ThemeActivity.this.finish();
			break;
		case R.id.header_layout:
			mExListView.smoothScrollToPosition(0);
			break;
		}
	}
	
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// The response is handled without checking the action id, since 4009 is the only action
		// this screen's code sends.
		mDialog.dismiss();
		if (response.getResultCode() == 0) {
			ArrayList<GoodsInfo> tmpList = (ArrayList<GoodsInfo>) response.getResultData();
			if (tmpList != null && tmpList.size() > 0) {
				for (GoodsInfo item : tmpList) {
					++mCount;
					// Items are bucketed by city, and a city's list is created the first time it
					// appears. For example, cities A, B, A give A with two items and B with one,
					// and mCount rises by three.
					if (!mActDatas.containsKey(item.city)) {
						mActDatas.put(item.city, new ArrayList<GoodsInfo>());
					} 
					mActDatas.get(item.city).add(item);
				}
			} else {
				show("所有活动加载完成");
			}
			// The group list is rebuilt from the map keys after every page, so group order follows
			// HashMap iteration rather than arrival order and may change as cities are added.
			Iterator<String> it = mActDatas.keySet().iterator();
			mTitleList.clear();
			while (it.hasNext()) {
				mTitleList.add(it.next());
			}
			mExListViewAdapter.notifyDataSetChanged();
		} else {
			// A failed reply shows the same end-of-list message as an empty page.
			show("所有活动加载完成");
		}
		// Both completion calls run on every reply, so the list leaves its loading state whether
		// or not data arrived.
		mPullToRefreshExpandableListView.onPullUpRefreshComplete();
		mPullToRefreshExpandableListView.onPullDownRefreshComplete();
	}

	class ChildViewHolder {
		ImageView img;
		ImageView status;
		TextView title;
		TextView date;
		TextView week_day;
		TextView num;
		TextView price;
		public ChildViewHolder(View convertView) {
			img = (ImageView) convertView.findViewById(R.id.img);
			status = (ImageView) convertView.findViewById(R.id.status);
			title = (TextView) convertView.findViewById(R.id.title);
			date = (TextView) convertView.findViewById(R.id.date);
			week_day = (TextView) convertView.findViewById(R.id.week_day);
			num = (TextView) convertView.findViewById(R.id.num);
			price = (TextView) convertView.findViewById(R.id.price);
		}
		
	}
	
	class ActAdapter extends BaseExpandableListAdapter {
		LayoutInflater mInflater;
		
		public ActAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public GoodsInfo getChild(int groupPosition, int childPosition) {
			// Looks the item up by city key, then by position in that city's list.
			return mTitleList == null || null == mActDatas.get(mTitleList.get(groupPosition)).get(childPosition) ? null : mActDatas.get(mTitleList.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which shift whenever the group list is rebuilt; this
			// matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lv_act_calendar_content_item, parent, false);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			GoodsInfo item = getChild(groupPosition, childPosition);
			// The row image is requested by file name through the shared loader, which also loads
			// the banner.
			mImageLoader.loadImage(holder.img,"http://www.images.example/Public/upload/"+item.imgUrl);
			holder.title.setText(item.name);
			holder.date.setText(item.startDate + "-" + item.endDate);
			holder.num.setText("已报名" + item.buyCount + "人");
			// Status values 0 to 3 each pick one badge drawable.
			if (item.status == 0) {
				holder.status.setImageResource(R.drawable.joining);
			} else if (item.status == 1) {
				holder.status.setImageResource(R.drawable.finished);
			} else if (item.status == 2) {
				holder.status.setImageResource(R.drawable.baochang);
			} else if (item.status == 3) {
				holder.status.setImageResource(R.drawable.baoman);
			}
			// The price renders large with a smaller suffix, using HTML size tags through
			// Html.fromHtml.
			holder.price.setText(Html.fromHtml("<big>¥"+ item.price +"</big><small>起</small>"));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns zero children when the city key has no list, and otherwise the size of that
			// city's list.
			return mTitleList == null || mActDatas.get(mTitleList.get(groupPosition)) == null ? 0 : mActDatas.get(mTitleList.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mTitleList == null ? null : mTitleList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mTitleList == null ? 0 : mTitleList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Groups are kept expanded at all times
			if (!isExpanded) {
				mExListView.expandGroup(groupPosition);
			}
			// convertView is not reused; each call inflates a fresh row and attaches titleListener
			// to it.
			View view = mInflater.inflate(R.layout.lv_act_theme_title_item, parent, false);
			TextView city = (TextView) view.findViewById(R.id.city);
			city.setText(mTitleList.get(groupPosition));
			view.setOnClickListener(titleListener);
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
}
