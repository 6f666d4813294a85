/*
 * Keeps its own copy of the TreatmentPayInfo list and binds each entry to a ConsultRowHolder,
 * using HX_UserName as the chat conversation id. Row taps and delete taps go to an optional
 * listener, which decides what happens, and removeData drops a row by position.
 */
package com.calvidor.zzq.zygdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvidor.zzq.zygdoctor.db.TreatmentPayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收费咨询列表：患者、标题、最后一条消息和时间、未读数，点击进入聊天，删除按钮删除会话
 */
public class PayMessageRvAdapter extends RecyclerView.Adapter<ConsultRowHolder> {
    public interface OnSlidingViewClickListener {
        void onItemClick(View view, TreatmentPayInfo item);

        void onDeleteBtnClick(View view, TreatmentPayInfo item, int position);
    }

    private final Context mContext;
    /**
     * A private list, so later changes to the list passed in do not show until refreshDatas.
     */
    private final List<TreatmentPayInfo> mDatas = new ArrayList<TreatmentPayInfo>();
    private OnSlidingViewClickListener mListener;

    public PayMessageRvAdapter(Context context, List<TreatmentPayInfo> datas) {
        mContext = context;
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void setOnSlidingViewClickListener(OnSlidingViewClickListener listener) {
        mListener = listener;
    }

    public void refreshDatas(List<TreatmentPayInfo> list) {
        mDatas.clear();
        if (list != null) {
            mDatas.addAll(list);
        }
        // Rebinds every row.
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        // Out-of-range positions are ignored, including RecyclerView's -1 for a row that is no
        // longer bound.
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            // notifyItemRemoved updates only that row and shifts the positions after it.
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ConsultRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConsultRowHolder(mContext, parent);
    }

    @Override
    public void onBindViewHolder(final ConsultRowHolder holder, int position) {
        final TreatmentPayInfo item = mDatas.get(position);
        holder.bind(mContext, item.getUserName(), item.getTitle(), item.getUserHeaderUrl(), item.getHX_UserName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (mListener != null) mListener.onItemClick(v, item);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it is still correct after
                // earlier rows were removed.
                if (mListener != null) mListener.onDeleteBtnClick(v, item, holder.getAdapterPosition());
            }
        });
    }
}
