/*
 * Collects a request made of adult and child counts, start and end dates, one budget option and
 * one demand option. Counts are set by typing or by plus and minus buttons, dates come from a date
 * dialog, and the two options are picked from two grids. Each grid tap keeps two records in step:
 * the isChoosed flags that the adapters draw, and the mChoosedPrice and mChoosedDemand codes. On
 * submit the fields are checked in turn and, once all are filled, put into a map that starts
 * TeamCustomizeActivity2.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.NoScrollGridView;
import cn.weldabex.lib.view.alert.CustomDateTimeDialog;
import cn.weldabex.lib.view.alert.OnDailogListener;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.StringValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamCustomizeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	EditText mStartDate, mEndDate;
	EditText mNumber1, mNumber2;
	NoScrollGridView mPriceGv, mDemandGv;
	ImageView mMinus1, mMinus2, mPlus1, mPlus2;
	Button mSubmitBtn;
	
	ArrayList<StringValue> mPriceDatas;
	ArrayList<StringValue> mDemandData;
	
	PriceAdapter mPriceAdapter;
	DemandAdapter mDemanAdapter;
	
	/**
	 * -1 means nothing picked yet, and submit refuses to go on while it stays so; onItemClick
	 * replaces it with the code sent to the next screen.
	 */
	int mChoosedPrice = -1;
	int mChoosedDemand = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_customize);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		mMinus1 = (ImageView) findViewById(R.id.minus1);
		mMinus2 = (ImageView) findViewById(R.id.minus2);
		mPlus1 = (ImageView) findViewById(R.id.plus1);
		mPlus2 = (ImageView) findViewById(R.id.plus2);
		mNumber1 = (EditText) findViewById(R.id.number1);
		mNumber2 = (EditText) findViewById(R.id.number2);
		mStartDate = (EditText) findViewById(R.id.startdate);
		mEndDate = (EditText) findViewById(R.id.enddate);
		mPriceGv = (NoScrollGridView) findViewById(R.id.price);
		mDemandGv = (NoScrollGridView) findViewById(R.id.type);
		mSubmitBtn = (Button) findViewById(R.id.submit);
		mNumber1.setSelection(0);
		mNumber2.setSelection(0);
		
		mMinus1.setOnClickListener(this);
		mMinus2.setOnClickListener(this);
		mPlus1.setOnClickListener(this);
		mPlus2.setOnClickListener(this);
		mStartDate.setOnClickListener(this);
		mEndDate.setOnClickListener(this);
		lBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mPriceGv.setOnItemClickListener(this);
		mDemandGv.setOnItemClickListener(this);
		
		title.setText(R.string.home_module_4);
		initData();
	}
	
	private void initData() {
		
		// Each option's id equals its list position; onItemClick marks the item whose id matches
		// the clicked row's id.
		mPriceDatas = new ArrayList<StringValue>();
		mPriceDatas.add(new StringValue(0,"1-100"));
		mPriceDatas.add(new StringValue(1,"100-300"));
		mPriceDatas.add(new StringValue(2,"300-500"));
		mPriceDatas.add(new StringValue(3,"500-800"));
		mPriceDatas.add(new StringValue(4,"800-1500"));
		mPriceDatas.add(new StringValue(5,"1500以上"));
		mPriceDatas.add(new StringValue(6,"不确定"));
		
		mDemandData = new ArrayList<StringValue>();
		mDemandData.add(new StringValue(0,"紧凑点,多玩活动"));
		mDemandData.add(new StringValue(1,"适中,不要太赶"));
		mDemandData.add(new StringValue(2,"宽松,休闲为主"));
		mDemandData.add(new StringValue(3,"无所谓"));
		
		mPriceGv.setAdapter(mPriceAdapter = new PriceAdapter(this, mPriceDatas, R.layout.gv_half_circle_item));
		mDemandGv.setAdapter(mDemanAdapter = new DemandAdapter(this, mDemandData, R.layout.gv_radio_item));
	}

	@Override
	public void onClick(View v) {
		// Scratch value for the four plus and minus cases.
		int number;
		switch (v.getId()) {
		case R.id.LButton:
			finish();
			break;
		case R.id.submit:
			// An empty count field counts as 0 here.
			int number1 = 0,number2 = 0;
			if (!StringUtil.isNullOrEmpty(mNumber1.getText().toString())) {
				number1 = Integer.valueOf(mNumber1.getText().toString());
			}
			if (!StringUtil.isNullOrEmpty(mNumber2.getText().toString())) {
				number2 =  Integer.valueOf(mNumber2.getText().toString());
			}
			
			// Fields are checked in screen order (people, start date, end date, budget, demand),
			// and only the first missing one is reported; 2 adults and 0 children pass the first
			// check.
			if (number1 + number2 > 0) {
				if (!StringUtil.isNullOrEmpty(mStartDate.getText().toString())) {

					if (!StringUtil.isNullOrEmpty(mEndDate.getText().toString())) {
						
						if (mChoosedPrice != -1) {
							if (mChoosedDemand != -1) {
								HashMap<String, String> requestData = new HashMap<String, String>();
								// The raw text is sent, so an empty child field goes as an empty
								// string even though it counted as 0 above.
								requestData.put("adultcount", mNumber1.getText().toString());
								requestData.put("childcount", mNumber2.getText().toString());
								requestData.put("budget", Integer.toString(mChoosedPrice));
								requestData.put("demand", Integer.toString(mChoosedDemand));
								requestData.put("starttime", mStartDate.getText().toString());
								requestData.put("endtime", mEndDate.getText().toString());
								
								Intent in = new Intent(this, TeamCustomizeActivity2.class);
								// HashMap is Serializable, so the whole map travels as one extra
								// under "extra_data".
								in.putExtra("extra_data", requestData);
								startActivity(in);
							} else {
								show("请选择活动要求");
							}
						} else {
							show("请选择人均预算");
						}
					} else {
						show("请选择活动结束日期");
					}
				} else {
					show("请选择活动开始日期");
				}
			} else {
				show("请选择参加人数");
			}
			break;
		// Minus stops at 0; an empty field is treated as 0, so minus on it writes 0.
		case R.id.minus1:
			if (StringUtil.isNullOrEmpty(mNumber1.getText().toString())) {
				number = 0;
			} else {
				number = Integer.valueOf(mNumber1.getText().toString());
			}
			if (number > 0)
				number -- ;
			mNumber1.setText(Integer.toString(number));
			break;
		// Plus has no upper limit; an empty field becomes 1.
		case R.id.plus1:
			if (StringUtil.isNullOrEmpty(mNumber1.getText().toString())) {
				number = 0;
			} else {
				number = Integer.valueOf(mNumber1.getText().toString());
			}
			number ++ ;
			mNumber1.setText(Integer.toString(number));
			break;
		case R.id.minus2:
			if (StringUtil.isNullOrEmpty(mNumber2.getText().toString())) {
				number = 0;
			} else {
				number = Integer.valueOf(mNumber2.getText().toString());
			}
			if (number > 0)
				number -- ;
			mNumber2.setText(Integer.toString(number));
			break;
		case R.id.plus2:
			if (StringUtil.isNullOrEmpty(mNumber2.getText().toString())) {
				number = 0;
			} else {
				number = Integer.valueOf(mNumber2.getText().toString());
			}
			number ++ ;
			mNumber2.setText(Integer.toString(number));
			break;
		// The date field itself is handed to the date dialog, and both callbacks are empty, so
		// nothing more happens here when the dialog closes.
		case R.id.startdate:
			CustomDateTimeDialog.createDailog(this, new OnDailogListener() {
				
				@Override
				public void onPositiveButton() {
					
				}
				
				@Override
				public void onNegativeButton() {
					
				}
			}, "", 1, mStartDate);
			break;
		case R.id.enddate:
			CustomDateTimeDialog.createDailog(this, new OnDailogListener() {
				
				@Override
				public void onPositiveButton() {
					
				}
				
				@Override
				public void onNegativeButton() {
					
				}
			}, "", 1, mEndDate);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Single choice: the matching item is marked, every other is cleared, and the grid is
		// redrawn.
		if (parent.getId() == R.id.price) {
			for (StringValue item : mPriceDatas) {
				if (item.id == id) {
					item.isChoosed = true;
					// The budget code is position + 1, except for the last option: position 0
					// gives 1, position 4 gives 5 and position 6 gives 0.
					if (position == 6) {
						mChoosedPrice = 0;
					} else {
						mChoosedPrice = position+1;
					}
				} else {
					item.isChoosed = false;
				}
			}
			mPriceAdapter.notifyDataSetChanged();
		} else if (parent.getId() == R.id.type) {
			for (StringValue item : mDemandData) {
				if (item.id == id) {
					item.isChoosed = true;
					// Demand uses the same scheme: positions 0 to 2 give 1 to 3, and the last
					// option, position 3, gives 0.
					if (position == 3) {
						mChoosedDemand = 0;
					} else {
						mChoosedDemand = position+1;
					}
				} else {
					item.isChoosed = false;
				}
			}
			mDemanAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Draws each budget option as a button whose background switches between two drawables by
	 * isChoosed.
	 */
	class PriceAdapter extends CommonAdapter<StringValue> {

		public PriceAdapter(Context context, List<StringValue> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, StringValue item) {
			
			TextView btn = (TextView) helper.getView(R.id.button);
			btn.setText(item.name);
			if (item.isChoosed) {
				btn.setBackgroundResource(R.drawable.btn_circle_green_pre);
			} else {
				btn.setBackgroundResource(R.drawable.btn_circle_green_nor);
			}
		}
	}
	
	/**
	 * Each demand row's radio button is checked exactly when its item is chosen.
	 */
	class DemandAdapter extends CommonAdapter<StringValue> {

		public DemandAdapter(Context context, List<StringValue> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, StringValue item) {
			
			RadioButton btn = (RadioButton) helper.getView(R.id.button);
			btn.setText(item.name);
			btn.setChecked(item.isChoosed);
		}
	}
}
