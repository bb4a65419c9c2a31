/*
 * Shows search results for the filter map passed in the extra_data extra, in one of three sort
 * orders chosen by orderType 6, 1 or 3. Each order has its own list and adapter, so switching
 * order swaps the adapter and keeps the pages already loaded for the other orders. initData sends
 * the first request, and tapping a sort label or pulling up calls requestData, which picks the
 * next page from the size of that order's list. Results come back through onProcessUiResult, which
 * appends them to the list matching the orderType the request was sent with. Tapping a row opens
 * ActivityDetailActivity with that item's id.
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
import com.app.taozhihang.bean.GoodsInfo;
import com.app.taozhihang.db.UserInfoPreferences;
import com.app.taozhihang.logic.GoodsProcessor;
import com.app.taozhihang.util.PageCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    PullToRefreshListView mRefreshLv;

    DefaultImageLoader mImageLoader;

    TextView mOrderByNum;
    TextView mOrderByDistance;
    TextView mOrderByPrice;

    TextView mTitle;

    ListView mListView;

    /**
     * Numbered by order: 1 pairs with orderType 6, 2 with 1, and 3 with 3. The same pairing is
     * repeated in onClick, requestData, onItemClick and onProcessUiResult, so adding an order
     * means changing all of them.
     */
    ResultAdapter mResultAdapter1;
    ResultAdapter mResultAdapter2;
    ResultAdapter mResultAdapter3;

    ArrayList<GoodsInfo> mActDatas1;
    ArrayList<GoodsInfo> mActDatas2;
    ArrayList<GoodsInfo> mActDatas3;

    /**
     * Starts as the map from the launching screen and then holds the current orderType, page and
     * location keys. Its orderType names the active sort, which onItemClick and pull-up use to
     * pick a list.
     */
    HashMap<String, String> mRequestData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_result);

        Button lBtn = (Button) findViewById(R.id.LButton);

        mTitle = (TextView) findViewById(R.id.title);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header_layout);
        header.setOnClickListener(this);

        mOrderByNum = (TextView) findViewById(R.id.order_num);
        mOrderByDistance = (TextView) findViewById(R.id.order_distance);
        mOrderByPrice = (TextView) findViewById(R.id.order_price);

        mRefreshLv = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pull-up loading is on, and it fetches the next page; the pull-down handler is
        // empty.
        mRefreshLv.setPullRefreshEnabled(false);
        mRefreshLv.setPullLoadEnabled(true);
        mRefreshLv.setScrollLoadEnabled(false);
        mRefreshLv.setOnRefreshListener(mOnRefreshListener2);
        mListView = mRefreshLv.getRefreshableView();
        mListView.setSelector(R.color.transparent);
        mListView.setDivider(getResources().getDrawable(R.color.common_line));
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(this);
        mListView.setVerticalScrollBarEnabled(false);

        lBtn.setOnClickListener(this);

        mOrderByNum.setOnClickListener(this);
        mOrderByDistance.setOnClickListener(this);
        mOrderByPrice.setOnClickListener(this);

        mListView.setOnItemClickListener(this);

        initData();
    }

    private void initData() {
        mImageLoader = new DefaultImageLoader(new BaseImageLoader.LoaderConfig(
                R.drawable.listpic_default, 1, ImageType.AVATAR_IMG, false, 0));
        mActDatas1 = new ArrayList<GoodsInfo>();
        mActDatas2 = new ArrayList<GoodsInfo>();
        mActDatas3 = new ArrayList<GoodsInfo>();

        mResultAdapter1 = new ResultAdapter(this, mActDatas1,
                R.layout.lv_search_result_item);
        mResultAdapter2 = new ResultAdapter(this, mActDatas2,
                R.layout.lv_search_result_item);
        mResultAdapter3 = new ResultAdapter(this, mActDatas3,
                R.layout.lv_search_result_item);

        // Sort 6 is the starting order, so its adapter is shown first and orderType is set to 6
        // below.
        mListView.setAdapter(mResultAdapter1);

        // The cast expects a HashMap<String, String> under extra_data, as SearchActivity puts
        // there; the first request uses the caller's page and pagecount values.
        mRequestData = (HashMap<String, String>) getIntent().getExtras().get(
                "extra_data");

        mRequestData.put("orderType", "6");
        // 经纬度
        mRequestData.put("latClient", UserInfoPreferences.getInstance()
                .getLatitude());
        mRequestData.put("lngClient", UserInfoPreferences.getInstance()
                .getLongitude());

        // Type searches from SearchActivity carry no keyword[0] key, so in that case the title
        // gets null.
        mTitle.setText(mRequestData.get("keyword[0]"));

        // The dialog is shown only here, and it is dismissed on every reply.
        mDialog = CustomProgressDialog.createDialog(this, true, "正在加载中...");
        mDialog.show();

        processAction(GoodsProcessor.getInstance(), 4005, new HashMap<String, String>(mRequestData));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.LButton:
                finish();
                break;
            case R.id.header_layout:
                mListView.smoothScrollToPosition(0);
                break;
            case R.id.order_num:
                // Tapping the active order does nothing. Otherwise the labels are recoloured, that
                // order's adapter is shown and its next page is requested; if that list already
                // holds pages, the request fetches the page after them rather than reloading.
                if (!mRequestData.get("orderType").equals("6")) {
                    mOrderByNum.setTextColor(getResources()
                            .getColor(R.color.green));
                    mOrderByDistance.setTextColor(getResources().getColor(
                            R.color.gray));
                    mOrderByPrice.setTextColor(getResources().getColor(
                            R.color.gray));

                    mListView.setAdapter(mResultAdapter1);
                    requestData("6");
                }
                break;
            case R.id.order_distance:
                if (!mRequestData.get("orderType").equals("1")) {
                    mOrderByNum.setTextColor(getResources().getColor(
                            R.color.gray));
                    mOrderByDistance.setTextColor(getResources().getColor(
                            R.color.green));
                    mOrderByPrice.setTextColor(getResources().getColor(
                            R.color.gray));

                    mListView.setAdapter(mResultAdapter2);
                    requestData("1");
                }
                break;
            case R.id.order_price:
                if (!mRequestData.get("orderType").equals("3")) {
                    mOrderByNum.setTextColor(getResources().getColor(
                            R.color.gray));
                    mOrderByDistance.setTextColor(getResources().getColor(
                            R.color.gray));
                    mOrderByPrice.setTextColor(getResources().getColor(
                            R.color.green));

                    mListView.setAdapter(mResultAdapter3);
                    requestData("3");
                }
                break;
            default:
                break;
        }
    }

    private void requestData(String orderType) {
        mRequestData.put("orderType", orderType);

        // The page comes from how many items that order's list already holds, so each order pages
        // on its own.
        if (orderType.equals("6")) {
            mRequestData.put("page", Integer.toString(PageCount
                    .countNextPageNumber(mActDatas1.size())));
        } else if (orderType.equals("1")) {
            mRequestData.put("page", Integer.toString(PageCount
                    .countNextPageNumber(mActDatas2.size())));
        } else if (orderType.equals("3")) {
            mRequestData.put("page", Integer.toString(PageCount
                    .countNextPageNumber(mActDatas3.size())));
        }
        mRequestData.put("pagecount", "10");
        // Each request carries its own copy, so a later change of order leaves its orderType as sent.
        processAction(GoodsProcessor.getInstance(), 4005, new HashMap<String, String>(mRequestData));
    }

    class ResultAdapter extends CommonAdapter<GoodsInfo> {

        public ResultAdapter(Context context, List<GoodsInfo> mDatas,
                             int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, GoodsInfo item) {
            ImageView img = (ImageView) helper.getView(R.id.img);
            helper.setText(R.id.title, item.name);
            helper.setText(R.id.date, item.startDate + "-" + item.endDate);
            helper.setText(R.id.week_day, item.weekDay);
            helper.setText(R.id.num, "已报名" + item.buyCount + "人");

            String distance = "";
            // Distances of 1000 and up show in kilometres with two decimals, so 2350 shows as
            // 2.35km; smaller ones show as given with an m suffix.
            if (item.distance >= 1000) {
                distance = String.format("%.2fkm", (item.distance / 1000.0));
            } else {
                distance = item.distance + "m";
            }

            helper.setText(R.id.distance, distance);

            mImageLoader.loadImage(img, "http://www.server.example/Public/upload/"
                    + item.imgUrl);

            ImageView status = (ImageView) helper.getView(R.id.status);
            // Status codes 0 to 3 each pick an icon: joining, finished, baochang and baoman.
            if (item.status == 0) {
                status.setImageResource(R.drawable.joining);
            } else if (item.status == 1) {
                status.setImageResource(R.drawable.finished);
            } else if (item.status == 2) {
                status.setImageResource(R.drawable.baochang);
            } else if (item.status == 3) {
                status.setImageResource(R.drawable.baoman);
            }

            TextView price = (TextView) helper.getView(R.id.price);
            // The price is rendered as HTML, as a large ¥ amount followed by a small 起.
            price.setText(Html.fromHtml("<big>¥" + item.price
                    + "</big><small>起</small>"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent in = new Intent(this, ActivityDetailActivity.class);

        // The position indexes the list for the active orderType, which is the list whose adapter
        // is shown.
        if (mRequestData.get("orderType").equals("6")) {
            in.putExtra("extra_data", mActDatas1.get(position).id);
        } else if (mRequestData.get("orderType").equals("1")) {
            in.putExtra("extra_data", mActDatas2.get(position).id);
        } else if (mRequestData.get("orderType").equals("3")) {
            in.putExtra("extra_data", mActDatas3.get(position).id);
        }
        startActivity(in);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up reuses requestData with the current order, so it loads that order's next
            // page.
            requestData(mRequestData.get("orderType"));
        }
    };

    @Override
    protected void onProcessUiResult(Request request, Response response) {
        super.onProcessUiResult(request, response);
        // The dialog is dismissed on every reply, including later page loads when it is no longer
        // showing.
        mDialog.dismiss();

        if (response.getResultCode() == 0) {
            ArrayList<GoodsInfo> tmp = (ArrayList<GoodsInfo>) response
                    .getResultData();
            // An empty or null result, or a nonzero result code, is taken as the end of the list
            // and shows the 所有活动加载完成 message.
            if (tmp != null && tmp.size() > 0) {
                HashMap<String, String> requestData = (HashMap<String, String>) request
                        .getData();

                // The list is picked by the orderType in request.getData(), not the current one. A
                // reply that arrives after the user switches order therefore still joins the list
                // it was requested for.
                if (requestData.get("orderType").equals("6")) {
                    mActDatas1.addAll(tmp);
                    mResultAdapter1.notifyDataSetChanged();
                } else if (requestData.get("orderType").equals("1")) {
                    mActDatas2.addAll(tmp);
                    mResultAdapter2.notifyDataSetChanged();
                } else if (requestData.get("orderType").equals("3")) {
                    mActDatas3.addAll(tmp);
                    mResultAdapter3.notifyDataSetChanged();
                }
            } else {
                show("所有活动加载完成");
            }
        } else {
            show("所有活动加载完成");
        }

        // Called in every case so that the pull-up footer stops its loading state.
        mRefreshLv.onPullUpRefreshComplete();
    }
}
