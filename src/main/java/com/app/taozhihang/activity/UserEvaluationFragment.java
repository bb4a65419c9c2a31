/*
 * Shows the most recent evaluations of a goods item inside a larger page, with the average rating
 * above them and a link to the full list. The goods id and total count come from the constructor's
 * arguments or from setPageData. Only setPageData triggers a request, and it depends on the views
 * that onCreateView creates. Each reply appends up to 50 items to mEvaluationData and then sets
 * the list's height from the item count. Tapping the count link opens UserEvaluationActivity for
 * the same goods id.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseFragment;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.CircleImageView;
import cn.weldabex.lib.view.NoScrollListView;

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
 * 最近评论
 */
public class UserEvaluationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set either through the constructor, which also keeps them in the arguments for a fragment
     * the system recreates, or through setPageData.
     */
    int goodsId;
    /**
     * Total evaluation count; it is used only for the link text and the link's visibility, never
     * for paging.
     */
    int allCount;

    TextView mScore;
    RatingBar mRatingBar;
    View mView;
    HashMap<String, String> mRequestData;
    /**
     * Only ever appended to; its size gives the next page number.
     */
    ArrayList<EvaluationInfo> mEvaluationData;
    EvaluationAdapter mAdapter;
    NoScrollListView mListView;
    /**
     * Link to the full list; assigned in onCreateView and its text updated by setPageData.
     */
    TextView lookAll;

    DefaultImageLoader mManHeadImageLoader;
    DefaultImageLoader mFamleHeadImageLoader;

    /**
     * onCreateView reads the arguments back, so the keys written here must match the ones read
     * there.
     */
    public UserEvaluationFragment(int goodsId, int allCount) {
        this.goodsId = goodsId;
        this.allCount = allCount;
        Bundle args = new Bundle();
        args.putInt("goodsId", goodsId);
        args.putInt("allCount", allCount);
        setArguments(args);
    }

    /**
     * Must run after onCreateView, since lookAll is assigned only there; it updates the link text
     * but not its visibility, then requests the next page for the given id.
     */
    public void setPageData(int goodsId, int allCount) {
        this.goodsId = goodsId;
        this.allCount = allCount;
        lookAll.setText("查看全部" + allCount + "条评价");
        requestData();
    }

    /**
     * The system's constructor when it recreates the fragment: goodsId and allCount come back
     * from the arguments in onCreateView; without arguments they stay 0 until setPageData.
     */
    public UserEvaluationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take precedence over the fields, so a fragment built by the constructor or
        // recreated by the system gets the same id and count back.
        if (getArguments() != null) {
            goodsId = getArguments().getInt("goodsId");
            allCount = getArguments().getInt("allCount");
        }
        mView = inflater.inflate(R.layout.evaluation_list, container, false);
        mRatingBar = (RatingBar) mView.findViewById(R.id.ratingBar);
        mScore = (TextView) mView.findViewById(R.id.score);
        mListView = (NoScrollListView) mView.findViewById(R.id.listView);

        // Review photos use mImageLoader, which is not declared in this class; the two avatar
        // loaders below are picked by the reviewer's sex in convert.
        mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
        mManHeadImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.man, 1, ImageType.AVATAR_IMG, false, 0));
        mFamleHeadImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(R.drawable.female, 1, ImageType.AVATAR_IMG, false, 0));
        mEvaluationData = new ArrayList<>();
        // No request is made here; the list stays empty until setPageData runs.
        mListView.setAdapter(mAdapter = new EvaluationAdapter(getActivity(), mEvaluationData, R.layout.lv_evaluation_item));
        lookAll = (TextView) mView.findViewById(R.id.allCount);
        lookAll.setText("查看全部" + allCount + "条评价");
        lookAll.setOnClickListener(this);
        // The link is made visible only for a positive count; with 0 it keeps whatever visibility
        // the layout gives it.
        if (allCount > 0) {
            lookAll.setVisibility(View.VISIBLE);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both avatar loaders made in onCreateView.
        mManHeadImageLoader.stop();
        mFamleHeadImageLoader.stop();
    }

    /**
     * Same request shape as UserEvaluationActivity, but with pages of 50 and the int id turned
     * into a string; the page number depends on how many items are already held.
     */
    private void requestData() {
        mRequestData = new HashMap<String, String>();
        mRequestData.put("goodsid", Integer.toString(goodsId));
        mRequestData.put("pagecount", "50");
        mRequestData.put("page", Integer.toString(PageCount.countNextPageNumber(mEvaluationData.size())));
        processAction(GoodsProcessor.getInstance(), 4007, mRequestData);
    }


    @Override
    public void onClick(View v) {
        // Passes the id as a string under "extra_data", which is the key and type
        // UserEvaluationActivity.onCreate reads.
        Intent in = new Intent(getActivity(), UserEvaluationActivity.class);
        in.putExtra("extra_data", Integer.toString(goodsId));
        getActivity().startActivity(in);
    }

    @Override
    protected void onProcessUiResult(Request request, Response response) {
        super.onProcessUiResult(request, response);
        // Only a zero result code with a non-empty list changes anything; otherwise the screen
        // stays as it was and no message is shown.
        if (response.getResultCode() == 0) {
            ArrayList<EvaluationInfo> tmp = (ArrayList<EvaluationInfo>) response.getResultData();
            if (tmp != null && tmp.size() > 0) {
                mEvaluationData.addAll(tmp);
                mAdapter.notifyDataSetChanged();
                mRatingBar.setRating(tmp.get(0).avgStar);
                // Formats to one decimal place, so avgStar 4.25 shows "4.3" while the bar still
                // gets 4.25.
                mScore.setText(String.format("%.1f", tmp.get(0).avgStar));

                // The height is the total loaded count times 531 pixels, e.g. 3 items give 1593;
                // it is recomputed after every appended page.
                mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mEvaluationData.size() * 531));
            }
        }
    }

    /**
     * Binds each EvaluationInfo to R.layout.lv_evaluation_item in the same way as the activity's
     * adapter.
     */
    class EvaluationAdapter extends CommonAdapter<EvaluationInfo> {

        public EvaluationAdapter(Context context, List<EvaluationInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, EvaluationInfo item) {
            CircleImageView userImg = helper.getView(R.id.userImg);
            // "男" selects the man avatar loader; any other sex value uses the female one.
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

            // Holds full URLs of the photos present, in slot order; e.g. with only img2 set, the
            // list has one element and img1 and img3 are GONE.
            ArrayList<String> imgs = new ArrayList<>();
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
            // Because the three views share one list, any tapped photo opens the whole set.
            img1.setTag(imgs);
            img2.setTag(imgs);
            img3.setTag(imgs);
            img1.setOnClickListener(listener);
            img2.setOnClickListener(listener);
            img3.setOnClickListener(listener);
        }

        /**
         * Reads the photo list back from the tapped view's tag and always opens at index 0;
         * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through TaoApp.getContext()
         * rather than an activity.
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaoApp.getContext(), ImageListViewerActivity.class);
                intent.putStringArrayListExtra("image_list_path", (ArrayList) v.getTag());
                intent.putExtra("image_from_server", true);
                intent.putExtra("image_current_index", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TaoApp.getContext().startActivity(intent);
            }
        };
    }

    /**
     * On finger release, adds the view's scroll offset to its height and compares the sum with the
     * measured height of the list's first child; on an exact match, with data already loaded, it
     * asks for the next page. E.g. scrollY 400 plus height 600 against a child of 1000 triggers a
     * load, while scrollY 399 does not.
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    // measured height of the list's first child
                    int scrollViewMeasuredHeight = mListView.getChildAt(0).getMeasuredHeight();

                    // Reaching the top only prints to standard output; nothing else happens.
                    if (scrollY == 0) {
                        System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
                    }
                    if (scrollY + height == scrollViewMeasuredHeight) {
                        System.out.println("滑动到了底部 scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);

                        // Nothing is requested while the list is still empty.
                        if (mEvaluationData != null && mEvaluationData.size() > 0) {
                            requestData();
                        }

                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the touch unconsumed, so the view still handles the event
            // itself.
            return false;
        }
    }
}
