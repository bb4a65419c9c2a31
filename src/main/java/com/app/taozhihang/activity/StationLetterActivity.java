/*
 * Lists letters twenty at a time in a pull-up list, opens one on tap, and in an edit mode lets the
 * user tick letters and delete them. onCreate wires the views, and initData makes the list and
 * adapter and asks for the first page; each pull-up calls requestData again. Every server reply
 * arrives in onProcessUiResult, which either merges a loaded page (action 2018) or drops the
 * ticked letters after a delete (action 2020). The click handlers, the adapter and the reply
 * handler share the list mLetterDatas, the isEditing flag and the tick count mCount.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.view.alert.CustomProgressDialog;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshBase;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshListView;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.StationLetterInfo;
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StationLetterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	PullToRefreshListView mRefreshLv;
	ListView mListView;
	/**
	 * Letters in display order. requestData derives the next page from its size, and onItemClick
	 * and the delete loop read it by position.
	 */
	ArrayList<StationLetterInfo> mLetterDatas;
	LetterAdapter mLetterAdapter;
	
	Button mEditBtn;
	Button mDeleteBtn;
	
	/**
	 * Read by LetterAdapter.convert on each redraw to show or hide the row check boxes.
	 */
	boolean isEditing = false;
	/**
	 * How many letters are ticked; it is sent as "count" with a delete and set back to 0 once a
	 * delete succeeds.
	 */
	int mCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.my_message2);

		mEditBtn = (Button) findViewById(R.id.RButton);
		mEditBtn.setText(R.string.edit2);
		mEditBtn.setVisibility(View.VISIBLE);
		mEditBtn.setOnClickListener(this);
		
		RelativeLayout header = (RelativeLayout) findViewById(R.id.layout1);
		header.setOnClickListener(this);

		mDeleteBtn = (Button)findViewById(R.id.delete);
		mDeleteBtn.setOnClickListener(this);
		
		mRefreshLv = (PullToRefreshListView)findViewById(R.id.listview);
		// Only pull-up loading is on; the pull-down callback below is empty.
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

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void initData() {
		
		mLetterDatas = new ArrayList<StationLetterInfo>();
		mListView.setAdapter(mLetterAdapter = new LetterAdapter(this, mLetterDatas, R.layout.lv_letter_item));
		requestData();
	}

	private void requestData() {
		
		mDialog = CustomProgressDialog.createDialog(this, false, "正在加载中...");
		mDialog.show();
		
		HashMap<String, String> requestData = new HashMap<String, String>();
		// The page of 20 that holds the letter after those held; after a delete it also holds some
		// letters already shown, which onProcessUiResult leaves out.
		requestData.put("page", Integer.toString(mLetterDatas.size() / 20 + 1));
		// For example, with 45 letters held, 45 / 20 + 1 gives page 3, which is letters 41 to 60,
		// and the five already held are dropped on arrival.
		requestData.put("pagecount", "20");
		
		// The reply comes back to onProcessUiResult with action id 2018.
		processAction(OwnerProcessor.getInstance(), 2018, requestData);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			mListView.smoothScrollToPosition(0);
			break;
		case R.id.delete:
			// do delete
			if (mCount > 0) {
				// Ticked letters get keys numbered from 0 in list order, and unticked ones are
				// skipped: ticks at positions 1 and 4 give collectid[0] and collectid[1].
				HashMap<String, String> requestData = new HashMap<String, String>();
				requestData.put("count", Integer.toString(mCount));
				int index = 0;
				for (int i = 0; i < mLetterDatas.size(); i++) {
					
					if (mLetterDatas.get(i).isChecked) {
						requestData.put("collectid["+index+"]", Integer.toString(mLetterDatas.get(i).id));
						index++;
					}
				}
				
				mDialog = CustomProgressDialog.createDialog(this,
						true, "正在删除中...");
				mDialog.show();
				
				processAction(OwnerProcessor.getInstance(),
						2020, requestData);
			}
			break;
		case R.id.LButton:
			finish();
			break;
		// The button's own text is the mode flag. While it reads the edit string, a tap enters
		// edit mode and shows the delete button; otherwise the tap leaves edit mode.
		case R.id.RButton:
			// do edit
			if (mEditBtn.getText().toString().equals(getResources().getString(R.string.edit2)))
			{
				mEditBtn.setText(R.string.cancel);
				isEditing = true;
				mDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				mEditBtn.setText(R.string.edit2);
				isEditing = false;
				mDeleteBtn.setVisibility(View.GONE);
			}
			// Redraw so convert shows or hides the check boxes for the new isEditing value.
			mLetterAdapter.notifyDataSetChanged();
			break;
		case R.id.check:
			// convert put the row's letter in the tag, so the click flips that letter's flag and
			// keeps mCount in step with it.
			StationLetterInfo item = (StationLetterInfo) v.getTag();
			item.isChecked = !item.isChecked;
			if (item.isChecked) {
				mCount ++;
			} else {
				mCount --;
			}
			mDeleteBtn.setText("删除("+mCount+")");
			break;
		default:
			break;
		}
	}
	
	class LetterAdapter extends CommonAdapter<StationLetterInfo> {

		public LetterAdapter(Context context, List<StationLetterInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, StationLetterInfo item) {
			
			TextView title = (TextView) helper.getView(R.id.content);
			TextView updateTime = (TextView) helper.getView(R.id.updateTime);
			title.setText(item.title);
			updateTime.setText(item.updateTime);
			
			CheckBox check = (CheckBox) helper.getView(R.id.check);
			// Tag and listener are set only in edit mode, where the check box is visible, and the
			// box state is taken from the letter on every redraw.
			if (isEditing) {
				check.setTag(item);
				check.setChecked(item.isChecked);
				check.setOnClickListener(StationLetterActivity.this);
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.GONE);
			}
			
			// A readflag of 0 draws the row in black; any other value draws it light gray.
			if (item.readflag == 0) {
				title.setTextColor(getResources().getColor(R.color.black));
				updateTime.setTextColor(getResources().getColor(R.color.black));
			} else {
				title.setTextColor(getResources().getColor(R.color.light_gray));
				updateTime.setTextColor(getResources().getColor(R.color.light_gray));
			}
		}
	}
	
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// A non-zero result code leaves the list alone and shows the same notice as reaching the
		// end of the list.
		if (response.getResultCode() == 0) {
			ArrayList<StationLetterInfo> tmp;
			switch (request.getActionId()) {
			case 2018:
				// An empty or null page, or one of letters already held, means there is nothing
				// more to load, and the list is left unchanged.
				tmp = (ArrayList<StationLetterInfo>) response.getResultData();
				// Drop from the new page every letter whose id is already in mLetterDatas,
				// comparing each held letter against each new one.
				for (int i = 0; tmp != null && i < mLetterDatas.size(); i++) {
					for (Iterator<StationLetterInfo> it = tmp.iterator(); it.hasNext();) {
						if (it.next().id == mLetterDatas.get(i).id) {
							it.remove();
						}
					}
				}
				if (tmp != null && tmp.size() > 0) {
					mLetterDatas.addAll(tmp);
					mLetterAdapter.notifyDataSetChanged();
				} else {
					show("站内信加载完成");
				}
				break;
			case 2020:
				// After a delete reply with result code 0, the ticked letters are removed here too
				// and edit mode goes back to its starting state.
				for (Iterator<StationLetterInfo> iterator = mLetterDatas.iterator(); iterator.hasNext();) {
					StationLetterInfo item = iterator.next();
					if (item.isChecked) {
						iterator.remove();
					}
				}
				mCount = 0;
				mDeleteBtn.setText(R.string.lists_delete);
				mEditBtn.setText(R.string.edit2);
				isEditing = false;
				mDeleteBtn.setVisibility(View.GONE);
				mLetterAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} else {
			show("站内信加载完成");
		}
		// With letters present the edit button shows. With none it is hidden but keeps its space,
		// and the delete button is removed.
		if (mLetterDatas != null && mLetterDatas.size() > 0) {
			mEditBtn.setVisibility(View.VISIBLE);
		} else {
			mEditBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.GONE);
		}
		// Ends the pull-up indicator after every reply, deletes included.
		mRefreshLv.onPullUpRefreshComplete();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The letter id is sent under action 2019, and its content goes to the detail screen under
		// the "extra_data" key that screen reads.
		processAction(OwnerProcessor.getInstance(), 2019, mLetterDatas.get(position).id);
		Intent in = new Intent(this, StationLetterDetailActivity.class);
		in.putExtra("extra_data", mLetterDatas.get(position).content);
		startActivity(in);
		// Marking it read locally turns its row light gray without reloading the list.
		mLetterDatas.get(position).readflag = 1;
		mLetterAdapter.notifyDataSetChanged();
	}
}
