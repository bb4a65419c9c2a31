/*
 * Shows event listings in two switchable views, each filled by paged requests through
 * GoodsProcessor: an expandable list grouped by start date and weekday, and a flat list. initData
 * creates the collections and adapters, then sends both first-page requests. Pulling up on either
 * list asks only for that view's next page. Each result reaches onProcessUiResult, which
 * dispatches on the action id, appends the items to the matching list, rebuilds the group titles
 * for the expandable view and ends the loading state on both lists. Tapping any item opens
 * ActivityDetailActivity with that item's id as "extra_data".
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.view.alert.CustomProgressDialog;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshBase;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshExpandableListView;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshListView;

import com.android.volley.toolbox.ImageLoader;
import com.app.taozhihang.R;
import com.app.taozhihang.TaoApp;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.util.PageCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The left and right buttons act as tabs: only one of the two pull-to-refresh lists is visible at
 * a time, and the expandable one is set up first in onCreate.
 */
public class ActCalendarActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button left, right;
	PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	PullToRefreshListView mRefreshLv;
	ExpandableListView mExListView;
	ListView mListView;
	ActAdapter mExListViewAdapter;
	ActAdapter2 mListViewAdapter;
	/**
	 * Maps each group title (startDate + " " + weekDay) to its items; insertion order is kept, so
	 * groups appear in the order their first item arrived.
	 */
	LinkedHashMap<String, ArrayList<GoodsInfo>> mActDatas;
	/**
	 * Holds the keys of mActDatas by index so the expandable adapter can turn a group position
	 * into a map key; it is rebuilt after every 4002 result.
	 */
	ArrayList<String> mTitleList;
	/**
	 * Every item received from action 4002, in arrival order; its size is only used to work out
	 * the next page number for that request.
	 */
	ArrayList<GoodsInfo> mActDatas2;
	/**
	 * Backs the flat list: the adapter, the item click handler and the paging of action 4012 all
	 * use this same list.
	 */
	ArrayList<GoodsInfo> mActDatas3;
	private ImageLoader mImageLoader;

	/**
	 * Pull-down is a no-op because pull refresh is disabled in onCreate; pull-up loads the next
	 * grouped page.
	 */
	private PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			ActCalendarActivity.this.requestData();
		}
	};
	/**
	 * Same paging hookup as mOnRefreshListener, but for the flat list and action 4012.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			ActCalendarActivity.this.requestData2();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_calendar);

		RelativeLayout header = (RelativeLayout) findViewById(R.id.header_layout);
		header.setOnClickListener(this);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.home_module_1);
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.exlistview);

		// Only pull-up loading is enabled, so new data arrives as appended pages and is never
		// reloaded from scratch.
		mPullToRefreshExpandableListView.setPullRefreshEnabled(false);
		mPullToRefreshExpandableListView.setPullLoadEnabled(true);
		mPullToRefreshExpandableListView.setScrollLoadEnabled(false);
		mPullToRefreshExpandableListView.setOnRefreshListener(mOnRefreshListener);
		mPullToRefreshExpandableListView.setOnScrollListener(this);
		mExListView = mPullToRefreshExpandableListView.getRefreshableView();
		mExListView.setCacheColorHint(this.getResources().getColor(R.color.transparent));
		mExListView.setVerticalScrollBarEnabled(false);
		mExListView.setFastScrollEnabled(true);
		mExListView.setDivider(getResources().getDrawable(R.color.common_line));
		mExListView.setGroupIndicator(null);
		mExListView.setSelector(R.color.transparent);
		mExListView.setOnChildClickListener(mOnChildClickListener);
		mExListView.setChildDivider(getResources().getDrawable(R.color.common_line));

		mRefreshLv = (PullToRefreshListView) findViewById(R.id.listview);
		mRefreshLv.setPullRefreshEnabled(false);
		mRefreshLv.setPullLoadEnabled(true);
		mRefreshLv.setScrollLoadEnabled(false);
		mRefreshLv.setOnRefreshListener(mOnRefreshListener2);
		mListView = mRefreshLv.getRefreshableView();
		mListView.setSelector(R.color.transparent);
		mListView.setDivider(getResources().getDrawable(R.color.common_line));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);

		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent(this, ActivityDetailActivity.class);
		// position is used directly as an index into mActDatas3, which is the same list the flat
		// adapter was built with.
		in.putExtra("extra_data", mActDatas3.get(position).id);
		startActivity(in);
	}

	/**
	 * The collections must exist before the adapters are attached, because ActAdapter reads
	 * mTitleList and mActDatas directly and ActAdapter2 is handed mActDatas3.
	 */
	private void initData() {
		mImageLoader = TaoApp.getImageLoader();

		mActDatas = new LinkedHashMap<String, ArrayList<GoodsInfo>>();
		mTitleList = new ArrayList<String>();
		mActDatas2 = new ArrayList<GoodsInfo>();
		mActDatas3 = new ArrayList<GoodsInfo>();

		mExListView.setAdapter(mExListViewAdapter = new ActAdapter(this));
		mListView.setAdapter(mListViewAdapter = new ActAdapter2(this, mActDatas3, R.layout.lv_act_calendar_content_item));

		// One dialog serves both requests and onProcessUiResult dismisses it on every response, so
		// it closes as soon as the first of the two answers arrives.
		mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
		mDialog.show();

		requestData();
		requestData2();
	}

	private void requestData() {
		HashMap<String, String> requestData = new HashMap<String, String>();
		// The page number comes from the number of items already held, so each successful
		// non-empty response moves the next request forward; 10 items are requested per page.
		requestData.put("page", Integer.toString(PageCount.countNextPageNumber(mActDatas2.size())));
		requestData.put("pagecount", "10");

		processAction(GoodsProcessor.getInstance(), 4002, requestData);
	}

	private void requestData2() {
		HashMap<String, String> requestData = new HashMap<String, String>();
		// Paged on mActDatas3, independent of the grouped view's progress.
		requestData.put("page", Integer.toString(PageCount.countNextPageNumber(mActDatas3.size())));
		requestData.put("pagecount", "10");

		processAction(GoodsProcessor.getInstance(), 4012, requestData);
	}

	/**
	 * Resolves the tapped child through the same group-title lookup the adapter uses, so the id
	 * matches the row that was drawn.
	 */
	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			Intent in = new Intent(ActCalendarActivity.this, ActivityDetailActivity.class);
			in.putExtra("extra_data",
					mActDatas.get(mTitleList.get(groupPosition)).get(childPosition).id);
			startActivity(in);
			return true;
		}
	};

	/**
	 * Switching tabs only changes button styling and which list is visible; neither list is
	 * reloaded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			left.setBackgroundResource(R.drawable.order_left_btn);
			left.setTextColor(getResources().getColor(R.color.white));
			right.setBackgroundDrawable(null);
			right.setTextColor(getResources().getColor(R.color.gray));
			mPullToRefreshExpandableListView.setVisibility(View.VISIBLE);
			mRefreshLv.setVisibility(View.GONE);
			break;
		case R.id.right:
			left.setBackgroundDrawable(null);
			left.setTextColor(getResources().getColor(R.color.gray));
			right.setBackgroundResource(R.drawable.order_right_btn);
			right.setTextColor(getResources().getColor(R.color.white));
			mPullToRefreshExpandableListView.setVisibility(View.GONE);
			mRefreshLv.setVisibility(View.VISIBLE);
			break;
		case R.id.LButton:
			finish();
			break;
		case R.id.header_layout:
			// Both lists are scrolled because either one may be the visible tab.
			mListView.smoothScrollToPosition(0);
			mExListView.smoothScrollToPosition(0);
			break;
		}
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);

		// Called for both action ids, so the shared dialog is dismissed on whichever response
		// comes first.
		mDialog.dismiss();
		if (response.getResultCode() == 0) {
			switch (request.getActionId()) {
			case 4002:
				ArrayList<GoodsInfo> tmpList = (ArrayList<GoodsInfo>) response.getResultData();
				// A null or empty page shows the all-loaded message and adds nothing, so the next
				// pull-up asks for the same page number again.
				if (tmpList != null && tmpList.size() > 0) {
					mActDatas2.addAll(tmpList);

					String key;
					for (GoodsInfo item : tmpList) {
						// Items with the same start date and weekday share a group; for example,
						// two items with startDate "A" and weekDay "B" both land under key "A B".
						key = item.startDate + " " + item.weekDay;
						if (!mActDatas.containsKey(key)) {
							mActDatas.put(key, new ArrayList<GoodsInfo>());
						}

						mActDatas.get(key).add(item);
					}
				} else {
					show("所有活动加载完成");
				}

				// The title list is rebuilt from the map keys even when nothing was added, keeping
				// group positions aligned with the map's order.
				Iterator<String> it = mActDatas.keySet().iterator();
				mTitleList.clear();
				while (it.hasNext()) {
					mTitleList.add(it.next());
				}

				mExListViewAdapter.notifyDataSetChanged();
				break;
			case 4012:
				ArrayList<GoodsInfo> tmpList2 = (ArrayList<GoodsInfo>) response.getResultData();
				if (tmpList2 != null && tmpList2.size() > 0) {
					mActDatas3.addAll(tmpList2);
				} else {
					show("所有活动加载完成");
				}
				// The flat list's adapter is refreshed with the same list instance it was built
				// with.
				mListViewAdapter.updateData(mActDatas3);

				break;
			}
		} else {
			show("所有活动加载完成");
		}

		// Both lists are told their loading has ended, whichever request this response belongs to.
		mPullToRefreshExpandableListView.onPullUpRefreshComplete();
		mPullToRefreshExpandableListView.onPullDownRefreshComplete();
		mRefreshLv.onPullUpRefreshComplete();
		mRefreshLv.onPullDownRefreshComplete();
	}

	/**
	 * Reads the activity's mTitleList and mActDatas directly instead of keeping its own copy, so
	 * notifyDataSetChanged is enough after they change.
	 */
	class ActAdapter extends BaseExpandableListAdapter {

		LayoutInflater mInflater;

		public ActAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Looks up the group's list by title, then the child by index; the null check guards a
		 * missing child entry.
		 */
		@Override
		public GoodsInfo getChild(int groupPosition, int childPosition) {
			return mTitleList != null
					&& mActDatas.get(mTitleList.get(groupPosition)).get(childPosition) != null ? mActDatas
					.get(mTitleList.get(groupPosition)).get(childPosition) : null;
		}

		/**
		 * Ids are positions, which is why hasStableIds returns false.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Child rows are recycled: a new view gets a ChildViewHolder tag, and a reused view
			// gets its holder back from that tag.
			ChildViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.lv_act_calendar_content_item, parent, false);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			GoodsInfo item = getChild(groupPosition, childPosition);
			mImageLoader.get("http://www.app-server.example/Public/upload/" + item.imgUrl,
					ImageLoader.getImageListener(holder.img, R.drawable.listpic_default,
							R.drawable.listpic_default));
			// Status values 0 to 3 each pick their own badge; any other value leaves the ImageView
			// with whatever image it already had.
			if (item.status == 0) {
				holder.status.setImageResource(R.drawable.joining);
			} else if (item.status == 1) {
				holder.status.setImageResource(R.drawable.finished);
			} else if (item.status == 2) {
				holder.status.setImageResource(R.drawable.baochang);
			} else if (item.status == 3) {
				holder.status.setImageResource(R.drawable.baoman);
			}
			holder.title.setText(item.name);
			holder.date.setText(item.startDate + "-" + item.endDate);
			holder.num.setText("已报名" + item.buyCount + "人");
			// The price is rendered as HTML so the amount can be drawn larger than the trailing
			// suffix.
			holder.price.setText(Html.fromHtml("<big>¥" + item.price + "</big><small>起</small>"));
			return convertView;
		}

		/**
		 * Returns 0 for a group whose title has no entry in the map.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return mTitleList != null
					&& mActDatas.get(mTitleList.get(groupPosition)) != null ? mActDatas.get(
					mTitleList.get(groupPosition)).size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mTitleList != null ? mTitleList.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount() {
			return mTitleList != null ? mTitleList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		/**
		 * Group headers are inflated anew on every call, with convertView ignored, and show the
		 * group key as the date.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {

			// Groups are always shown expanded
			if (!isExpanded)
				mExListView.expandGroup(groupPosition);

			convertView = mInflater.inflate(R.layout.lv_act_calendar_title_item, parent, false);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			date.setText(mTitleList.get(groupPosition));

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Renders flat-list rows through CommonAdapter with the same layout and field mapping as the
	 * expandable list's child rows.
	 */
	class ActAdapter2 extends CommonAdapter<GoodsInfo> {

		public ActAdapter2(Context context, List<GoodsInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, GoodsInfo item) {
			mImageLoader.get(
					"http://www.app-server.example/Public/upload/" + item.imgUrl,
					ImageLoader.getImageListener(((ImageView) helper.getView(R.id.img)),
							R.drawable.listpic_default, R.drawable.listpic_default));
			ImageView status = (ImageView) helper.getView(R.id.status);
			// Same status-to-badge mapping as getChildView; other values leave the badge as it
			// was.
			if (item.status == 0) {
				status.setImageResource(R.drawable.joining);
			} else if (item.status == 1) {
				status.setImageResource(R.drawable.finished);
			} else if (item.status == 2) {
				status.setImageResource(R.drawable.baochang);
			} else if (item.status == 3) {
				status.setImageResource(R.drawable.baoman);
			}
			helper.setText(R.id.title, item.name);
			helper.setText(R.id.date, item.startDate + "-" + item.endDate);
			helper.setText(R.id.num, "已报名" + item.buyCount + "人");
			TextView price = (TextView) helper.getView(R.id.price);
			price.setText(Html.fromHtml("<big>¥" + item.price + "</big><small>起</small>"));
		}
	}

	/**
	 * Caches a child row's views so recycled rows skip the findViewById lookups.
	 */
	class ChildViewHolder {
		ImageView img, status;
		TextView title, date, week_day, num, price;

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
}
