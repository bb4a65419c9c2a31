/*
 * Shows a full-screen popup that lists cities, with a title naming the current city, anchored to
 * the top of the given view. Tapping a row saves that city's id in user preferences, passes the
 * city to the hosting context's listener and closes the popup. The right button only closes it.
 * The constructor displays the window itself, and the context must implement
 * OnWithDataDailogListener.
 */
package com.app.taozhihang.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.weldabex.lib.view.alert.OnWithDataDailogListener;

import com.app.taozhihang.R;
import com.app.taozhihang.adapter.CommonAdapter;
import com.app.taozhihang.adapter.ViewHolder;
import com.app.taozhihang.bean.CityInfo;
import com.app.taozhihang.db.UserInfoPreferences;

import java.util.ArrayList;

public class ListPopUpWindow extends PopupWindow implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    ListView mListView;
    OnWithDataDailogListener mListener;
    View mView;
    ArrayList<CityInfo> mCityData;

    public ListPopUpWindow(Context context, String cityName, View view, ArrayList<CityInfo> data) {
        super(context);
        mCityData = data;
        // The context is cast directly, so a context that does not implement the listener makes
        // construction throw ClassCastException.
        mListener = (OnWithDataDailogListener) context;
        mView = view;
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_choose_city,
                null);
        mListView = (ListView) layout.findViewById(R.id.listview);
        Button lBtn = (Button) layout.findViewById(R.id.LButton);
        TextView title = (TextView) layout.findViewById(R.id.title);
        Button rBtn = (Button) layout.findViewById(R.id.RButton);
        title.setText("当前城市-" + cityName);
        // INVISIBLE hides the left button but keeps its space, so the title stays where the layout
        // places it.
        lBtn.setVisibility(View.INVISIBLE);
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setText(R.string.cancel);
        rBtn.setOnClickListener(this);
        rBtn.setTextColor(context.getResources().getColor(R.color.green));
        mListView.setOnItemClickListener(this);
        // The adapter and onItemClick share the same list, so a row's position indexes straight
        // into mCityData.
        mListView.setAdapter(new CityAdapter(context, data, R.layout.view_city_item));
        // 设置弹出窗体的View
        this.setContentView(layout);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体背景和动画效果
        this.setBackgroundDrawable(null);
        this.setAnimationStyle(R.style.AnimBottom);
        // Showing happens here, so creating the object already puts the popup on screen.
        this.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mListener != null) {
            // Preferences are updated before the callback runs, so code in the callback already
            // sees the new city id.
            UserInfoPreferences.getInstance().setCityId(mCityData.get(position).id);
            mListener.onPositiveButton(mCityData.get(position));
            dismiss();
        }
    }

    /**
     * Binds only each city's name into the row's R.id.name text.
     */
    class CityAdapter extends CommonAdapter<CityInfo> {

        public CityAdapter(Context context,
                           ArrayList<CityInfo> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, CityInfo item) {
            helper.setText(R.id.name, item.name);
        }
    }


}
