/*
 * Loads one activity by the goods id in its intent through action 4006. The reply fills the
 * screen, the related list and the comments fragment. onProcessUiResult receives every reply:
 * errors show a message, 4006 stores mGoodsInfo, and the collect replies update collectId. A
 * non-zero collectId marks the activity as collected and chooses the button text. Clicks other
 * than back do nothing until mGoodsInfo is set, and collecting and booking first pass through
 * signedIn.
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
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.NoScrollListView;
import cn.weldabex.lib.view.alert.CustomProgressDialog;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.logic.OwnerProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity, asked by its goods id (int extra "extra_data"): what 4006 answers, its comments,
 * collecting (2013 / 2017), its partners, its detail page, related activities and booking.
 */
public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	int mGoodsId;
	GoodsInfo mGoodsInfo;
	Button mCollectBtn;
	NoScrollListView mRelatedLv;
	/**
	 * Backs the related list's adapter. The click handler reads from the same list, so list
	 * positions match.
	 */
	ArrayList<GoodsInfo> mRelatedData = new ArrayList<GoodsInfo>();
	UserEvaluationFragment mEvaluationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		((TextView) findViewById(R.id.title)).setText(R.string.activity_detail);
		mCollectBtn = (Button) findViewById(R.id.RButton);
		// The title bar's right button serves as the collect toggle on this screen.
		mCollectBtn.setVisibility(View.VISIBLE);
		mRelatedLv = (NoScrollListView) findViewById(R.id.related);
		int[] clickable = { R.id.LButton, R.id.RButton, R.id.partner, R.id.detail_page, R.id.book };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		mRelatedLv.setOnItemClickListener(this);
		mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(
				R.drawable.listpic_default, 1, ImageType.OTHERS_IMG, false, 0));
		mRelatedLv.setAdapter(new RelatedAdapter(this, mRelatedData, R.layout.lv_act_calendar_content_item));

		// Defaults to 0 when the extra is missing; the request is sent either way.
		mGoodsId = getIntent().getIntExtra("extra_data", 0);
		mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
		mDialog.show();
		processAction(GoodsProcessor.getInstance(), 4006, mGoodsId);
	}

	private void showDetail() {
		GoodsInfo g = mGoodsInfo;
		// The image URL is a fixed upload folder followed by the goods' image path.
		mImageLoader.loadImage((ImageView) findViewById(R.id.img),
				"http://www.goods-service.example/Public/upload/" + g.imgUrl);
		((TextView) findViewById(R.id.name)).setText(g.name);
		((TextView) findViewById(R.id.address)).setText(g.addressInfo);
		((TextView) findViewById(R.id.date)).setText(g.startDate + "-" + g.endDate);
		((TextView) findViewById(R.id.price)).setText(Html.fromHtml("<big>¥" + g.price + "</big><small>起</small>"));
		((TextView) findViewById(R.id.count)).setText("共" + g.count + "场  已报名" + g.buyCount + "人");
		((TextView) findViewById(R.id.feature)).setText(g.feature);
		showCollect();
		if (g.relationGoods != null) {
			// Items are appended, not replaced; showDetail runs once for each successful 4006
			// reply.
			mRelatedData.addAll(g.relationGoods);
			((CommonAdapter<?>) mRelatedLv.getAdapter()).notifyDataSetChanged();
		}
		// The comments part loads once its view exists.
		mEvaluationFragment = new UserEvaluationFragment(g.id, g.commentCount);
		getSupportFragmentManager().beginTransaction().add(R.id.evaluation, mEvaluationFragment).commit();
		// Runs the add immediately, so setPageData reaches a fragment that is already attached.
		getSupportFragmentManager().executePendingTransactions();
		mEvaluationFragment.setPageData(g.id, g.commentCount);
	}

	private void showCollect() {
		mCollectBtn.setText(mGoodsInfo.collectId != 0 ? R.string.uncollect : R.string.collect);
	}

	/** An unsigned user is sent to sign in first, as the home screen does. */
	private boolean signedIn() {
		// Any non-empty stored token counts as signed in. Otherwise LoginActivity opens with extra
		// 1, and the false result stops the caller.
		if (!StringUtil.isNullOrEmpty(UserInfoPreferences.getInstance().getToken())) {
			return true;
		}
		Intent in = new Intent(this, LoginActivity.class);
		in.putExtra("extra_data", 1);
		startActivity(in);
		show("请先登录账号");
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LButton) {
			finish();
			return;
		}
		// Until the 4006 reply arrives, only the back button responds.
		if (mGoodsInfo == null) {
			return;
		}
		Intent in;
		switch (v.getId()) {
		case R.id.RButton:
			if (signedIn()) {
				// A non-zero collectId sends 2017 to remove the collection by that id; zero sends
				// 2013 to add one by goods id.
				if (mGoodsInfo.collectId != 0) {
					processAction(OwnerProcessor.getInstance(), 2017, mGoodsInfo.collectId);
				} else {
					processAction(OwnerProcessor.getInstance(), 2013, mGoodsInfo.id);
				}
			}
			break;
		case R.id.partner:
			in = new Intent(this, PartnerListActivity.class);
			in.putExtra("extra_data", mGoodsInfo.id);
			startActivity(in);
			break;
		case R.id.detail_page:
			in = new Intent(this, WebActivity.class);
			in.putExtra("extra_data", mGoodsInfo.name);
			in.putExtra("extra_data2", mGoodsInfo.detailUrl);
			startActivity(in);
			break;
		case R.id.book:
			// When there are no batches, only a message appears, with no sign-in prompt. Otherwise
			// the whole GoodsInfo goes to ChooseEventNumActivity.
			if (mGoodsInfo.batchInfo == null || mGoodsInfo.batchInfo.isEmpty()) {
				show("暂无可报名的场次");
			} else if (signedIn()) {
				in = new Intent(this, ChooseEventNumActivity.class);
				in.putExtra("extra_data", mGoodsInfo);
				startActivity(in);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens another detail screen for the related activity on top of this one.
		Intent in = new Intent(this, ActivityDetailActivity.class);
		in.putExtra("extra_data", mRelatedData.get(position).id);
		startActivity(in);
	}

	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// Every reply closes the loading dialog, including replies to collect requests.
		mDialog.dismiss();
		if (response.getResultCode() != 0) {
			// Shows the server's failure text, or a general one when it sends none; nothing else
			// changes.
			show(StringUtil.isNullOrEmpty(response.getResultDesc()) ? "加载失败" : response.getResultDesc());
			return;
		}
		switch (request.getActionId()) {
		case 4006:
			mGoodsInfo = (GoodsInfo) response.getResultData();
			if (mGoodsInfo != null) {
				showDetail();
			}
			break;
		case 2013:
			if (response.getResultData() != null) {
				// The reply carries the new collect id, which is later used to undo the
				// collection.
				mGoodsInfo.collectId = (Integer) response.getResultData();
				showCollect();
				show("收藏成功");
			}
			break;
		case 2017:
			// collectId is now 0, so the next click collects again.
			mGoodsInfo.collectId = 0;
			showCollect();
			show("已取消收藏");
			break;
		}
	}

	class RelatedAdapter extends CommonAdapter<GoodsInfo> {

		public RelatedAdapter(Context context, List<GoodsInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, GoodsInfo item) {
			// Each row shows image, name, date span and price in the same format as the top of the
			// screen.
			mImageLoader.loadImage((ImageView) helper.getView(R.id.img),
					"http://www.goods-service.example/Public/upload/" + item.imgUrl);
			helper.setText(R.id.title, item.name);
			helper.setText(R.id.date, item.startDate + "-" + item.endDate);
			((TextView) helper.getView(R.id.price)).setText(Html.fromHtml("<big>¥" + item.price + "</big><small>起</small>"));
		}
	}
}
