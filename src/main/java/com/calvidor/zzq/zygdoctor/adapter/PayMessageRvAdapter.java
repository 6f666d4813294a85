package com.calvidor.zzq.zygdoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;
import com.calvidor.zzq.zygdoctor.db.TreatmentPayInfo;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.PareDateUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 收费咨询列表：患者、标题、最后一条消息和时间、未读数，点击进入聊天，删除按钮删除会话
 */
public class PayMessageRvAdapter extends RecyclerView.Adapter<PayMessageRvAdapter.PayViewHolder> {
    public interface OnSlidingViewClickListener {
        void onItemClick(View view, TreatmentPayInfo item);

        void onDeleteBtnClick(View view, TreatmentPayInfo item, int position);
    }

    private final Context mContext;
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
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        if (position >= 0 && position < mDatas.size()) {
            mDatas.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public PayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_workspace_listitem_pay_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(final PayViewHolder holder, int position) {
        final TreatmentPayInfo item = mDatas.get(position);
        holder.name.setText(item.getUserName());
        holder.title.setText(item.getTitle());
        ImageLoader.getInstance().displayImage(item.getUserHeaderUrl(), holder.head, ZygMainApplication.options);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(item.getHX_UserName());
        EMMessage last = conversation == null ? null : conversation.getLastMessage();
        holder.content.setText(last == null ? "" : CommonTools.setWorkspaceTranslateContent(mContext, last));
        holder.time.setText(last == null ? "" : PareDateUtil.getWorkspaceDate(new Date(last.getMsgTime())));
        int unread = conversation == null ? 0 : conversation.getUnreadMsgCount();
        holder.unread.setText(String.valueOf(unread));
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onItemClick(v, item);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onDeleteBtnClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    static class PayViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView title;
        final ImageView head;
        final TextView content;
        final TextView time;
        final TextView unread;
        final View delete;

        PayViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_pername);
            title = (TextView) itemView.findViewById(R.id.tv_msgtitle);
            head = (ImageView) itemView.findViewById(R.id.iv_headpic);
            content = (TextView) itemView.findViewById(R.id.tv_itemcontent);
            time = (TextView) itemView.findViewById(R.id.tv_item_time);
            unread = (TextView) itemView.findViewById(R.id.item_notreadimg);
            delete = itemView.findViewById(R.id.tv_delete);
        }
    }
}
