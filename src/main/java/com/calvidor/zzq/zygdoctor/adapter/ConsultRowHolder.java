/*
 * Inflates one consult row and fills it from two sources. The patient and consult details are
 * passed in, while the chat conversation named by conversationId supplies the last-message
 * preview, its time and the unread count. The adapter attaches its own click handler to delete.
 */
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
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.PareDateUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * 工作台咨询列表的一行：患者、标题、头像、会话的最后一条消息和时间、未读数，以及删除按钮
 */
public class ConsultRowHolder extends RecyclerView.ViewHolder {
    final TextView name;
    final TextView title;
    final ImageView head;
    final TextView content;
    final TextView time;
    final TextView unread;
    public final View delete;

    public ConsultRowHolder(Context context, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        super(LayoutInflater.from(context).inflate(R.layout.fragment_workspace_listitem_pay_rv, parent, false));
        name = (TextView) itemView.findViewById(R.id.tv_pername);
        title = (TextView) itemView.findViewById(R.id.tv_msgtitle);
        head = (ImageView) itemView.findViewById(R.id.iv_headpic);
        content = (TextView) itemView.findViewById(R.id.tv_itemcontent);
        time = (TextView) itemView.findViewById(R.id.tv_item_time);
        unread = (TextView) itemView.findViewById(R.id.item_notreadimg);
        delete = itemView.findViewById(R.id.tv_delete);
    }

    public void bind(Context context, String userName, String consultTitle, String headUrl, String conversationId) {
        name.setText(userName);
        title.setText(consultTitle);
        // Uses the shared options, so a missing or failed avatar shows the default user icon.
        ImageLoader.getInstance().displayImage(headUrl, head, ZygMainApplication.options);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        // A missing conversation, or one with no messages, leaves the preview and time blank.
        EMMessage last = conversation == null ? null : conversation.getLastMessage();
        content.setText(last == null ? "" : CommonTools.setWorkspaceTranslateContent(context, last));
        // getMsgTime is in milliseconds, which is what the Date constructor takes.
        time.setText(last == null ? "" : PareDateUtil.getWorkspaceDate(new Date(last.getMsgTime())));
        int count = conversation == null ? 0 : conversation.getUnreadMsgCount();
        unread.setText(String.valueOf(count));
        // A count of 0 hides the badge; e.g. 2 shows "2".
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
