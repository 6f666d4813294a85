/*
 * Base for ListView adapters: getView reuses or creates a row through ViewHolder, then the
 * subclass fills it in setView with the item and its position.
 */
package com.calvidor.zzq.zygdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用itemLayoutId布局，由setView绑定数据；列表为传入的同一个对象
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mDatas;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        // The list is not copied, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        setView(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void setView(ViewHolder holder, T item, int position);
}
