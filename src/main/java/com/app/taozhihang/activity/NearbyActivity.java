/*
 * Shows a paged list of nearby activities fetched from the server and lets the user pull up to
 * load more. initData creates an empty list shared with the adapter, shows a progress dialog and
 * sends the first request. requestData sends the stored client longitude and latitude with a page
 * number taken from the current item count. onProcessUiResult dismisses the dialog, appends any
 * returned items to the shared list and ends the pull-up state. Tapping the header scrolls to the
 * top, and tapping a row opens the detail screen with that item's id.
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
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.util.PageCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView mListView;
	PullToRefreshListView mRefreshLv;
	ArrayList<GoodsInfo> mActDatas;
	ActAdapter mActAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearby);

		RelativeLayout header = (RelativeLayout) findViewById(R.id.header_layout);
		header.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		mListView = (ListView) findViewById(R.id.normal_list);

		Button rBtn = (Button) findViewById(R.id.RButton);

		Drawable searchDrawable = getResources().getDrawable(R.drawable.magnifying_glass8);
		searchDrawable.setBounds(0, 0, searchDrawable.getMinimumWidth(), searchDrawable.getMinimumHeight());
		rBtn.setCompoundDrawables(null, null, searchDrawable, null);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setOnClickListener(this);

		lBtn.setOnClickListener(this);
		title.setText(R.string.home_module_3);
		mRefreshLv = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pull-up loading is on, and onPullDownToRefresh is empty, so loaded items are only
		// ever appended, never reloaded from the start.
		mRefreshLv.setPullRefreshEnabled(false);
		mRefreshLv.setPullLoadEnabled(true);
		// With scroll loading off, a new page is requested only by an explicit pull-up.
		mRefreshLv.setScrollLoadEnabled(false);
		mRefreshLv.setOnRefreshListener(mOnRefreshListener);
		// From here on mListView is the list inside the pull-to-refresh wrapper; the adapter,
		// divider and item clicks below are all set on it.
		mListView = mRefreshLv.getRefreshableView();
		mListView.setSelector(R.color.transparent);
		mListView.setDivider(getResources().getDrawable(R.color.common_line));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);

		initData();

	}

	private void initData() {
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
		// The adapter holds this same list object, so onProcessUiResult can addAll to it and call
		// notifyDataSetChanged; assigning a new list here would leave the adapter showing the old
		// one.
		mActDatas = new ArrayList<GoodsInfo>();
		mListView.setAdapter(mActAdapter = new ActAdapter(this, mActDatas, R.layout.lv_nearby_item));

		// The dialog is shown only for the first load, but onProcessUiResult calls dismiss after
		// every response, including pull-up ones.
		mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
		mDialog.show();
		requestData();
	}

	private void requestData() {
		HashMap<String, String> requestData = new HashMap<String, String>();
		requestData.put("lngClient", UserInfoPreferences.getInstance().getLongitude());
		requestData.put("latClient", UserInfoPreferences.getInstance().getLatitude());
		// The page comes from PageCount.countNextPageNumber applied to how many items are loaded;
		// since only successful pages are appended, a failed or empty response leaves the next
		// request asking for the same page.
		requestData.put("page", Integer.toString(PageCount.countNextPageNumber(mActDatas.size())));
		requestData.put("pagecount", "10");
		// Action id 4010 is the case that onProcessUiResult matches to append results.
		processAction(GoodsProcessor.getInstance(), 4010, requestData);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.LButton:
				finish();
				break;

			case R.id.RButton: {
				Intent in = new Intent(this, SearchActivity.class);
				startActivity(in);
				break;
			}
			case R.id.header_layout:
				mListView.smoothScrollToPosition(0);
				break;
			default:
				break;
		}

	}

	class ActAdapter extends CommonAdapter<GoodsInfo> {

		public ActAdapter(Context context, List<GoodsInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, GoodsInfo item) {

			mImageLoader.loadImage((ImageView) helper.getView(R.id.img), "http://www.travel.example/Public/upload/" + item.imgUrl);
			helper.setText(R.id.title, item.name);
			helper.setText(R.id.date, item.startDate + "-" + item.endDate);
			helper.setText(R.id.num, "已报名" + item.buyCount + "人");
			
			String distance;
			// Distances from 1000 upward show in kilometres with two decimals, e.g. 1234 gives
			// "1.23km"; smaller ones show in metres, e.g. 850 gives "850m". String.format uses the
			// default locale, so the decimal separator follows it.
			if (item.distance >= 1000) {
				distance = String.format("%.2fkm", item.distance / 1000.0);
			} else {
				distance = item.distance + "m";
			}
			helper.setText(R.id.distance, distance);
			
			TextView price = (TextView) helper.getView(R.id.price);
			// Html.fromHtml lets the price be drawn large and the "起" suffix small within a single
			// TextView.
			price.setText(Html.fromHtml("<big>¥" + item.price + "</big><small>起</small>"));

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent(this, ActivityDetailActivity.class);
		in.putExtra("extra_data", mActDatas.get(position).id);
		startActivity(in);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			requestData();
		}

	};

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		mDialog.dismiss();
		// A nonzero result code shows the same "all loaded" message as an empty page and leaves
		// the list unchanged.
		if (response.getResultCode() == 0) {
			switch (request.getActionId()) {
				case 4010:
					ArrayList<GoodsInfo> tmp = (ArrayList<GoodsInfo>) response.getResultData();
					// A null or empty page is taken as the end of the data.
					if (tmp != null && tmp.size() > 0) {
						mActDatas.addAll(tmp);
						mActAdapter.notifyDataSetChanged();
					} else {
						show("所有活动加载完成");
					}
					break;
			}
		} else {
			show("所有活动加载完成");
		}

		// Runs after every response, success or not, so the pull-up footer never stays in its
		// loading state.
		mRefreshLv.onPullUpRefreshComplete();
	}
}
