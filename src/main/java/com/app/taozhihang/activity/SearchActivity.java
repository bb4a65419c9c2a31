/*
 * Lets the user pick search filters and a keyword, then opens SearchResultActivity with them as a
 * string map under the extra_data key. onCreate binds the views and listeners and then calls
 * initData, which fills the four grids and seeds mRequestData with the default filters. Taps on
 * the age, time and day grids move the single chosen mark within that grid and write the matching
 * filter into mRequestData. The OK button or the keyboard search action adds the keyword and
 * paging fields and launches the search. A tap on the type grid skips all of this and starts a
 * search by type alone.
 */
package com.app.taozhihang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.view.NoScrollGridView;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.StringValue;
import com.app.taozhihang.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    NoScrollGridView mTypeGroup;

    NoScrollGridView mAgeGroup;

    NoScrollGridView mTimeGroup;

    NoScrollGridView mDayGroup;

    ArrayList<StringValue> mTypeData;

    ArrayList<StringValue> mAgeData;

    /**
     * Each ChooseAdapter is kept so that onItemClick can redraw its grid after changing the
     * isChoosed flags in the matching list.
     */
    ChooseAdapter mAgeAdpter;

    ArrayList<StringValue> mTimeData;

    ChooseAdapter mTimeAdpter;

    ArrayList<StringValue> mDayData;

    ChooseAdapter mDayAdpter;

    EditText mSearchEt;

    /**
     * Filter values shared between onItemClick, which rewrites them, and requestData, which adds
     * the keyword and paging keys and sends the whole map; each grid's keys hold only its latest
     * choice.
     */
    HashMap<String, String> mRequestData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);

        Button lBtn = (Button) findViewById(R.id.LButton);

        Button cancelBtn = (Button) findViewById(R.id.cancel);

        Button okBtn = (Button) findViewById(R.id.ok);

        mSearchEt = (EditText) findViewById(R.id.searchEt);

        mTypeGroup = (NoScrollGridView) findViewById(R.id.type);
        mAgeGroup = (NoScrollGridView) findViewById(R.id.age);
        mTimeGroup = (NoScrollGridView) findViewById(R.id.time);
        mDayGroup = (NoScrollGridView) findViewById(R.id.days);

        mSearchEt.setOnEditorActionListener(mSearchListener);

        lBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        mTypeGroup.setOnItemClickListener(this);
        mAgeGroup.setOnItemClickListener(this);
        mTimeGroup.setOnItemClickListener(this);
        mDayGroup.setOnItemClickListener(this);

        initData();
    }

    private void initData() {
        mTypeData = new ArrayList<StringValue>();
        mAgeData = new ArrayList<StringValue>();
        mTimeData = new ArrayList<StringValue>();
        mDayData = new ArrayList<StringValue>();

        // Tile order matters: onItemClick sends position + 1 as the type, so the first tile sends
        // 1 and the sixth sends 6.
        mTypeData.add(new StringValue(R.drawable.type1, "亲子短线"));
        mTypeData.add(new StringValue(R.drawable.type2, "成长体验"));
        mTypeData.add(new StringValue(R.drawable.type4, "知识探索"));
        mTypeData.add(new StringValue(R.drawable.type3, "兴趣发现"));
        mTypeData.add(new StringValue(R.drawable.type5, "冬夏令营"));
        mTypeData.add(new StringValue(R.drawable.type6, "假日长线"));
        mTypeGroup.setAdapter(new ModuleAdapter(this, mTypeData,
                R.layout.gv_home_item));

        // In each choice list the id equals the list index, which onItemClick relies on when it
        // matches item.id against the tapped position; the first entry, 不限, starts chosen to match
        // the 0 defaults set below.
        mAgeData.add(new StringValue(0, "不限", true));
        mAgeData.add(new StringValue(1, "3-4岁"));
        mAgeData.add(new StringValue(2, "5-6岁"));
        mAgeData.add(new StringValue(3, "7-9岁"));
        mAgeData.add(new StringValue(4, "10岁以上"));
        mAgeGroup.setAdapter(mAgeAdpter = new ChooseAdapter(this, mAgeData,
                R.layout.gv_half_circle_item));

        mTimeData.add(new StringValue(0, "不限", true));
        mTimeData.add(new StringValue(1, "本周活动"));
        mTimeData.add(new StringValue(2, "下周活动"));
        mTimeData.add(new StringValue(3, "寒暑假"));
        mTimeData.add(new StringValue(4, "小长假"));
        mTimeGroup.setAdapter(mTimeAdpter = new ChooseAdapter(this, mTimeData,
                R.layout.gv_half_circle_item));

        mDayData.add(new StringValue(0, "不限", true));
        mDayData.add(new StringValue(1, "半天"));
        mDayData.add(new StringValue(2, "1天"));
        mDayData.add(new StringValue(3, "2天"));
        mDayData.add(new StringValue(4, "3-5天"));
        mDayData.add(new StringValue(5, "5天以上"));
        mDayGroup.setAdapter(mDayAdpter = new ChooseAdapter(this, mDayData,
                R.layout.gv_half_circle_item));

        // The defaults mirror the preselected 不限 entries: agetype and duraltionytype are 0 for the
        // age and day grids, and subtype is 0 for the time grid.
        mRequestData = new HashMap<String, String>();

        mRequestData.put("agetype", "0");
        mRequestData.put("subtype", "0");
        mRequestData.put("duraltionytype", "0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LButton:
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                // 发送搜索数据
                requestData();
                break;

            default:
                break;
        }
    }

    // 根据关键字搜索
    private void requestData() {
        // The keyword is sent as a one-element list, keyword[0] with keywordCount 1; an empty
        // field still sends an empty keyword.
        mRequestData.put("keyword[0]", mSearchEt.getText().toString());
        mRequestData.put("keywordCount", "1");
        mRequestData.put("activityflag", "1");
        // Every search from this screen starts at page 1 with ten items per page;
        // SearchResultActivity works out later pages itself.
        mRequestData.put("page", "1");
        mRequestData.put("pagecount", "10");

        Intent in = new Intent(this, SearchResultActivity.class);
        in.putExtra("extra_data", mRequestData);
        startActivity(in);
    }

    TextView.OnEditorActionListener mSearchListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Some keyboards send a raw Enter key instead of the search action, and event is null
            // for plain IME actions, so both cases are checked. A raw Enter comes as a key-down
            // and a key-up; only the key-down searches, and both are taken.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // 发送搜索数据
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    requestData();
                }
                // Returning true for both Enter events keeps the field from acting on them
                // further, while other actions return false and get the default handling.
                return true;
            }
            return false;
        }
    };

    /**
     * Binds the type tiles; here the StringValue id is used as a drawable resource, unlike the
     * choice lists, where it is an index.
     */
    class ModuleAdapter extends CommonAdapter<StringValue> {

        public ModuleAdapter(Context context, List<StringValue> mDatas,
                             int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, StringValue item) {
            ((TextView) helper.getView(R.id.module_txt)).setText(item.name);
            ((ImageView) helper.getView(R.id.module_img)).setImageResource(item.id);
        }
    }

    // 半圆形按钮，和类型按钮不同
    class ChooseAdapter extends CommonAdapter<StringValue> {

        public ChooseAdapter(Context context, List<StringValue> mDatas,
                             int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        /**
         * Only the background shows the selection: the pressed drawable for the chosen entry and
         * the normal one otherwise. onItemClick changes isChoosed and calls notifyDataSetChanged
         * to redraw.
         */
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // All four grids share this listener, so they are told apart by their view id.
        if (parent.getId() == R.id.type) {
            // A fresh map is built here, so a type search carries no keyword and ignores the age,
            // time and day filters picked so far.
            HashMap<String, String> requestData = new HashMap<String, String>();

            requestData.put("type", Integer.toString(position + 1));
            requestData.put("activityflag", "1");
            requestData.put("page", "1");
            requestData.put("pagecount", "10");

            Intent in = new Intent(this, SearchResultActivity.class);
            in.putExtra("extra_data", requestData);
            startActivity(in);

        } else if (parent.getId() == R.id.age) {
            // Single choice: the loop marks the entry whose id equals the tapped position and
            // clears every other one. agetype becomes that position; for example, tapping 7-9岁 at
            // position 3 sends agetype 3.
            for (StringValue item : mAgeData) {
                if (item.id == position) {
                    item.isChoosed = true;
                    mRequestData.put("agetype", Integer.toString(position));
                } else {
                    item.isChoosed = false;
                }
            }
            mAgeAdpter.notifyDataSetChanged();
        } else if (parent.getId() == R.id.time) {
            for (StringValue item : mTimeData) {
                if (item.id == position) {
                    item.isChoosed = true;
                    // The three time keys are cleared first because each time choice uses a
                    // different subset of them: a subtype or a start and end date pair. Without
                    // this, a date range from an earlier pick would stay in the request.
                    mRequestData.remove("srarttime");
                    mRequestData.remove("endtime");
                    mRequestData.remove("subtype");
                    if (position == 0) {// 不限
                        mRequestData.put("subtype", "0");
                    } else if (position == 1) {// 本周活动
                        // This week runs from today's date to DateUtil's week end, and next week
                        // runs from next Monday to next Sunday; neither sets subtype.
                        mRequestData.put("srarttime",
                                DateUtil.getCurrentDateString());
                        mRequestData.put("endtime", DateUtil.getWeekEnd());

                    } else if (position == 2) {// 下周活动
                        mRequestData.put("srarttime",
                                DateUtil.getNextMonday());
                        mRequestData.put("endtime", DateUtil.getNextSunday());
                    } else if (position == 3) {// 寒暑假
                        // The subtype values do not follow the position: 寒暑假 at position 3 sends
                        // 3, while 小长假 at position 4 sends 2.
                        mRequestData.put("subtype", "3");
                    } else if (position == 4) {// 小长假
                        mRequestData.put("subtype", "2");
                    }
                } else {
                    item.isChoosed = false;
                }
            }
            mTimeAdpter.notifyDataSetChanged();
        } else if (parent.getId() == R.id.days) {
            for (StringValue item : mDayData) {
                if (item.id == position) {
                    item.isChoosed = true;
                    // duraltionytype takes the position, so 半天 at position 1 sends 1.
                    mRequestData.put("duraltionytype", Integer.toString(position));
                } else {
                    item.isChoosed = false;
                }
            }
            mDayAdpter.notifyDataSetChanged();
        }
    }

}
