/*
 * Lists the user's saved travellers, loaded with action 2009, and opens AddCommonPersonActivity to
 * add one or to edit a tapped one. When started with extras it becomes a picker. The extras give a
 * request code and the required adult and child counts. The ok button returns the chosen
 * travellers only when both counts match exactly. Selection lives on each TravelerInfo's isChoosed
 * flag, flipped by check-box clicks, or by row taps when the code is 3002. onRestart reloads the
 * list, so edits show on return.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.alert.CustomProgressDialog;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.TravelerInfo;
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人界面
 * 
 */
public class CommonPersonActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	ListView mListView;
	PersonAdapter mPersonAdapter;
	/**
	 * Stays 0 without extras, which hides every check box in convert.
	 */
	int mRequestCode,//请求界面码（3002时列表可多选）
	mShouldAdultCount,
	mShouldChildCount;//列表中应该有几个成人，几个儿童

	/**
	 * Null until the first successful load.
	 */
	ArrayList<TravelerInfo> mPersonData = null;
	Button mAddBtn, mOkBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_person);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);

		mListView = (ListView) findViewById(R.id.listview);
		mAddBtn = (Button) findViewById(R.id.RButton);
		mOkBtn = (Button) findViewById(R.id.ok);
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header_layout);
		header.setOnClickListener(this);

		Drawable btnDrawable = getResources()
				.getDrawable(R.drawable.add_person);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		btnDrawable.setBounds(0, 0, btnDrawable.getMinimumWidth(),
				btnDrawable.getMinimumHeight());
		mAddBtn.setCompoundDrawables(btnDrawable, null, null, null);
		mAddBtn.setVisibility(View.VISIBLE);
		mAddBtn.setText(R.string.add_new);
		mAddBtn.setTextColor(getResources().getColor(R.color.red));
		mAddBtn.setOnClickListener(this);

		lBtn.setOnClickListener(this);
		title.setText(R.string.my_common_person);
		initData();
	}

	private void initData() {
		// Extras mean the screen is used to pick travellers; getInt gives 0 for any missing key.
		if (getIntent().getExtras() != null) {// 带有参数时需要选择游客
			mRequestCode = getIntent().getExtras().getInt("extra_data");
			mShouldAdultCount = getIntent().getExtras().getInt("extra_data2");
			mShouldChildCount = getIntent().getExtras().getInt("extra_data3");
			((TextView)findViewById(R.id.adult_num)).setText(Integer.toString(mShouldAdultCount));
			((TextView)findViewById(R.id.child_num)).setText(Integer.toString(mShouldChildCount));
			findViewById(R.id.layout).setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);

			mOkBtn.setVisibility(View.VISIBLE);
			mOkBtn.setOnClickListener(this);
			mListView.setOnItemClickListener(this);
		} else {
			mOkBtn.setVisibility(View.GONE);
		}
		// The adapter starts with a null list; onProcessUiResult swaps in the loaded one through
		// updateData.
		mListView.setAdapter(mPersonAdapter = new PersonAdapter(this,
				mPersonData, R.layout.lv_person_item));
		mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
		mDialog.show();
		processAction(OwnerProcessor.getInstance(),
				2009, null);
	}

	@Override
	protected void onRestart() {
		// Reloads without a new dialog; onProcessUiResult then dismisses the dialog from the first
		// load again.
		super.onRestart();
		//重新刷新数据
		processAction(OwnerProcessor.getInstance(),
				2009, null);
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch (v.getId()) {
		case R.id.ok:
			if(mPersonData != null && mPersonData.size() > 0){
				ArrayList<TravelerInfo> choosed = new ArrayList<TravelerInfo>();
				// Travellers with isAdult equal to 1 count as adults; every other value counts as
				// a child.
				int adultNum = 0,
				  childNum = 0;//选中的游客中儿童和成人个数
				 for(TravelerInfo item:mPersonData){
					 if(item.isChoosed){
						 choosed.add(item);
						 if(item.isAdult == 1){//成人
							 adultNum++;
						 }else{
							 childNum++;
						 }
					 }
				 }
				 // Counts must match exactly: 2 adults and 1 child required, with 2 adults and 0
				 // children chosen, shows the hint and stays open.
				 if(mShouldAdultCount == adultNum && mShouldChildCount == childNum){
					 in = new Intent(this,OrderConfirmActivity.class);
					 in.putExtra("extra_data", choosed);
					 // Sends the chosen list back to the starting screen as the result.
					 setResult(RESULT_OK,in);
					 finish();
				 }else{
					 show("请选择成人"+mShouldAdultCount + "名,儿童"
					 +mShouldChildCount  + "名");
				 }
				
			}
			break;
		case R.id.header_layout:
			mListView.smoothScrollToPosition(0);
			break;
		case R.id.LButton:
			finish();
			break;
		case R.id.RButton:
			in = new Intent(this, AddCommonPersonActivity.class);
			startActivity(in);
			break;
		case R.id.check:
			TravelerInfo item = (TravelerInfo)v.getTag();
			// Only the flag changes; the clicked check box already shows the new state, so no
			// redraw is needed.
			item.isChoosed = !item.isChoosed;
			break;
		case R.id.edit:
			TravelerInfo person = (TravelerInfo)v.getTag();
			in = new Intent(this,AddCommonPersonActivity.class);
			// The same screen used for adding receives the traveller to edit.
			in.putExtra("extra_data", person);//传递需要被编辑的
			startActivity(in);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps toggle selection only for code 3002; the redraw brings the check box in line
		// with the flag.
		if(mRequestCode == 3002){
			//可以多选
			mPersonData.get(position).isChoosed = !mPersonData.get(position).isChoosed;
		}
		mPersonAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		mDialog.dismiss();
		// On failure the list shown before stays as it was.
		if (response.getResultCode() == 0) {
			mPersonData = (ArrayList<TravelerInfo>) response.getResultData();
			mPersonAdapter.updateData(mPersonData);
		}
	}

	class PersonAdapter extends CommonAdapter<TravelerInfo> {

		public PersonAdapter(Context context, List<TravelerInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, TravelerInfo item) {
			if (StringUtil.isNullOrEmpty(item.name)) {
				helper.setText(R.id.name, "未填写");
			} else {
				helper.setText(R.id.name, item.name);
			}
			if (StringUtil.isNullOrEmpty(item.bornDate)) {// 没有出生日期
				helper.setText(R.id.adult_sex, "未填写     " + item.sex);
			} else {
				// isAdult 0 reads as child here and any other value as adult.
				helper.setText(R.id.adult_sex, (item.isAdult == 0 ? "儿童":"成人") + "     " + item.sex);
			}
			if (item.isNotEmpty) {// 信息完整则不提醒
				helper.setText(R.id.tip, "");
			} else {
				helper.setText(R.id.tip, "信息不完整");
			}
			helper.setText(R.id.idType, item.idType);
			if (StringUtil.isNullOrEmpty(item.idNumber)) {
				helper.setText(R.id.idNumber, "未填写");
			} else {
				// Longer numbers show first 4, four stars, last 4: an 18-character number shows as
				// 12 characters; 8 or fewer are shown whole.
				if (item.idNumber.length() > 8) {
					helper.setText(R.id.idNumber,
							item.idNumber.substring(0, 4) + "****"
							+ item.idNumber.substring(item.idNumber.length()-4, item.idNumber.length()));
				} else {
					helper.setText(R.id.idNumber, item.idNumber);
				}
			}
			CheckBox check = (CheckBox) helper.getView(R.id.check);
			// Selection mode gives the check box its row and listener so the R.id.check case in
			// onClick can flip it.
			if(mRequestCode != 0){
				check.setChecked(item.isChoosed);
				check.setTag(item);
				check.setOnClickListener(CommonPersonActivity.this);
			}else{
				check.setVisibility(View.GONE);
			}
			ImageView edit = (ImageView) helper.getView(R.id.edit);
			// The edit icon carries its traveller so the R.id.edit case knows which one to open.
			edit.setTag(item);
			edit.setOnClickListener(CommonPersonActivity.this);

		}
	}

}
