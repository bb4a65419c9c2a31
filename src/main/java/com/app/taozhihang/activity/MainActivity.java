/*
 * Drives the home screen, which holds a city chooser, a search entry, a call prompt, an advert
 * banner, a four-tile module grid and a list of hot activities inside one scroll view. Data comes
 * from asynchronous actions sent with processAction and answered in onProcessUiResult by action
 * id: 3001 fills the banner, 3003 caches the city list, 4001 appends a page of activities and 3004
 * supplies version info for the update prompt. The activity list grows a page at a time when the
 * scroll view is released at its bottom, up to 50 items. Choosing a city clears the list and
 * paging starts again.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.NoScrollGridView;
import cn.weldabex.lib.view.NoScrollListView;
import cn.weldabex.lib.view.alert.CustomAlterDialog;
import cn.weldabex.lib.view.alert.CustomProgressDialog;
import cn.weldabex.lib.view.alert.OnDailogListener;
import cn.weldabex.lib.view.alert.OnWithDataDailogListener;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.taozhihang.R;
import com.app.taozhihang.TaoApp;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.AdvertInfo;
import com.app.taozhihang.bean.CityInfo;
import com.app.taozhihang.bean.DoubleIdInfo;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.bean.VersionInfo;
import com.app.taozhihang.common.LocationBaseActivity;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.CommonProcessor;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.util.ConvertTimeFormat;
import com.app.taozhihang.util.DrawUtils;
import com.app.taozhihang.util.EnvUtil;
import com.app.taozhihang.util.PageCount;
import com.app.taozhihang.view.ListPopUpWindow;
import com.app.taozhihang.view.WelcomeDialog;
import com.app.taozhihang.view.advert.AdvertLayout;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the with-data dialog listener so the city popup, given this activity, can hand the
 * chosen CityInfo back through onPositiveButton(Object).
 */
public class MainActivity extends LocationBaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		OnWithDataDailogListener{

	TextView mChooseCity;
	EditText mSearchEt;
	TextView mCall;
	AdvertLayout mAdvertLayout;
	NoScrollGridView mModuleGv;
	NoScrollListView mHotActivityList;
	Button mActivityBtn;
	Button mMineBtn;
	ImageView mGoBack;
	ScrollView mScrollView;
	
	/**
	 * The adapter holds this same list, so appending here and calling notifyDataSetChanged updates
	 * the view; its size also sets the next page number.
	 */
	ArrayList<GoodsInfo> mActivitysData;
	/**
	 * Null until action 3003 answers; tapping the city label while it is null sends the request
	 * again instead of opening the popup.
	 */
	ArrayList<CityInfo> mCityData;
	ActivityAdapter mActAdapter;
	/**
	 * Replaced on each page request and dismissed at the start of every result callback.
	 */
	CustomProgressDialog mDialog;
	private ImageLoader mImageLoader;
	/**
	 * Null until action 3004 answers with data; while it is null, showUpdateDialog sends that
	 * request.
	 */
	VersionInfo mVersionInfo;
	/**
	 * Set when the user presses either button of the update prompt, which stops an optional update
	 * (must 0) from being offered again by this activity; a required one (must 1) ignores it.
	 */
	boolean hasCanceled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mChooseCity = (TextView) findViewById(R.id.city);
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mCall = (TextView) findViewById(R.id.call);
		mAdvertLayout = (AdvertLayout) findViewById(R.id.advert);
		mModuleGv = (NoScrollGridView) findViewById(R.id.module);
		mHotActivityList = (NoScrollListView) findViewById(R.id.hot_activitys);
		mActivityBtn = (Button) findViewById(R.id.home_activity);
		mMineBtn = (Button) findViewById(R.id.home_mine);
		mGoBack = (ImageView) findViewById(R.id.goback);
		
		mChooseCity.setOnClickListener(this);
		mSearchEt.setOnClickListener(this);
		mCall.setOnClickListener(this);
		mActivityBtn.setOnClickListener(this);
		mMineBtn.setOnClickListener(this);
		mModuleGv.setOnItemClickListener(this);
		mHotActivityList.setOnItemClickListener(this);
		mGoBack.setOnClickListener(this);
		mHotActivityList.setOnScrollListener(this);
		
		mScrollView = (ScrollView) findViewById(R.id.sc);
		// Touches on the outer scroll view drive both the back-to-top button and the loading of
		// further activity pages.
		mScrollView.setOnTouchListener(new TouchListenerImpl());
		
		// The label starts from the city saved in preferences by an earlier choice.
		mChooseCity.setText(UserInfoPreferences.getInstance().getChooseCity());
		initData();
		
		// 启动参数不为空时显示欢迎页
		if(this.getIntent().getExtras() != null){
			WelcomeDialog.createDailog(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-checks for an update each time the user comes back to this screen, so a required
		// update keeps reappearing.
		showUpdateDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		mImageLoader = TaoApp.getImageLoader();
		
		DrawUtils.resetDensity(this);
		ArrayList<DoubleIdInfo> mModuleDatas = new ArrayList<DoubleIdInfo>();
		
		// onItemClick branches on ids 0 to 3 for the four tiles added here, so their order
		// matters.
		mModuleDatas.add(new DoubleIdInfo(R.string.home_module_1, R.drawable.home_module_1));
		mModuleDatas.add(new DoubleIdInfo(R.string.home_module_2, R.drawable.home_module_2));
		mModuleDatas.add(new DoubleIdInfo(R.string.home_module_3, R.drawable.home_module_3));
		mModuleDatas.add(new DoubleIdInfo(R.string.home_module_4, R.drawable.home_module_4));
		mModuleGv.setAdapter(new ModuleAdapter(this, mModuleDatas, R.layout.gv_home_item));
		
		mActivitysData = new ArrayList<GoodsInfo>();
		mHotActivityList.setAdapter(mActAdapter = new ActivityAdapter(this, mActivitysData, R.layout.lv_home_activity_item));
		setGoodsRequestData();
		
		// Banner adverts (3001) and the city list (3003) are requested alongside the first
		// activity page, and every answer comes back through onProcessUiResult.
		processAction(CommonProcessor.getInstance(), 3001, null);
		processAction(CommonProcessor.getInstance(), 3003, null);
		
		// mVersionInfo is still null at this point, so this call only sends the 3004 request, and
		// the prompt appears once the answer arrives.
		showUpdateDialog();
	}

	private void setGoodsRequestData() {
		// 最多只请求50条列表
		if(mActivitysData.size() < 50){
			mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
			mDialog.show();

			HashMap<String, String> requestData = new HashMap<String, String>();
			// The page number comes from the number of items already held, so clearing
			// mActivitysData restarts from the first page; at 10 per page the 50 cap allows five
			// full pages.
			requestData.put("page", Integer.toString(PageCount.countNextPageNumber((mActivitysData.size()))));
			requestData.put("pagecount", "10");
			requestData.put("starttime", "0");
			requestData.put("endtime", "0");
			requestData.put("activityFlag", "1");
			processAction(GoodsProcessor.getInstance(), 4001, requestData);
		}
	}
	
	@Override
    public void onReceiveLocation(BDLocation location) {
		super.onReceiveLocation(location);
		// Each new fix is stored in preferences as the last known location.
		UserInfoPreferences.getInstance().setLastLocation(location);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city:
			if(mCityData == null){
				processAction(CommonProcessor.getInstance(), 3003, null);
			}else{
				// The popup gets the current city name and the cached list, and a choice comes
				// back through onPositiveButton(Object).
				new ListPopUpWindow(this, mChooseCity.getText().toString(), mChooseCity, mCityData);
			}
			break;
		case R.id.search_et:
		case R.id.home_activity:
			Intent in = new Intent(this, SearchActivity.class);
			startActivity(in);
			break;
		case R.id.call:
			// Asks for confirmation before placing a direct call with ACTION_CALL; the negative
			// button only closes the prompt.
			CustomAlterDialog.createDailog(this, new OnDailogListener() {
				@Override
				public void onPositiveButton() {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4001234567"));
					startActivity(intent);
				}
				@Override
				public void onNegativeButton() {
				}
			}, "提示", "4001234567",  "立即拨打","取消", true);
			break;
		case R.id.goback:
			// Hides the button at once; the touch listener shows it again after the view is
			// dragged far enough down.
			mGoBack.setVisibility(View.GONE);
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
			break;
		case R.id.home_mine:
			// A null or empty token means nobody is logged in, so LoginActivity is opened with
			// extra_data 1 and a message explains why.
			if(StringUtil.isNullOrEmpty(UserInfoPreferences.getInstance().getToken())){
				in = new Intent(this, LoginActivity.class);
				in.putExtra("extra_data", 1);
				startActivity(in);
				show("请先登录账号");
			}else{
				in = new Intent(this, MineActivity.class);
				startActivity(in);
			}
			break;
		}
		
	}
	
	@Override
	public void onPositiveButton(Object data) {
		// data is the CityInfo picked in the popup; the cast fails for any other type.
		CityInfo city = (CityInfo) data;
		mChooseCity.setText(city.name);
		UserInfoPreferences.getInstance().setChooseCity(city.name);
		// Clearing the list first makes setGoodsRequestData start again from the first page for
		// the new city. The banner is reloaded too, but the city list is not fetched again.
		mActivitysData.clear();
		setGoodsRequestData();
		processAction(CommonProcessor.getInstance(), 3001, null);
	}
	
	@Override
	public void onNegativeButton() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in;
		// Grid taps branch on the row id for the four tiles; taps in the hot list use the position
		// to find the activity whose id is passed as extra_data.
		if(parent.getId() == R.id.module){
			if(id == 0){
				in = new Intent(this, ActCalendarActivity.class);
				startActivity(in);
			}else if(id == 1){
				in = new Intent(this, HotActivity.class);
				startActivity(in);
			}else if(id == 2){
				in = new Intent(this, NearbyActivity.class);
				startActivity(in);
			}else if(id == 3){
				in = new Intent(this, TeamCustomizeActivity.class);
				startActivity(in);
			}
		}else{
			in = new Intent(this, ActivityDetailActivity.class);
			in.putExtra("extra_data", mActivitysData.get(position).id);
			startActivity(in);
		}
	}
	
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// This runs before the action is checked, so the first answer of any kind, adverts or
		// cities included, closes the loading dialog.
		mDialog.dismiss();
		if (response.getResultCode() == 0) {
			switch (request.getActionId()) {
			case 3001:
				ArrayList<AdvertInfo> advertData = (ArrayList<AdvertInfo>) response.getResultData();
				mAdvertLayout.loaderImage(advertData);
				break;
			case 4001:
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				ArrayList<GoodsInfo> activitysData = (ArrayList<GoodsInfo>) response.getResultData();
				// A non-empty page is appended. An empty page leaves the list as it is, so further
				// bottom releases keep sending requests while fewer than 50 items are held.
				if(activitysData != null && activitysData.size() > 0){
					mActivitysData.addAll(activitysData);
					mActAdapter.notifyDataSetChanged();
				}else if(mActivitysData == null || mActivitysData.size() == 0){
					mActAdapter.notifyDataSetChanged();
				}
				break;
			case 3003:
				// Cached for the city popup; the next tap on the label uses it directly.
				mCityData = (ArrayList<CityInfo>) response.getResultData();
				break;
			case 3004:
				// A null result leaves mVersionInfo null, so the next showUpdateDialog call asks
				// again.
				if(response.getResultData() != null){
					mVersionInfo = (VersionInfo) response.getResultData();
					showUpdateDialog();
				}
				break;
			}
		} else {
			// A nonzero result code passes the response's description to show, whatever the
			// action.
			show(response.getResultDesc());
		}
	}
	
	/**
	 * Returns true only when a prompt is raised for a newer version. For example, with must 0,
	 * versionId 12, an installed version code of 11 and no earlier button press, the prompt has a
	 * cancel button; with must 1 it has an empty cancel label and appears on every call.
	 */
	private boolean showUpdateDialog(){
		boolean isNewVersion = false;
		if(mVersionInfo != null){
			if((mVersionInfo.must == 0 && !hasCanceled) || mVersionInfo.must == 1){
				int nowVersionCode = EnvUtil.getVersionCode(this);
				if(mVersionInfo.versionId > nowVersionCode){
					isNewVersion = true;
					CustomAlterDialog.createDailog(this, new OnDailogListener() {
						@Override
						public void onPositiveButton() {
							// Either button sets hasCanceled, so this activity offers an optional
							// update at most once.
							hasCanceled = true;
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(mVersionInfo.url);
							intent.setData(content_url);
							startActivity(intent);
						}
						@Override
						public void onNegativeButton() {
							hasCanceled = true;
						}
					}, "更新提示", mVersionInfo.message,  "前往下载",
							mVersionInfo.must == 0 ? this.getResources().getString(R.string.cancel) : "", false);
				}
			}
		}else{
			processAction(CommonProcessor.getInstance(), 3004, null);
		}
		return isNewVersion;
	}

	/**
	 * Binds one GoodsInfo to a hot-list row; images load through the shared Volley ImageLoader,
	 * and the default picture shows while loading and on error.
	 */
	class ActivityAdapter extends CommonAdapter<GoodsInfo> {

		public ActivityAdapter(Context context, List<GoodsInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, GoodsInfo item) {
			NetworkImageView img = (NetworkImageView) helper.getView(R.id.img);
			img.setDefaultImageResId(R.drawable.listpic_default);
			img.setErrorImageResId(R.drawable.listpic_default);
			img.setImageUrl("http://www.shop.example/Public/upload/" + item.imgUrl, mImageLoader);
			helper.setText(R.id.title, item.name);
			helper.setText(R.id.date, ConvertTimeFormat.changeToChinese(item.startDate, 2) + "-" + ConvertTimeFormat.changeToChinese(item.endDate, 2));
			helper.setText(R.id.week_day, item.weekDay);
			// Adults and children are counted together, so 3 adults and 2 children show as 5.
			helper.setText(R.id.personNum, "已报名" + (item.adultCount + item.childCount) +"人");
			helper.setText(R.id.count, "共" + item.count +"场");
			TextView price = (TextView) helper.getView(R.id.price);
			// The price is rendered as HTML so the amount is large and the suffix small.
			price.setText(Html.fromHtml("<big>¥" + item.price + "</big><small>起</small>"));
		}
	}
	
	/**
	 * Each tile takes its label from the string resource in id1 and its picture from the drawable
	 * in id2.
	 */
	class ModuleAdapter extends CommonAdapter<DoubleIdInfo> {

		public ModuleAdapter(Context context, List<DoubleIdInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, DoubleIdInfo item) {
			TextView tv = (TextView) helper.getView(R.id.module_txt);
			tv.setText(item.id1);
			ImageView iv = (ImageView) helper.getView(R.id.module_img);
			iv.setImageResource(item.id2);
		}
	}
	
	/**
	 * Returns false, so the ScrollView still handles every touch itself; this listener only
	 * watches.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			
			  switch (motionEvent.getAction()) {
			  case MotionEvent.ACTION_MOVE: 
				  
				  int scrollY = view.getScrollY(); 
				  int height = view.getHeight();
				  // Shows the back-to-top button once the lower edge of the visible area passes
				  // 5000 pixels of content; for example, scrollY 4200 plus height 900 gives 5100.
				  if(scrollY+height>5000){
					  mGoBack.setVisibility(View.VISIBLE);
				  }else{
					  mGoBack.setVisibility(View.GONE);
				  }
				  break;
			  case MotionEvent.ACTION_UP: 
				  
				  scrollY = view.getScrollY(); 
			  				  
				  height = view.getHeight();
				  int scrollViewMeasuredHeight =mScrollView.getChildAt(0).getMeasuredHeight();
				  if (scrollY == 0) { 
					  System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY); 
				  } 
				  // An exact match means the finger lifted with the content scrolled to its very
				  // end, and only then is the next page requested, subject to the 50 cap.
				  if ((scrollY + height) == scrollViewMeasuredHeight) {
					  
					  System.out.println("滑动到了底部 scrollViewMeasuredHeight=" + scrollViewMeasuredHeight); 
					  if(mActivitysData!= null){
						  setGoodsRequestData();
					  }
				  } 
				  
				  
				  break; 
			  } 
			return false;
		}
	}
}
