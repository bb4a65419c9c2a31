/*
 * Lists the user's orders in two pull-to-refresh lists, unpaid (loaded by action 4002) and paid
 * (action 4001), switched by the left and right tabs. initData binds adapters to mNotPaidData and
 * mHasPaidData and starts a refresh on both lists; the refresh listeners send the requests, and
 * onRestart sends both again. On the unpaid tab, edit mode shows checkboxes whose clicks flip
 * isChoose and adjust mCount, and delete sends the chosen ids as action 4003. onProcessUiResult
 * replaces a list on a successful load, drops the chosen orders after a successful delete, and
 * ends the refresh indicators for every result.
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
import com.app.taozhihang.bean.OrderInfo;
import com.app.taozhihang.logic.OrderProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
	Button left, right,mEditBtn,mDeleteBtn;
	PullToRefreshListView mRefreshLv,mRefreshLv2;
	ListView mNotPaidListView,mHasPaidListView;
	NotPaidAdapter mNotPaidAdapter;
	HasPaidAdapter mHasPaidAdapter;
	DefaultImageLoader mImageLoader;
	ArrayList<OrderInfo> mNotPaidData;
	ArrayList<OrderInfo> mHasPaidData;
	/**
	 * Read by NotPaidAdapter.convert to show or hide the checkboxes; set by the edit button and
	 * cleared by the right tab and by a successful delete.
	 */
	boolean isEditing = false;
	/**
	 * Number of unpaid orders whose isChoose is true, kept in step by checkbox clicks; it is sent
	 * as "count" with a delete and reset to 0 after a reload or a successful delete.
	 */
	int mCount = 0;
	/**
	 * Both pull directions send 4002 with no data, and the reply replaces the whole unpaid list
	 * rather than adding to it.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			processAction(OrderProcessor.getInstance(), 4002, null);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			processAction(OrderProcessor.getInstance(), 4002, null);
		}
	};
	/**
	 * The paid list's counterpart, using action 4001.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			processAction(OrderProcessor.getInstance(), 4001, null);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			processAction(OrderProcessor.getInstance(), 4001, null);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list);

		// Tapping the header scrolls both lists back to the top.
		RelativeLayout header = (RelativeLayout) findViewById(R.id.layout1);
		header.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.my_order);
		
		mEditBtn = (Button) findViewById(R.id.RButton);
		mEditBtn.setText(R.string.edit2);
		mEditBtn.setVisibility(View.VISIBLE);
		mEditBtn.setOnClickListener(this);
		
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		mDeleteBtn = (Button) findViewById(R.id.delete);
		
		left.setText(R.string.not_paid);
		right.setText(R.string.has_paid);
		
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mRefreshLv = (PullToRefreshListView) findViewById(R.id.not_paid);
		// Only pull-up loading is enabled on each list; the first load is started by code in
		// initData.
		mRefreshLv.setPullRefreshEnabled(false);
		mRefreshLv.setPullLoadEnabled(true);
		mRefreshLv.setScrollLoadEnabled(false);
		mRefreshLv.setOnRefreshListener(mOnRefreshListener);
		mNotPaidListView = mRefreshLv.getRefreshableView();
		mNotPaidListView.setSelector(R.color.transparent);
		mNotPaidListView.setDivider(getResources().getDrawable(R.color.common_line));
		mNotPaidListView.setDividerHeight(1);
		mNotPaidListView.setVerticalScrollBarEnabled(false);
		mRefreshLv2 = (PullToRefreshListView) findViewById(R.id.has_paid);
		mRefreshLv2.setPullRefreshEnabled(false);
		mRefreshLv2.setPullLoadEnabled(true);
		mRefreshLv2.setScrollLoadEnabled(false);
		mRefreshLv2.setOnRefreshListener(mOnRefreshListener2);
		mHasPaidListView = mRefreshLv2.getRefreshableView();
		mHasPaidListView.setSelector(R.color.transparent);
		mHasPaidListView.setDivider(getResources().getDrawable(R.color.common_line));
		mHasPaidListView.setDividerHeight(1);
		mHasPaidListView.setVerticalScrollBarEnabled(false);
		// The paid list starts hidden, so the unpaid tab is the one shown first.
		mHasPaidListView.setVisibility(View.GONE);
		
		initData();
	}
	private void initData(){
		// Created here so that the dismiss in onProcessUiResult has a dialog even for refresh
		// replies, which never show one.
		mDialog = CustomProgressDialog.createDialog(this, true, "正在删除中...");
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.listpic_default,1, ImageType.AVATAR_IMG,false,0));
		mNotPaidData = new ArrayList<OrderInfo>();
		mHasPaidData = new ArrayList<OrderInfo>();
		mNotPaidListView.setAdapter(mNotPaidAdapter = new NotPaidAdapter(this, mNotPaidData, R.layout.lv_not_paid_item));
		mHasPaidListView.setAdapter(mHasPaidAdapter = new HasPaidAdapter(this, mHasPaidData, R.layout.lv_has_paid_item));
		// The whole OrderInfo is passed, and the detail screen reloads the order by its id.
		mNotPaidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击订单进入相应的详情
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				in.putExtra("extra_data", mNotPaidData.get(position));
				startActivity(in);
			}
		});
		mHasPaidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击订单进入相应的详情
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent in = new Intent(OrderListActivity.this, OrderDetailActivity.class);
						in.putExtra("extra_data", mHasPaidData.get(position));
						startActivity(in);
					}
				});
		// These two calls start the first load of each list; the refresh listeners are what call
		// processAction.
		mRefreshLv.doPullRefreshing(true, 50);
		mRefreshLv2.doPullRefreshing(true, 50);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads both lists on return, for example after paying for or refunding an order.
		processAction(OrderProcessor.getInstance(), 4001, null);//重新刷新前一个界面
		processAction(OrderProcessor.getInstance(), 4002, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			mHasPaidListView.smoothScrollToPosition(0);
			mNotPaidListView.smoothScrollToPosition(0);
			break;
		case R.id.LButton:
			finish();
			break;
		case R.id.left:
			left.setBackgroundResource(R.drawable.order_left_btn);
			left.setTextColor(getResources().getColor(R.color.white));
			right.setBackgroundDrawable(null);
			right.setTextColor(getResources().getColor(R.color.gray));
			mNotPaidListView.setVisibility(View.VISIBLE);
			mHasPaidListView.setVisibility(View.GONE);
			mEditBtn.setVisibility(View.VISIBLE);
			break;
		// Leaving for the paid tab ends edit mode and hides delete, but the chosen flags and
		// mCount stay as they were.
		case R.id.right:
			left.setBackgroundDrawable(null);
			left.setTextColor(getResources().getColor(R.color.gray));
			right.setBackgroundResource(R.drawable.order_right_btn);
			right.setTextColor(getResources().getColor(R.color.white));
			mNotPaidListView.setVisibility(View.GONE);
			mHasPaidListView.setVisibility(View.VISIBLE);
			mEditBtn.setVisibility(View.INVISIBLE);
			mEditBtn.setText(R.string.edit2);
			isEditing = false;
			mDeleteBtn.setVisibility(View.GONE);
			// Refreshing the unpaid adapter reruns convert so its checkboxes are hidden.
			mNotPaidAdapter.notifyDataSetChanged();
			break;
		case R.id.RButton:
			// Edit toggles only while the unpaid list is showing, and the current mode is read
			// from the button text.
			if(mHasPaidListView.getVisibility()==View.GONE){
				if(mEditBtn.getText().toString().equals(getResources().getString(R.string.edit2))){
					mEditBtn.setText(R.string.cancel);
					isEditing = true;
					mDeleteBtn.setVisibility(View.VISIBLE);
				}else{
					mEditBtn.setText(R.string.edit2);
					isEditing = false;
					mDeleteBtn.setVisibility(View.GONE);
				}
				mNotPaidAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.delete:
			// Sends "count" plus keys orderid[0], orderid[1] and so on; index grows only for
			// chosen rows, so the keys stay contiguous. Chosen orders with ids 12 and 30 at
			// positions 1 and 4 give count "2", orderid[0]="12" and orderid[1]="30".
			if(mCount>0){
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("count", Integer.toString(mCount));
				int index = 0;
				for(int i=0;i<mNotPaidData.size();i++){
					if (mNotPaidData.get(i).isChoose) {
						requestData.put("orderid["+index+"]", Integer.toString(mNotPaidData.get(i).id));
						index++;
					}
				}
				mDialog = CustomProgressDialog.createDialog(this, true, "正在删除中...");
				mDialog.show();
				processAction(OrderProcessor.getInstance(), 4003, requestData);
			}
			break;
		case R.id.check:
			// convert tags each checkbox with its row's OrderInfo, so the click flips that order's
			// flag and the label shows the new count.
			OrderInfo item = (OrderInfo) v.getTag();
			item.isChoose = !item.isChoose;
			if(item.isChoose){
				mCount++;
			}else{
				mCount--;
			}
			mDeleteBtn.setText("删除("+mCount+")");
			break;
		case R.id.pay:
			// Routes by status in the same way as the order detail screen's submit button.
			item = (OrderInfo) v.getTag();
			if(item.status==1||item.status==2){
				Intent in = new Intent(this,PayActivity.class);
				in.putExtra("extra_data", item.id);
				startActivity(in);
			}else if(item.status==3||item.status==4){
				Intent in = new Intent(this,RefundActivity.class);
				in.putExtra("extra_data", item);
				startActivity(in);
			}else if(item.status==5){
				Intent in = new Intent(this,EvaluationActivity.class);
				in.putExtra("extra_data", item);
				startActivity(in);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Binds unpaid rows; checkboxes appear only in edit mode and show each order's isChoose, and
	 * the pay button is tagged with its order for onClick.
	 */
	class NotPaidAdapter extends CommonAdapter<OrderInfo> {
		public NotPaidAdapter(Context context, List<OrderInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}
		@Override
		public void convert(ViewHolder helper, OrderInfo item) {
			CheckBox check = (CheckBox) helper.getView(R.id.check);
			if(isEditing){
				check.setChecked(item.isChoose);
				check.setTag(item);
				check.setOnClickListener(OrderListActivity.this);
				check.setVisibility(View.VISIBLE);
			}else{
				check.setVisibility(View.GONE);
			}
			ImageView img = (ImageView) helper.getView(R.id.img);
			// The image address is a fixed prefix followed by the order's imgUrl.
			mImageLoader.loadImage(img, "http://images.example/Public/upload/" + item.imgUrl);
			helper.setText(R.id.title, item.name);
			helper.setText(R.id.price, "总价："+item.price);
			helper.setText(R.id.num, "数量："+item.num);
			TextView btn = (TextView) helper.getView(R.id.pay);
			btn.setTag(item);
			btn.setOnClickListener(OrderListActivity.this);
			helper.setText(R.id.status, item.statusStr);
		}
	}
	/**
	 * Binds paid rows, which have no checkbox, so paid orders cannot be chosen for deletion.
	 */
	class HasPaidAdapter extends CommonAdapter<OrderInfo> {
		public HasPaidAdapter(Context context, List<OrderInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}
		@Override
		public void convert(ViewHolder helper, OrderInfo item) {
			ImageView img = (ImageView) helper.getView(R.id.img);
			mImageLoader.loadImage(img, "http://images.example/Public/upload/" + item.imgUrl);
			helper.setText(R.id.title, item.name);
			helper.setText(R.id.price, "总价："+item.price);
			helper.setText(R.id.num, "数量："+item.num);
			TextView btn = (TextView) helper.getView(R.id.pay);
			helper.setText(R.id.status, item.statusStr);
			if(item.status==3){
				btn.setVisibility(View.GONE);
			}else if(item.status==4){
				btn.setVisibility(View.GONE);
			}else if(item.status==5){
				btn.setVisibility(View.GONE);
			}
			btn.setVisibility(View.GONE);
			btn.setTag(item);
			btn.setOnClickListener(OrderListActivity.this);
		}
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// Runs for every action, including refreshes that never showed the dialog, and relies on
		// the dialog created in initData.
		mDialog.dismiss();
		switch (request.getActionId()) {
		case 4001:
			if (response.getResultCode() == 0) {
				// The field is replaced as well as the adapter data because the item click
				// listener reads positions from the field.
				mHasPaidData = (ArrayList<OrderInfo>) response.getResultData();
				mHasPaidAdapter.updateData(mHasPaidData);
				show("订单加载完成");
			}
			break;
		case 4002:
			if (response.getResultCode() == 0) {
				// The reloaded orders come unchosen, so the choice count starts again.
				mCount = 0;
				mDeleteBtn.setText(R.string.booking_delete);
				mNotPaidData = (ArrayList<OrderInfo>) response.getResultData();
				mNotPaidAdapter.updateData(mNotPaidData);
				show("订单加载完成");
			}
			break;
		case 4003:
			if (response.getResultCode() == 0) {
				// After a successful delete the chosen orders are removed locally instead of
				// reloading; removing through the list while iterating it would throw
				// ConcurrentModificationException.
				Iterator<OrderInfo> it = mNotPaidData.iterator();
				while (it.hasNext()) {
					OrderInfo item = it.next();
					if(item.isChoose)
						it.remove();  //用迭代器删除当前元素
				}
				// Clears the selection count and its label and leaves edit mode after a delete.
				mCount = 0;
				mDeleteBtn.setText(R.string.booking_delete);
				mEditBtn.setText(R.string.edit2);
				isEditing = false;
				mDeleteBtn.setVisibility(View.GONE);
				mNotPaidAdapter.notifyDataSetChanged();
				// With no unpaid orders left, the edit button is hidden so edit mode cannot be
				// entered on an empty list.
				if(mNotPaidData==null||mNotPaidData.size()<=0){
					mEditBtn.setVisibility(View.INVISIBLE);
					mDeleteBtn.setVisibility(View.GONE);
				}else{
					mEditBtn.setVisibility(View.VISIBLE);
				}
				
			} else {
				show(response.getResultDesc());
			}
			break;
		default:
			break;
		}
		// Every reply, successful or not, ends the refresh indicators on both lists, whichever
		// request it answers.
		mRefreshLv.onPullUpRefreshComplete();
		mRefreshLv.onPullDownRefreshComplete();
		mRefreshLv2.onPullUpRefreshComplete();
		mRefreshLv2.onPullDownRefreshComplete();
	}

}
