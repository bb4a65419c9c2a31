/*
 * Shows every evaluation of one goods item as a list that grows by pull-up paging, with the
 * average star rating shown above it. onCreate reads the goods id from the launching intent and
 * sends the first request. Each later pull-up calls requestData again, and onProcessUiResult
 * appends the returned page to mEvaluationData, which the adapter renders in place. The page
 * number sent is derived from how many items are already held, so the list itself is the paging
 * state. Tapping any photo attached to a row opens the image viewer with all of that row's photos.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.CircleImageView;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshBase;
import cn.weldabex.lib.view.updownrefresh.PullToRefreshListView;

import com.app.taozhihang.R;
import com.app.taozhihang.TaoApp;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.EvaluationInfo;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.util.PageCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 所有评价
 */
public class UserEvaluationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the average star value taken from the first item of the latest non-empty page.
     */
    RatingBar mRatingBar;
    TextView mScore;
    String mGoodsId;
    /**
     * Backing list shared with mAdapter; it is only ever appended to, and its size decides which
     * page is requested next.
     */
    ArrayList<EvaluationInfo> mEvaluationData;
    HashMap<String, String> mRequestData;
    EvaluationAdapter mAdapter;
    /**
     * The two avatar loaders differ only in their first config argument, R.drawable.man versus
     * R.drawable.female, while mImageLoader uses R.drawable.listpic_default for review photos.
     */
    DefaultImageLoader mManHeadImageLoader;
    DefaultImageLoader mFamleHeadImageLoader;

    ListView mListView;
    PullToRefreshListView mRefreshLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluation_list2);

        TextView title = (TextView) findViewById(R.id.title);
        Button lBtn = (Button) findViewById(R.id.LButton);

        title.setText("全部评价");
        lBtn.setOnClickListener(this);

        mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
        mScore = (TextView) findViewById(R.id.score);
        mRefreshLv = (PullToRefreshListView) findViewById(R.id.listview);
        // Pull-down refresh and automatic loading on scroll are off, so new pages arrive only
        // through onPullUpToRefresh.
        mRefreshLv.setPullRefreshEnabled(false);
        mRefreshLv.setPullLoadEnabled(true);
        mRefreshLv.setScrollLoadEnabled(false);
        mRefreshLv.setOnRefreshListener(mOnRefreshListener);
        mListView = mRefreshLv.getRefreshableView();
        mListView.setSelector(R.color.transparent);
        mListView.setDivider(getResources().getDrawable(R.color.common_line));
        mListView.setDividerHeight(1);
        mListView.setVerticalScrollBarEnabled(false);

        // mImageLoader is not declared in this class; it loads review photos, while the two
        // loaders below load avatars picked by the reviewer's sex in convert.
        mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
        mManHeadImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.man, 1, ImageType.AVATAR_IMG, false, 0));
        mFamleHeadImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.female, 1, ImageType.AVATAR_IMG, false, 0));
        mEvaluationData = new ArrayList<>();
        mListView.setAdapter(mAdapter = new EvaluationAdapter(this, mEvaluationData, R.layout.lv_evaluation_item));

        // The goods id arrives as a string under "extra_data", and UserEvaluationFragment.onClick
        // puts it there from its int id; getExtras() must be non-null, so the activity has to be
        // started with that extra.
        mGoodsId = getIntent().getExtras().getString("extra_data");
        // Loads the first page at once; later pages come only from pull-up.
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the two avatar loaders created in onCreate once the activity is destroyed.
        mManHeadImageLoader.stop();
        mFamleHeadImageLoader.stop();
    }

    /**
     * Builds a fresh parameter map on each call with a page size of 10; the page number comes from
     * PageCount.countNextPageNumber applied to the number of items already loaded, so the
     * requested page advances only after a non-empty page has been appended.
     */
    private void requestData() {
        mRequestData = new HashMap<String, String>();
        mRequestData.put("goodsid", mGoodsId);
        mRequestData.put("pagecount", "10");
        mRequestData.put("page", Integer.toString(PageCount.countNextPageNumber(mEvaluationData.size())));
        // Hands the map to GoodsProcessor under action code 4007; the reply's result code and data
        // are read in onProcessUiResult below.
        processAction(GoodsProcessor.getInstance(), 4007, mRequestData);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onProcessUiResult(Request request, Response response) {
        super.onProcessUiResult(request, response);
        // A result code of 0 with a non-empty list appends the page; any other code, or an empty
        // or null list, shows the all-loaded message and leaves the data unchanged.
        if (response.getResultCode() == 0) {
            ArrayList<EvaluationInfo> tmp = (ArrayList<EvaluationInfo>) response.getResultData();
            if (tmp != null && tmp.size() > 0) {
                mEvaluationData.addAll(tmp);
                mAdapter.notifyDataSetChanged();
                // The header rating is refreshed from the first item of each new page, e.g.
                // avgStar 4.25 sets the bar to 4.25 and the text to "4.25".
                mRatingBar.setRating(tmp.get(0).avgStar);
                mScore.setText(tmp.get(0).avgStar + "");
            } else {
                show("所有评价加载完成");
            }
        } else {
            show("所有评价加载完成");
        }
        // Runs on every outcome, so the pull-up footer always leaves its loading state even when
        // nothing was added.
        mRefreshLv.onPullUpRefreshComplete();
    }

    /**
     * Binds one EvaluationInfo to a row of R.layout.lv_evaluation_item; CommonAdapter supplies the
     * ViewHolder and calls convert for each row.
     */
    class EvaluationAdapter extends CommonAdapter<EvaluationInfo> {

        public EvaluationAdapter(Context context, List<EvaluationInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, EvaluationInfo item) {
            CircleImageView userImg = helper.getView(R.id.userImg);
            // Reviewers whose sex is "男" get the man loader; any other value gets the female one.
            if (item.sex.equals("男")) {
                mManHeadImageLoader.loadImage(userImg, "http://www.shop.example/Public/upload/" + item.userHeadImg);
            } else {
                mFamleHeadImageLoader.loadImage(userImg, "http://www.shop.example/Public/upload/" + item.userHeadImg);
            }

            helper.setText(R.id.userName, item.userName);
            helper.setText(R.id.updateTime, item.updateTime);
            helper.setText(R.id.content, item.content);

            RatingBar bar = helper.getView(R.id.ratingBar);
            bar.setRating(item.score);

            ImageView img1 = helper.getView(R.id.img1);
            ImageView img2 = helper.getView(R.id.img2);
            ImageView img3 = helper.getView(R.id.img3);

            // Collects full URLs of only the photos present, in slot order, so with img1 and img3
            // set and img2 empty the list is [img1, img3] and img2 is hidden.
            ArrayList<String> imgs = new ArrayList<>();
            // Each slot sets visibility in both branches, so a row view that is reused for another
            // item never keeps the previous item's photo showing.
            if (!StringUtil.isNullOrEmpty(item.img1)) {
                img1.setVisibility(View.VISIBLE);
                imgs.add("http://www.shop.example/Public/upload/" + item.img1);
                mImageLoader.loadImage(img1, "http://www.shop.example/Public/upload/" + item.img1);
            } else {
                img1.setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(item.img2)) {
                img2.setVisibility(View.VISIBLE);
                imgs.add("http://www.shop.example/Public/upload/" + item.img2);
                mImageLoader.loadImage(img2, "http://www.shop.example/Public/upload/" + item.img2);
            } else {
                img2.setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(item.img3)) {
                img3.setVisibility(View.VISIBLE);
                imgs.add("http://www.shop.example/Public/upload/" + item.img3);
                mImageLoader.loadImage(img3, "http://www.shop.example/Public/upload/" + item.img3);
            } else {
                img3.setVisibility(View.GONE);
            }
            // All three views carry the same list, so whichever one is tapped, the viewer gets
            // every photo of the row.
            img1.setTag(imgs);
            img2.setTag(imgs);
            img3.setTag(imgs);
            img1.setOnClickListener(listener);
            img2.setOnClickListener(listener);
            img3.setOnClickListener(listener);
        }

        /**
         * One listener per adapter serves every photo view; it reads the list from the tapped
         * view's tag and always starts at index 0, so tapping the second photo still opens on the
         * first.
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaoApp.getContext(), ImageListViewerActivity.class);
                intent.putStringArrayListExtra("image_list_path", (ArrayList) v.getTag());
                intent.putExtra("image_from_server", true);
                intent.putExtra("image_current_index", 0);
                // The start goes through TaoApp.getContext() rather than this activity, and
                // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
                // that is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TaoApp.getContext().startActivity(intent);
            }
        };
    }

    /**
     * Pull-down is disabled in onCreate, so only the pull-up callback does any work, asking for
     * the next page.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            requestData();
        }
    };
}
