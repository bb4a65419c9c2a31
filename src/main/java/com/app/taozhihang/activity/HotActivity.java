/*
 * Shows two paged lists of goods entries in one ListView, and two radio buttons choose which list
 * is visible. Each list has its own ArrayList and ActAdapter. initData builds both, shows a
 * progress dialog and asks for the first page of each list, tagged with action id 4003 or 4004.
 * onProcessUiResult appends each returned page to the list matching its action id and ends the
 * pull-up load. mType records the visible list, and it decides which list a pull-up fetches more
 * for and which list an item tap reads from.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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
import cn.weldabex.lib.view.updownrefresh.PullToRefreshListView;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.util.PageCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ListView mListView;
	ActAdapter mActAdapter1;
	ActAdapter mActAdapter2;
	ArrayList<GoodsInfo> mActDatas1;
	ArrayList<GoodsInfo> mActDatas2;
	RadioButton mOrderNum;
	RadioButton mOrderOther;
	PullToRefreshListView mRefreshLv;
	/**
	 * 0 while list 1 (mActDatas1) is shown and 1 for list 2. The default 0 matches initData, which
	 * attaches mActAdapter1 first.
	 */
	int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hot);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header_layout);
		// Tapping the title bar scrolls the list back to its top, as handled in onClick.
		header.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		Button rBtn = (Button) findViewById(R.id.RButton);

		Drawable btnDrawable = getResources().getDrawable(
				R.drawable.magnifying_glass8);
		btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
				btnDrawable.getMinimumHeight());
		rBtn.setCompoundDrawables(null, null, btnDrawable, null);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);

		mRefreshLv = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pull-up loading is enabled, so further pages are fetched through onPullUpToRefresh
		// rather than by pull-down or scroll loading.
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
		mOrderNum = (RadioButton) findViewById(R.id.order_num);
		mOrderOther = (RadioButton) findViewById(R.id.order_other);
		lBtn.setOnClickListener(this);
		mOrderNum.setOnClickListener(this);
		mOrderOther.setOnClickListener(this);
		title.setText(R.string.home_module_2);
		initData();
	}

	private void initData() {
		// Sets the inherited loader that ActAdapter.convert uses for every row image, so it must
		// exist before the adapter is attached below.
		mImageLoader = new DefaultImageLoader(
				new BaseImageLoader.LoaderConfig(R.drawable.listpic_default, 1,
						ImageType.AVATAR_IMG, false, 0));
		mActDatas1 = new ArrayList<GoodsInfo>();
		mActDatas2 = new ArrayList<GoodsInfo>();
		mActAdapter1 = new ActAdapter(this, mActDatas1,
				R.layout.lv_search_result_item);
		mActAdapter2 = new ActAdapter(this, mActDatas2,
				R.layout.lv_search_result_item);
		mListView.setAdapter(mActAdapter1);
		// One dialog covers both first-page requests, and onProcessUiResult dismisses it on
		// whichever response arrives first.
		mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
		mDialog.show();
		requestData1();
		requestData2();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(this, ActivityDetailActivity.class);
		// The row position indexes whichever list mType says is on screen, so mType and the
		// attached adapter must change together, as onClick does.
		if (mType == 0) {
			in.putExtra("extra_data", mActDatas1.get(position).id);
		} else {
			in.putExtra("extra_data", mActDatas2.get(position).id);
		}
		startActivity(in);
	}

	/**
	 * Binds one GoodsInfo to a lv_search_result_item row: its image, name, date range, sign-up
	 * count, status badge and starting price.
	 */
	class ActAdapter extends CommonAdapter<GoodsInfo> {

		public ActAdapter(Context context, List<GoodsInfo> mDatas, int layoutId) {
			super(context, mDatas, layoutId);
		}

		@Override
		public void convert(ViewHolder helper, GoodsInfo item) {
			// imgUrl is a path relative to the upload folder, and it is appended to the fixed host
			// prefix.
			mImageLoader
					.loadImage((ImageView) helper.getView(R.id.img),
							"http://images.example/Public/upload/"+ item.imgUrl);
			helper.setText(R.id.title, item.name);
			helper.setText(R.id.date, item.startDate + "-" + item.endDate);
			helper.setText(R.id.num, "已报名" + item.buyCount + "人");
			ImageView status = (ImageView) helper.getView(R.id.status);
			// Status values 0 to 3 each pick a badge. Any other value sets none, so the reused row
			// view keeps the badge it already had.
			if (item.status == 0) {
				status.setImageResource(R.drawable.joining);
			} else if (item.status == 1) {
				status.setImageResource(R.drawable.finished);
			} else if (item.status == 2) {
				status.setImageResource(R.drawable.baochang);
			} else if (item.status == 3) {
				status.setImageResource(R.drawable.baoman);
			}
			TextView price = (TextView) helper.getView(R.id.price);
			// Renders, for example, price 99 as a large "¥99" followed by a small "起".
			price.setText(Html
					.fromHtml("<big>¥"
							+ item.price
							+ "</big><small>起</small>"));
		}
	}

	private void requestData1() {
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("type", "0");
		requestData.put("subtype", "0");
		requestData.put("activityflag", "1");
		// PageCount derives the page to ask for from how many entries list 1 already holds, with
		// 10 entries requested per page, so each successful load moves the next request forward.
		requestData.put("page",
				Integer.toString(PageCount.countNextPageNumber(
						mActDatas1.size())));
		requestData.put("pagecount", "10");
		// onProcessUiResult uses action id 4003 to route this page into list 1.
		processAction(GoodsProcessor.getInstance(), 4003, requestData);
	}

	private void requestData2() {
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("type", "0");
		requestData.put("subtype", "0");
		requestData.put("activityflag", "1");
		requestData.put("page",
				Integer.toString(PageCount.countNextPageNumber(
						mActDatas2.size())));
		requestData.put("pagecount", "10");
		// 4004 routes the reply into list 2. The parameters otherwise match requestData1, except
		// the page, which follows list 2's size.
		processAction(GoodsProcessor.getInstance(), 4004, requestData);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Loads the next page only for the list currently shown.
			if (mType == 0) {
				requestData1();
			} else if (mType == 1) {
				requestData2();
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent in = null;
		switch (v.getId()) {
		case R.id.LButton:
			finish();
			break;
		case R.id.header_layout:
			mListView.smoothScrollToPosition(0);
			break;
		case R.id.RButton:
			in = new Intent(this, SearchActivity.class);
			startActivity(in);
			break;
		case R.id.order_num:
			mOrderNum.setTextColor(getResources().getColor(R.color.green));
			mOrderOther.setTextColor(getResources().getColor(R.color.gray));
			// Switching lists reattaches an adapter whose data is already in memory, and no new
			// request is made.
			mType = 0;
			mListView.setAdapter(mActAdapter1);
			break;
		case R.id.order_other:
			mOrderNum.setTextColor(getResources().getColor(R.color.gray));
			mOrderOther.setTextColor(getResources().getColor(R.color.green));
			mType = 1;
			mListView.setAdapter(new ActAdapter(this, mActDatas1,
					R.layout.lv_search_result_item));
			mListView.setAdapter(mActAdapter2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// Dismissed on every response, including later pages when the dialog is no longer showing.
		mDialog.dismiss();
		ArrayList<GoodsInfo> tmp = null;
		// A non-zero result code gets the same all-loaded message as an empty page, and neither
		// list changes.
		if (response.getResultCode() == 0) {
			switch (request.getActionId()) {
			case 4003:
				tmp = (ArrayList<GoodsInfo>) response.getResultData();
				// A null or empty page counts as the end of the list: the message is shown and
				// nothing is appended.
				if (tmp != null && tmp.size() > 0) {
					mActDatas1.addAll(tmp);
					mActAdapter1.notifyDataSetChanged();
				} else {
					show("所有活动加载完成");
				}
				break;
			case 4004:
				tmp = (ArrayList<GoodsInfo>) response.getResultData();
				if (tmp != null && tmp.size() > 0) {
					mActDatas2.addAll(tmp);
					mActAdapter2.notifyDataSetChanged();
				} else {
					show("所有活动加载完成");
				}
				break;
			default:
				break;
			}
		}else{
			show("所有活动加载完成");
		}
		// Runs for every response, so the pull-up footer always leaves its loading state.
		mRefreshLv.onPullUpRefreshComplete();
	}
}
