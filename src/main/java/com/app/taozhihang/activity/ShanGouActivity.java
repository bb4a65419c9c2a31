/*
 * Shows the paged list that GoodsProcessor fills. onCreate shows a progress dialog and asks for
 * the first page, and each pull-up asks for the next. onProcessUiResult appends every answer to
 * mActDatas, which the adapter shows as it is. The page to ask for comes from how many items
 * mActDatas holds, so that list is both what is shown and the paging position.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.app.taozhihang.util.ConvertTimeFormat;
import com.app.taozhihang.util.PageCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The flash sale (an advert of link type 3): activities from 4011, ten a page, the next page on
 * pull-up; an item opens its detail.
 */
public class ShanGouActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	PullToRefreshListView mRefreshLv;
	ListView mListView;
	ArrayList<GoodsInfo> mActDatas = new ArrayList<GoodsInfo>();
	ActAdapter mActAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shangou);
		((TextView) findViewById(R.id.title)).setText(R.string.shangou);
		findViewById(R.id.LButton).setOnClickListener(this);
		findViewById(R.id.header_layout).setOnClickListener(this);
		mRefreshLv = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pull-up loading is enabled, which is why the pull-down callback below does nothing.
		mRefreshLv.setPullRefreshEnabled(false);
		mRefreshLv.setPullLoadEnabled(true);
		mRefreshLv.setScrollLoadEnabled(false);
		mRefreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData();
			}
		});
		mListView = mRefreshLv.getRefreshableView();
		mListView.setSelector(R.color.transparent);
		mListView.setDivider(getResources().getDrawable(R.color.common_line));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(this);
		// Sets the inherited mImageLoader that ActAdapter.convert uses; listpic_default is the
		// picture a row gets when its image fails to load.
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(
				R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
		// The adapter keeps mActDatas itself, so appending to that list and notifying is enough to
		// show new rows.
		mListView.setAdapter(mActAdapter = new ActAdapter(this, mActDatas, R.layout.lv_shangou_item));
		mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
		mDialog.show();
		requestData();
	}

	private void requestData() {
		HashMap<String, String> requestData = new HashMap<String, String>();
		// With 10 items a page, 0 held gives (0+9)/10+1 = 1 and 10 held gives (10+9)/10+1 = 2, so
		// each pull-up asks for the page after those loaded.
		requestData.put("page", Integer.toString(PageCount.countNextPageNumber(mActDatas.size())));
		// Must stay 10, the page size PageCount assumes. With 20, holding 20 would ask page 3 and
		// skip one; with 5, holding 10 would ask page 2 twice.
		requestData.put("pagecount", "10");
		requestData.put("starttime", "0");
		requestData.put("endtime", "0");
		// 2: the flash sales, where the home list asks 1 for all activities.
		requestData.put("activityFlag", "2");
		processAction(GoodsProcessor.getInstance(), 4011, requestData);
	}

	@Override
	public void onClick(View v) {
		// Besides the back button only the header is registered, so a header tap scrolls back to
		// the first row.
		if (v.getId() == R.id.LButton) {
			finish();
		} else {
			mListView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent(this, ActivityDetailActivity.class);
		// position indexes mActDatas directly; the detail screen gets the activity id under
		// extra_data.
		in.putExtra("extra_data", mActDatas.get(position).id);
		startActivity(in);
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		mDialog.dismiss();
		// Only result code 0 counts; any other code gives null and so the same message as an empty
		// page.
		ArrayList<GoodsInfo> tmp = response.getResultCode() == 0
				? (ArrayList<GoodsInfo>) response.getResultData() : null;
		if (tmp != null && tmp.size() > 0) {
			// Appended rather than replaced, so mActDatas.size() grows and the next request moves
			// on a page.
			mActDatas.addAll(tmp);
			mActAdapter.notifyDataSetChanged();
		} else {
			show("所有活动加载完成");
		}
		// Ends the footer's loading state after every answer, rows or not.
		mRefreshLv.onPullUpRefreshComplete();
	}

	class ActAdapter extends CommonAdapter<GoodsInfo> {

		public ActAdapter(Context context, List<GoodsInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, GoodsInfo item) {
			mImageLoader.loadImage((ImageView) helper.getView(R.id.img),
					"http://www.goods-service.example/Public/upload/" + item.imgUrl);
			helper.setText(R.id.title, item.name);
			// Type 2 leaves out the year, so 2015-06-01 and 2015-06-30 show as 06月01日-06月30日;
			// salesTime below uses type 1, with the year.
			helper.setText(R.id.date, ConvertTimeFormat.changeToChinese(item.startDate, 2) + "-"
					+ ConvertTimeFormat.changeToChinese(item.endDate, 2));
			helper.setText(R.id.sales_time, "抢购截止 " + ConvertTimeFormat.changeToChinese(item.salesTime, 1));
			helper.setText(R.id.num, "已报名" + item.buyCount + "人");
			((TextView) helper.getView(R.id.price)).setText(Html.fromHtml("<big>¥" + item.price + "</big><small>起</small>"));
		}
	}
}
