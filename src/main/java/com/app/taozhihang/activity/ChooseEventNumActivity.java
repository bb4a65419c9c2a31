/*
 * Lets the user pick a session of one goods item and how many people or family groups to book,
 * keeps a running price with tiered discounts, and passes the choice on to OrderConfirmActivity.
 * initData builds the selectable groups from the goods price type and may preselect the first
 * session. Group rows tag their plus and minus icons with their ChooseGroupInfo and route the
 * clicks back to onClick, which updates counts and totals. The session list shows one row until
 * expanded, and choosing another session moves it to the front and clears all counts, while
 * mBatchIndex, the counts and both totals are shared by every handler.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.ui.BaseActivity;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.BatchInfo;
import com.app.taozhihang.bean.ChooseGroupInfo;
import com.app.taozhihang.bean.DiscountInfo;
import com.app.taozhihang.bean.GoodsInfo;

import java.util.ArrayList;
import java.util.List;

public class ChooseEventNumActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	TextView mEventNum, mActType, mTotalPriceTv, mChooseOtherEvent, mOkBtn;
	ListView mOtherEventLv, mGroupLv;
	/**
	 * Index into mGoodsDetailInfo.batchInfo of the chosen session, or -1 while none is chosen. The
	 * plus and ok handlers refuse to act at -1.
	 */
	int mBatchIndex = -1;
	GoodsInfo mGoodsDetailInfo;
	ArrayList<ChooseGroupInfo> mGroupData;
	float mSureTotalPrice; // 折扣后点总价
	float mTotalPrice; // 折扣前的总价
	DefaultImageLoader mImageLoader;
	EventAdapter mEventAdapter;
	GroupAdapter mGroupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_event_num);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		title.setText(R.string.choose_event_num);
		mEventNum = (TextView) findViewById(R.id.event_num);
		mChooseOtherEvent = (TextView) findViewById(R.id.choose_other);
		mOtherEventLv = (ListView) findViewById(R.id.other_event);
		mActType = (TextView) findViewById(R.id.act_type);
		mGroupLv = (ListView) findViewById(R.id.group);
		mTotalPriceTv = (TextView) findViewById(R.id.total_price);
		mOkBtn = (TextView) findViewById(R.id.ok);
		mChooseOtherEvent.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mOtherEventLv.setOnItemClickListener(this);
		initData();
	}

	private void initData() {
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(
				R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
		// Extras are required here, and the goods item under extra_data supplies the prices,
		// sessions and discounts.
		mGoodsDetailInfo = (GoodsInfo) getIntent().getExtras().get(
				"extra_data");
		mGroupData = new ArrayList<ChooseGroupInfo>();
		// Price type 1 offers per-person rows: sub type 0 gives child at price and adult at
		// price2, sub type 2 only adult, and sub type 1 only child. Price type 2 offers three
		// family groups with ids 0 to 2 priced price, price2 and price3, and people() relies on
		// those ids. Any other price type leaves the list empty.
		if (mGoodsDetailInfo.priceType == 1) {
			mActType.setText("选择人数");
			if (mGoodsDetailInfo.subPriceType == 0) {
				ChooseGroupInfo item = new ChooseGroupInfo();
				item.id = 0;
				item.name = "儿童";
				item.price = Float.valueOf(mGoodsDetailInfo.price);
				item.type = 1;
				item.num = 0;
				mGroupData.add(item);

				item = new ChooseGroupInfo();
				item.id = 1;
				item.name = "成人";
				item.price = Float.valueOf(mGoodsDetailInfo.price2);
				item.type = 1;
				item.num = 0;
				mGroupData.add(item);

			} else if (mGoodsDetailInfo.subPriceType == 2) {
				ChooseGroupInfo item = new ChooseGroupInfo();
				item.id = 1;
				item.name = "成人";
				item.price = Float.valueOf(mGoodsDetailInfo.price2);
				item.type = 1;
				item.num = 0;
				mGroupData.add(item);
			} else if (mGoodsDetailInfo.subPriceType == 1) {
				ChooseGroupInfo item = new ChooseGroupInfo();
				item.id = 0;
				item.name = "儿童";
				item.price = Float.valueOf(mGoodsDetailInfo.price);
				item.type = 1;
				item.num = 0;
				mGroupData.add(item);
			}
		} else if (mGoodsDetailInfo.priceType == 2) {
			ChooseGroupInfo item = new ChooseGroupInfo();
			item.id = 0;
			item.name = "1成人+1儿童";
			item.price = Float.valueOf(mGoodsDetailInfo.price);
			item.type = 2;
			item.num = 0;
			mGroupData.add(item);

			item = new ChooseGroupInfo();
			item.id = 1;
			item.name = "2成人+1儿童";
			item.price = Float.valueOf(mGoodsDetailInfo.price2);
			item.type = 2;
			item.num = 0;
			mGroupData.add(item);

			item = new ChooseGroupInfo();
			item.id = 2;
			item.name = "1成人+2儿童";
			item.price = Float.valueOf(mGoodsDetailInfo.price3);
			item.type = 2;
			item.num = 0;
			mGroupData.add(item);
		}
		mEventNum.setText("选择场次");
		// The first session is preselected only while it still has room. With count 20 and 12
		// adults plus 8 children booked it stays unselected, and mBatchIndex stays -1.
		if (mGoodsDetailInfo.batchInfo != null
				&& mGoodsDetailInfo.batchInfo.size() > 0) {
			int count = mGoodsDetailInfo.batchInfo.get(0).adultcount
					+ mGoodsDetailInfo.batchInfo.get(0).childcount;
			if (count < mGoodsDetailInfo.batchInfo.get(0).count) {
				mBatchIndex = 0;
				mGoodsDetailInfo.batchInfo.get(0).isChoosed = true;
			}
		}
		mOtherEventLv.setAdapter(mEventAdapter = new EventAdapter(this,
				mGoodsDetailInfo.batchInfo, R.layout.lv_event_item));
		mGroupLv.setAdapter(mGroupAdapter = new GroupAdapter(this, mGroupData,
				R.layout.lv_choose_group_item));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_other:
			// Toggles the session list between one row and all rows. A list with a single session
			// shows one row either way.
			if (mEventAdapter.count == mGoodsDetailInfo.batchInfo.size()) {
				mEventAdapter.count = 1;
				mEventAdapter.notifyDataSetChanged();
				mChooseOtherEvent.setText("选择其他场次∧");
			} else {
				mEventAdapter.count = mGoodsDetailInfo.batchInfo.size();
				mEventAdapter.notifyDataSetChanged();
				mChooseOtherEvent.setText("选择其他场次∨");
			}
			break;
		case R.id.ok:
			if (mBatchIndex != -1) {
				// Sums the units chosen, with a family group counting once, only to check that
				// something was picked.
				int nowCount = 0;
				for (ChooseGroupInfo item : mGroupData) {
					nowCount += item.num;
				}
				if (nowCount > 0) {
					Intent in = new Intent(this, OrderConfirmActivity.class);
					// The session id, the group list with its counts, the goods id and both totals
					// are handed on under numbered extra keys.
					in.putExtra("extra_data",
							mGoodsDetailInfo.batchInfo.get(mBatchIndex).id);
					in.putExtra("extra_data2", mGroupData);

					in.putExtra("extra_data3", mGoodsDetailInfo.id);
					in.putExtra("extra_data4", mSureTotalPrice);
					in.putExtra("extra_data5", mTotalPrice);
					startActivity(in);
				} else {
					if (mGoodsDetailInfo.priceType == 1) {
						show("请选择人数");
					} else {
						show("请选择分组");
					}
				}
			} else {
				show("请选择场次");
			}
			break;
		case R.id.LButton:
			finish();
			break;
		case R.id.minus:
			ChooseGroupInfo tag1 = (ChooseGroupInfo) v.getTag();
			// Minus ignores the session state and only refuses to go below zero.
			if (tag1.num > 0) {
				tag1.num--;
				mTotalPrice -= tag1.price;
				mSureTotalPrice = mTotalPrice;
				// Every discount tier whose premiss the undiscounted total reaches overwrites the
				// result, so the last qualifying tier in list order wins. With tiers of 100 at 95
				// and 200 at 90, a total of 300 gives 300 * 90 / 100 = 270.
				if (mGoodsDetailInfo.discountInfo != null) {
					DiscountInfo item;
					for (int i = 0; i < mGoodsDetailInfo.discountInfo
							.size(); i++) {
						item = mGoodsDetailInfo.discountInfo.get(i);
						if (mTotalPrice >= item.premiss) {
							mSureTotalPrice = (float) (mTotalPrice
									* item.value / 100.0);
						}
					}
				}
				mTotalPriceTv.setText("¥" + mSureTotalPrice);
				mGroupAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.plus:
			if (mBatchIndex != -1) {
				// A session whose endflag is not 0 refuses additions and shows its peopleinfo text
				// instead.
				if (mGoodsDetailInfo.batchInfo.get(mBatchIndex).endflag == 0) {
					// Places still free count people already booked on the session plus everyone
					// chosen here: a family group takes a place for each of its people (1成人+1儿童
					// two, 2成人+1儿童 and 1成人+2儿童 three).
					int nowCount = mGoodsDetailInfo.batchInfo
							.get(mBatchIndex).adultcount
							+ mGoodsDetailInfo.batchInfo.get(mBatchIndex)
									.childcount;
					int maxCount = mGoodsDetailInfo.batchInfo
							.get(mBatchIndex).count;
					for (ChooseGroupInfo item : mGroupData) {
						nowCount += item.num * people(item);
					}
					ChooseGroupInfo tag2 = (ChooseGroupInfo) v.getTag();
					// Example: count 10, with 6 booked and one 2成人+1儿童 group chosen, gives
					// nowCount 9. One more 1成人+1儿童 group needs 2 places, makes 11, and is refused.
					if (nowCount + people(tag2) <= maxCount) {
						tag2.num++;
						mTotalPrice += tag2.price;
						mSureTotalPrice = mTotalPrice;
						if (mGoodsDetailInfo.discountInfo != null) {
							DiscountInfo item;
							for (int i = 0; i < mGoodsDetailInfo
									.discountInfo.size(); i++) {
								item = mGoodsDetailInfo.discountInfo
										.get(i);
								if (mTotalPrice >= item.premiss) {
									mSureTotalPrice = (float) (mTotalPrice
											* item.value / 100.0);
								}
							}
						}
						mTotalPriceTv.setText("¥" + mSureTotalPrice);
						mGroupAdapter.notifyDataSetChanged();
					} else {
						show("名额已满");
					}
				} else {
					show(mGoodsDetailInfo.batchInfo.get(mBatchIndex)
							.peopleinfo);
				}
			} else {
				show("请选择场次");
			}
			break;
		}
	}

	/**
	 * Draws one row per ChooseGroupInfo with its current count, pricing type 1 rows per person and
	 * all others per group.
	 */
	class GroupAdapter extends CommonAdapter<ChooseGroupInfo> {

		public GroupAdapter(Context context, List<ChooseGroupInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, ChooseGroupInfo item) {
			helper.setText(R.id.name, item.name);
			TextView price = (TextView) helper.getView(R.id.price);
			if (item.type == 1) {
				price.setText(Html.fromHtml("¥<font color=\"#FF5E5E\">"
						+ item.price + "</font>/人"));
			} else {
				price.setText(Html.fromHtml("¥<font color=\"#FF5E5E\">"
						+ item.price + "</font>/组"));
			}
			ImageView minus = (ImageView) helper.getView(R.id.minus);
			helper.setText(R.id.number, Integer.toString(item.num));
			ImageView plus = (ImageView) helper.getView(R.id.plus);
			// Each row's icons carry their item as tag, so onClick knows which count to change.
			// Tags and listeners are set on every bind because row views are reused.
			minus.setTag(item);
			plus.setTag(item);
			minus.setOnClickListener(ChooseEventNumActivity.this);
			plus.setOnClickListener(ChooseEventNumActivity.this);
		}

	}

	/** The places a group takes: one a person, or the two or three people of a family group. */
	private static int people(ChooseGroupInfo group) {
		return group.type == 1 ? 1 : group.id == 0 ? 2 : 3;
	}

	class EventAdapter extends CommonAdapter<BatchInfo> {
		/**
		 * Number of rows shown, never more than the sessions held. It starts at 1, so only the
		 * selected session, kept at index 0, is visible.
		 */
		public int count = 1;

		public EventAdapter(Context context, List<BatchInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public int getCount() {
			// Caps the visible rows at count without going past the real list size.
			return Math.min(count, super.getCount());
		}

		@Override
		public void convert(ViewHolder helper, BatchInfo item) {
			ImageView img = (ImageView) helper.getView(R.id.img);
			RadioButton check = (RadioButton) helper.getView(R.id.check);
			// Every row shows the goods name and image, so rows differ only in people info, the
			// start date (the first 10 characters of startTime) and the check state.
			helper.setText(R.id.name,
					mGoodsDetailInfo.name);
			mImageLoader.loadImage(img, "http://www.travel.example/Public/upload/"
					+ mGoodsDetailInfo.imgUrl);
			helper.setText(R.id.desc, item.peopleinfo);
			helper.setText(R.id.price, item.startTime.substring(0, 10));
			check.setChecked(item.isChoosed);
			// Rendering the row that is checked writes its position back into mBatchIndex.
			if (item.isChoosed) {
				mBatchIndex = getPosition();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the session already chosen does nothing. With the chosen session kept at index
		// 0, that is normally the top row.
		if (mBatchIndex != position){
			// A closed session shows its peopleinfo text and changes nothing.
			if (mGoodsDetailInfo.batchInfo.get(position).endflag == 0) {
				// Counts and both totals are cleared because capacity was checked against the
				// previous session.
				for (ChooseGroupInfo item : mGroupData) {
					item.num = 0;
				}
				mSureTotalPrice = 0;
				mTotalPrice = 0;
				mTotalPriceTv.setText("¥0.0");
				mGroupAdapter.notifyDataSetChanged();
				ArrayList<BatchInfo> batchList = new ArrayList<BatchInfo>();
				// The chosen session is moved to the front and the list is rebuilt in place, so
				// the one-row view shows it. mBatchIndex is updated again when that row is next
				// drawn.
				for (int i = 0; i < mGoodsDetailInfo.batchInfo.size(); i++) {
					if (i == position) {
						batchList.add(0, mGoodsDetailInfo.batchInfo.get(i));
						mGoodsDetailInfo.batchInfo.get(i).isChoosed = true;
					} else {
						batchList.add(mGoodsDetailInfo.batchInfo.get(i));
						mGoodsDetailInfo.batchInfo.get(i).isChoosed = false;
					}
				}
				mGoodsDetailInfo.batchInfo.clear();
				mGoodsDetailInfo.batchInfo.addAll(batchList);
				// The list collapses back to one row, which now shows the new choice.
				mEventAdapter.count = 1;
				mEventAdapter.notifyDataSetChanged();
			} else {
				show(mGoodsDetailInfo.batchInfo.get(position)
						.peopleinfo);
			}
		}
	}
}
