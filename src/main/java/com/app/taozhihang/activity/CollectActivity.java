/*
 * Shows the user's collected items as a paged list that loads more on pull-up, with an edit mode
 * for checking and deleting several items at once. requestData asks action 2015 for the page after
 * the loaded rows. onProcessUiResult drops returned rows whose id is already in mActDatas, appends
 * the rest, and on action 2016 removes every checked row. mActDatas, isEditing and mCount are
 * shared by the click handler, the adapter's convert and the result handler. Tapping a row opens
 * ActivityDetailActivity with that row's goodsId.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.app.taozhihang.bean.CollectInfo;
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 我的收藏列表
 * 
 */
public class CollectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	PullToRefreshListView mRefreshLv;
	ListView mListView;
	ActAdapter mActAdapter;
	/**
	 * Rows in display order, passed to the adapter; requestData derives the next page number from
	 * its size.
	 */
	ArrayList<CollectInfo> mActDatas;
	Button mEditBtn,mDeleteBtn;
	/**
	 * Read by convert to show or hide the row check boxes; set by the RButton toggle and cleared
	 * after a successful delete.
	 */
	boolean isEditing = false;
	/**
	 * Goes up when a row becomes checked and down when it is unchecked; it is sent as "count" and
	 * must be above zero for delete to send anything.
	 */
	int mCount;
	/**
	 * 下拉刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		// The only gesture that loads data, since onCreate turns pull-down off.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 请求网络数据
			requestData();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.my_collect);
		mEditBtn = (Button) findViewById(R.id.RButton);
		mEditBtn.setText(R.string.edit2);
		mEditBtn.setVisibility(View.VISIBLE);
		mEditBtn.setOnClickListener(this);
		
		RelativeLayout header = (RelativeLayout) findViewById(R.id.layout1);
		header.setOnClickListener(this);//让顶部回到最上面
		mDeleteBtn = (Button) findViewById(R.id.delete);
		mDeleteBtn.setOnClickListener(this);
		mRefreshLv = (PullToRefreshListView) findViewById(R.id.listview);
		// Only a pull-up gesture loads more; neither pull-down nor reaching the end by scrolling
		// triggers a request.
		mRefreshLv.setPullRefreshEnabled(false);
		mRefreshLv.setPullLoadEnabled(true);
		mRefreshLv.setScrollLoadEnabled(false);
		mRefreshLv.setOnRefreshListener(mOnRefreshListener);
		mListView = mRefreshLv.getRefreshableView();
		mListView.setSelector(R.color.transparent);
		mListView.setDivider(getResources().getDrawable(R.color.common_line));
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(this);
		mListView.setVerticalScrollBarEnabled(false);
		initData();
	}

	private void initData() {
		// convert uses mImageLoader for every row, so it must exist before the adapter is set.
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(
				R.drawable.listpic_default, 1,
				ImageType.AVATAR_IMG, false, 0));
		mActDatas = new ArrayList<CollectInfo>();
		mListView.setAdapter(mActAdapter = new ActAdapter(this, mActDatas,
				R.layout.lv_collect_item));
		requestData();
	}

	/**
	 * 请求网络数据
	 */
	private void requestData() {
		// Asks the page of 10 that holds the item after those loaded; after a delete it also holds
		// some already loaded, which onProcessUiResult leaves out.
		HashMap<String, String> requestData = new HashMap<String, String>();
		// With 20 rows loaded this asks page 3; with 17 rows it asks page 2 again.
		requestData.put("page",
				Integer.toString(mActDatas.size() / 10 + 1));
		requestData.put("pagecount", "10");
		// The reply arrives in onProcessUiResult under action 2015.
		processAction(OwnerProcessor.getInstance(),
				2015, requestData);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			mListView.smoothScrollToPosition(0);
			break;
		case R.id.delete:
			// With nothing checked the button does nothing.
			if(mCount > 0){
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("count", Integer.toString(mCount));
				// index counts only checked rows, so the keys run collectid[0], collectid[1], …
				// with no gaps even when unchecked rows lie between them.
				int index = 0;
				for(int i = 0; i < mActDatas.size();i++){
					if(mActDatas.get(i).isChecked){
						requestData.put("collectid[" + index + "]", Integer.toString(mActDatas.get(i).id));
						index++;
					}
				}
				// Dismissed in onProcessUiResult whatever the outcome.
				mDialog = CustomProgressDialog.createDialog(this, true, "正在删除中...");
				mDialog.show();
				processAction(OwnerProcessor.getInstance(),2016, requestData);
			}
			break;
		case R.id.LButton:
			finish();
			break;
		case R.id.RButton:
			// The mode is read from the button's current text: the edit2 text means "enter edit
			// mode", anything else means "leave it".
			if(mEditBtn.getText().toString().equals(getResources().getString(R.string.edit2))){
				mEditBtn.setText(R.string.cancel);
				isEditing = true;
				mDeleteBtn.setVisibility(View.VISIBLE);
			}else{
				mEditBtn.setText(R.string.edit2);
				isEditing = false;
				mDeleteBtn.setVisibility(View.GONE);
			}
			// Redraw so convert shows or hides the check boxes.
			mActAdapter.notifyDataSetChanged();
			break;
		case R.id.check:// 勾选收藏
			// convert puts the row's CollectInfo on the check box as its tag, so flipping it here
			// changes the row's data.
			CollectInfo item = (CollectInfo) v.getTag();
			item.isChecked = !item.isChecked;
			if(item.isChecked){
				mCount++;
			}else{
				mCount--;
			}
			
			mDeleteBtn.setText("删除(" + mCount + ")");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// Runs for both actions, so the load reply also closes a dialog opened for delete.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		Iterator<CollectInfo> it;
		CollectInfo collectInfo;
		switch (request.getActionId()) {
		case 2015:
			if (response.getResultCode() == 0) {
				ArrayList<CollectInfo> tmp = (ArrayList<CollectInfo>) response.getResultData();
				// Drops returned rows already loaded: with ids 1–17 loaded and page 2 returning
				// 11–20, tmp keeps 18, 19 and 20.
				for (int i = 0; tmp != null && i < mActDatas.size(); i++) {
					for (it = tmp.iterator(); it.hasNext();) {
						if (it.next().id == mActDatas.get(i).id) {
							it.remove();
						}
					}
				}
				// A reply that is empty after filtering, or null, means there is nothing new.
				if(tmp != null && tmp.size() > 0){
					mActDatas.addAll(tmp);
					mActAdapter.notifyDataSetChanged();
				}else{
					show("所有收藏加载完成");
				}
			} else {
				// A failed load is reported the same way as the end of the list.
				show("所有收藏加载完成");
			}
			break;
		case 2016:
			// Checked rows are removed only when the server reports success; on failure they stay
			// checked.
			if(response.getResultCode() == 0){
				it = mActDatas.iterator();
				while(it.hasNext()){
					collectInfo = it.next();
					if(collectInfo.isChecked){
						it.remove();
					}
				}
				mCount = 0;
				mDeleteBtn.setText(R.string.lists_delete);
				mEditBtn.setText(R.string.edit2);
				isEditing = false;
				mDeleteBtn.setVisibility(View.GONE);
				mActAdapter.notifyDataSetChanged();
			}
			break;

		}
		// INVISIBLE hides the edit button but keeps its place in the title bar.
		if ((mActDatas != null) && mActDatas.size() > 0) {

			mEditBtn.setVisibility(View.VISIBLE);
		} else {
			mEditBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
		}
		// Ends the pull-up indicator after either action.
		mRefreshLv.onPullUpRefreshComplete();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(this, ActivityDetailActivity.class);
		in.putExtra("extra_data", mActDatas.get(position).goodsId);
		startActivity(in);
	}

	class ActAdapter extends CommonAdapter<CollectInfo> {
		public ActAdapter(Context context, List<CollectInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, CollectInfo item) {
			// The image path is a fixed upload prefix followed by the item's imgUrl.
			mImageLoader.loadImage((ImageView) helper.getView(R.id.img),
					"http://www.tour-shop.example/Public/upload/" + item.imgUrl);
			helper.setText(R.id.title, item.name);
			helper.setText(R.id.date, item.startDate + "-" + item.endDate);
			helper.setText(R.id.num, "已报名" + item.buyCount + "人");
			helper.setText(R.id.price, "¥" + item.price);
			
			CheckBox check = (CheckBox) helper.getView(R.id.check);
			// Tag and listener are set only in edit mode, so the R.id.check case in onClick only
			// fires while editing.
			if(isEditing){
				check.setTag(item);
				check.setChecked(item.isChecked);
				check.setOnClickListener(CollectActivity.this);
				check.setVisibility(View.VISIBLE);
			}else{
				check.setVisibility(View.GONE);
			}
			ImageView status = (ImageView) helper.getView(R.id.status);
			// Status codes 0 to 3 each pick a badge; any other value sets no image.
			if (item.status == 0) {// 报名中
				status.setImageResource(R.drawable.joining);
			} else if (item.status == 1) {
				status.setImageResource(R.drawable.finished);
			} else if (item.status == 2) {
				status.setImageResource(R.drawable.baochang);
			} else if (item.status == 3) {
				status.setImageResource(R.drawable.baoman);
			}
		}
	}
}
