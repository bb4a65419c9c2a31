/*
 * Lists the people signed up for one goods item, grouped by batch, in an expandable list that
 * loads further pages when the user pulls up. onCreate reads the goods id and calls requestData,
 * which sends action 4008 through GoodsProcessor; each page arrives in onProcessUiResult and is
 * merged into two shared structures. mTitleList holds one header per batch and defines group
 * order. mPartnerListData maps each batchId to its partners and supplies the children.
 * PartnerAdapter reads both structures on every call, so they must stay in step: every title's
 * batchId has a map entry.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.weldabex.lib.view.updownrefresh.PullToRefreshBase;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshExpandableListView;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.PartnerInfo;
import com.app.taozhihang.bean.PartnerTitleInfo;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.util.PageCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class PartnerListActivity extends BaseActivity implements View.OnClickListener {
	PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	ExpandableListView mExListView;
	PartnerAdapter mAdapter;
	/**
	 * Maps batchId to its partners in arrival order; LinkedHashMap also keeps batches in
	 * first-seen order, matching mTitleList.
	 */
	LinkedHashMap<String,ArrayList<PartnerInfo>> mPartnerListData;
	/**
	 * One header per distinct batchId; a group position indexes this list, and the header's
	 * batchId is the key into mPartnerListData.
	 */
	ArrayList<PartnerTitleInfo> mTitleList;
	DefaultImageLoader mImageLoader;
	/**
	 * Running total of partners received across all pages; the next page number is derived from
	 * it.
	 */
	int mCount;
	/**
	 * Goods id taken from the launching intent's int extra "extra_data".
	 */
	int mGoodsId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_list);
		
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.partner);
		
		RelativeLayout header = (RelativeLayout)findViewById(R.id.header_layout);
		header.setOnClickListener(this);
		
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.man,1,ImageType.AVATAR_IMG,false,0));
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView)findViewById(R.id.exlistview);
		// Pull-down refresh is off; only pull-up loads another page, through mOnRefreshListener.
		mPullToRefreshExpandableListView.setPullRefreshEnabled(false);
        mPullToRefreshExpandableListView.setPullLoadEnabled(true);
        mPullToRefreshExpandableListView.setScrollLoadEnabled(false);
        mPullToRefreshExpandableListView.setOnRefreshListener(mOnRefreshListener);
        mPullToRefreshExpandableListView.setOnScrollListener(this);
		
        mExListView = mPullToRefreshExpandableListView.getRefreshableView();
        mExListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        mExListView.setVerticalScrollBarEnabled(false);
        mExListView.setFastScrollEnabled(true);
        mExListView.setDivider(getResources().getDrawable(R.color.more_light_gray));
        mExListView.setDividerHeight(1);
        // Removes the default expand arrow from group rows.
        mExListView.setGroupIndicator(null);
        mExListView.setSelector(R.color.transparent);
        mExListView.setOnChildClickListener(mOnChildClickListener);
        mExListView.setChildDivider(getResources().getDrawable(R.color.more_light_gray));
        
        // Both collections are created before the adapter is attached, so its count methods never
        // see them empty of instances.
        mPartnerListData = new LinkedHashMap<String,ArrayList<PartnerInfo>>();
        mTitleList = new ArrayList<PartnerTitleInfo>();
        
        mAdapter = new PartnerAdapter(this);
        mExListView.setAdapter(mAdapter);
        
        // The starting intent must carry extras with an int "extra_data". The first page is
        // requested immediately.
        mGoodsId = getIntent().getExtras().getInt("extra_data");
        requestData();
	}
	/**
	 * Builds the paging parameters: the page number comes from PageCount using mCount, with a
	 * fixed page size of 10. The result comes back in onProcessUiResult under action 4008.
	 */
	private void requestData() {
		HashMap<String,String> requestData = new HashMap<String,String>();
		requestData.put("page", Integer.toString(PageCount.countNextPageNumber(mCount)));
    	requestData.put("pagecount", "10");
    	requestData.put("goodsid", Integer.toString(mGoodsId));
    	processAction(GoodsProcessor.getInstance(),
    			4008,requestData);
	}
	private PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener(){
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			
		}
		// Each pull-up requests the next page. onProcessUiResult ends the loading indicator.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			requestData();
		}
		
	};
	/**
	 * Child clicks are consumed, returning true, with no further action.
	 */
	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			
			return true;
		}
	};
	/**
	 * Tapping the header scrolls back to the top. Any other view registered here, the back button,
	 * closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_layout:
			mExListView.smoothScrollToPosition(0);
			break;
		default:
			finish();
			break;
		}
	}
	/**
	 * Merges a page into the grouped data. Example: items A(batch b1, 2 adults, 1 child), B(b1, 1
	 * adult, 0 children), C(b2). A creates header b1 with 2 and 1. B adds to it, giving 3 adults
	 * and 1 child, with children [A, B]. C creates header b2. A batch seen on an earlier page
	 * keeps accumulating the same way.
	 */
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		if(response.getResultCode() == 0){
			ArrayList<PartnerInfo> tmp = (ArrayList<PartnerInfo>)response.getResultData();
			if(tmp != null && tmp.size() > 0){
				mCount += tmp.size();
				for(PartnerInfo item : tmp){
					if(mPartnerListData.containsKey(item.batchId)){
						// Scans every header for the matching batchId; each batch has only one
						// header because headers are created only when the map lacks the key.
						for(PartnerTitleInfo titleItem : mTitleList){
							if(titleItem.batchId.equals(item.batchId)){
								titleItem.adultCount += item.adultCount;
								titleItem.childCount += item.childCount;
							}
						}
						mPartnerListData.get(item.batchId).add(item);
					}else{
						PartnerTitleInfo title = new PartnerTitleInfo();
						title.batchId = item.batchId;
						title.time = item.createtime;
						// Takes the characters at indexes 3 and 4, so createtime must be at least
						// five characters long.
						title.day = item.createtime.substring(3,5);
						title.adultCount += item.adultCount;
						title.childCount += item.childCount;
						mTitleList.add(title);
						ArrayList<PartnerInfo> value = new ArrayList<PartnerInfo>();
						value.add(item);
						mPartnerListData.put(item.batchId,value);
					}
				}
				// Refreshes the list first, then opens the first group whenever anything has been
				// loaded.
				mAdapter.notifyDataSetChanged();
				if(mCount > 0){
					mExListView.expandGroup(0);
				}
			}else{
				// An empty page and a failed request show the same "loading complete" message.
				show("同行游伴加载完成");
			}
		}else{
			show("同行游伴加载完成");
		}
		// Runs on every path so the pull-up footer always stops loading.
		mPullToRefreshExpandableListView.onPullUpRefreshComplete();
	}
	/**
	 * Groups come from mTitleList and children from the map entry of each group's batchId.
	 */
	class PartnerAdapter extends BaseExpandableListAdapter{
		LayoutInflater mInflater;
		public PartnerAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public PartnerInfo getChild(int groupPosition, int childPosition) {
			// The null test returns the same element it tests; an out-of-range childPosition
			// throws from ArrayList.get before that.
			return mTitleList != null && mPartnerListData.get(mTitleList.get(groupPosition).batchId).get(childPosition) != null ?
					mPartnerListData.get(mTitleList.get(groupPosition).batchId).get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses convertView through a ChildViewHolder tag. The avatar URL is the upload base path
		 * with faceId appended.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.lv_partner_item, parent,false);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ChildViewHolder)convertView.getTag();
			}
			PartnerInfo item = getChild(groupPosition,childPosition);
			mImageLoader.loadImage(holder.img, "http://www.media-host.example/Public/upload/" + item.faceId);
			holder.paystage.setText(item.paystage);
			holder.name.setText(item.name);
			holder.desc.setText(item.adultCount + "个大人," + item.childCount + "个孩子参加");
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 when the group's batch has no entry in the map.
			return (mTitleList != null && mPartnerListData.get(mTitleList.get(groupPosition).batchId) != null) ? mPartnerListData.get(mTitleList.get(groupPosition).batchId).size() : 0;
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
			// Ids are plain positions, consistent with hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			PartnerTitleInfo item = mTitleList.get(groupPosition);
			// Inflates a fresh header view on every call rather than reusing convertView.
			View view = mInflater.inflate(R.layout.lv_partner_title_item, parent,false);
			TextView calendar = (TextView)view.findViewById(R.id.calendar);
			TextView time = (TextView)view.findViewById(R.id.time);
			TextView tip = (TextView)view.findViewById(R.id.tip);
			
			calendar.setText(item.day);
			time.setText(item.time + "场");
			// The total is the sum of both counts. Example: 3 adults and 1 child gives 4 with
			// "(3成人,1儿童)".
			tip.setText("已报名" + (item.adultCount + item.childCount) + "人(" + item.adultCount + "成人," + item.childCount + "儿童)");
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
	/**
	 * Caches the four child-row views so findViewById runs once per inflated row.
	 */
	class ChildViewHolder{
		ImageView img;
		TextView name;
		TextView paystage;
		TextView desc;
		
		public ChildViewHolder(View convertView){
			img = (ImageView)convertView.findViewById(R.id.userImg);
			name = (TextView)convertView.findViewById(R.id.name);
			paystage = (TextView)convertView.findViewById(R.id.paystage);
			desc = (TextView)convertView.findViewById(R.id.desc);
		}
	}
}
