package com.app.taozhihang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over one item layout: each row's views are looked up once through a ViewHolder
 * and filled by convert. Item ids are the positions.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	private int mPosition;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever the list above it changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		// This is set before convert, so getPosition inside convert gives the row being filled.
		// Outside convert it gives the last row drawn.
		mPosition = position;
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * The position of the row that convert is filling.
	 */
	public int getPosition() {
		return mPosition;
	}

	public abstract void convert(ViewHolder helper, T item);

	/** Shows another list: the adapter keeps it and redraws. */
	public void updateData(List<T> datas) {
		// The list is kept as passed. Later changes the caller makes show after the next
		// notifyDataSetChanged.
		mDatas = datas;
		notifyDataSetChanged();
	}
}
