/*
 * Shows the current user's stored push messages in a pull-to-refresh list and lets the user open
 * or delete them. The list is reloaded from the local database on resume, three seconds after a
 * pull, and when a message-update broadcast arrives. Each reload refills the single list that
 * backs the adapter and then switches between the list and an empty-state background. Clicking a
 * row marks it read and may open its web page. A long click asks for confirmation and then hides
 * the message by setting its status to 1. After each change that touches read state, the fragment
 * asks MainActivity to recompute its unread red point.
 */
package com.calvidor.zzq.zygdoctor.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.CommonAdapter;
import com.calvidor.zzq.zygdoctor.adapter.ViewHolder;
import com.calvidor.zzq.zygdoctor.bean.ButtonTwoDialog;
import com.calvidor.zzq.zygdoctor.db.CustomContent;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.receiver.MessageMsgReceiver;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.DialogBoxUtils;
import com.calvidor.zzq.zygdoctor.util.PareDateUtil;
import com.calvidor.zzq.zygdoctor.view.DialogBox;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 消息-消息列表Fragment
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final String TAG = "MessageFragment";
    private ListView list_message; //消息列表
    /**
     * This same list instance is handed to the adapter in initDate, so getDataFromLocal clears and
     * refills it in place instead of replacing it; a new list would not be seen by the adapter.
     */
    private List<CustomContent> mdatas = null;  //列表数据集合
    private CommonAdapter<CustomContent> customContentAdapter;  //消息列表适配器
    private MessageMsgReceiver messageMsgReceiver;  //消息监听广播
    private View ly_none_msg_bg;    //没有消息时的背景视图
    private SwipeRefreshLayout swipeRefreshLayout;  //下拉刷新视图

    public MessageFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        // The order matters: initView must run first because initDate calls setAdapter on
        // list_message, and the later reload in onResume needs both the adapter and the
        // empty-state views.
        initView(view);
        initDate();
        initBroadCast();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化列表适配器数据
     */
    private void initDate() {
        mdatas = new ArrayList<>();
        // Binds one CustomContent to a row; the title comes from the type id, and the description
        // and time are only written when they are non-null.
        customContentAdapter = new CommonAdapter<CustomContent>(getActivity(), mdatas, R.layout.page_message_listitem) {
            @Override
            public void setView(ViewHolder holder, CustomContent item, int position) {
                //消息标题
                holder.setText(R.id.message_item_title, CommonTools.getPushTitle(getActivity(), item.getTypeId()));
                //消息内容
                if (item.getDescription() != null) {
                    holder.setText(R.id.message_item_context, item.getDescription());
                }
                //消息创建时间
                if (item.getDataCreateTime() != null) {
                    String SummaryTime = PareDateUtil.getMsgDate(item.getDataCreateTime());
                    holder.setText(R.id.message_item_time, SummaryTime);
                }
                //消息是否已读显示红点
                if (item.isUnRead()) {
                    // The dot is set in both branches so that a row always matches its item's read
                    // state.
                    holder.getView(R.id.message_item_notreadimg).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.message_item_notreadimg).setVisibility(View.GONE);
                }
                //消息图标
                int type = (int) item.getTypeId();
                // Maps the type to an icon: 1 uses f1, 2 uses f3 and 3 uses f2; for any other type
                // this method sets no image.
                if (type == 2) {
                    holder.setImageResource(R.id.message_item_touxiang, R.drawable.f3);
                } else if (type == 1) {
                    holder.setImageResource(R.id.message_item_touxiang, R.drawable.f1);
                } else if (type == 3) {
                    holder.setImageResource(R.id.message_item_touxiang, R.drawable.f2);
                }
            }
        };
        list_message.setAdapter(customContentAdapter);
    }

    private void initView(View view) {
        //消息列表
        list_message = (ListView) view.findViewById(R.id.list_message);
        // The fragment itself handles both callbacks, in onItemClick and onItemLongClick.
        list_message.setOnItemClickListener(this);
        list_message.setOnItemLongClickListener(this);
        //列表下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created inside onRefresh, which runs on the UI thread, so the
                // delayed work also runs there. For example, a pull at t=0 reloads the list at
                // about t=3s, and only then is the spinner stopped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromLocal();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        ly_none_msg_bg = view.findViewById(R.id.ly_none_msg_bg);
    }

    /**
     * 监听新消息广播
     */
    private void initBroadCast() {
        //消息监听
        messageMsgReceiver = new MessageMsgReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                String action = "com.calvidor.zzq.zygdoctor.receiver.MessageMsgReceiver";
                // The broadcast triggers a reload only when the action matches and the extra
                // "messageUpdate" is exactly "yes". It then refreshes both the list and
                // MainActivity's unread indicator.
                if (intent.getAction().equals(action) && intent.getStringExtra("messageUpdate").equals("yes")) {
                    getDataFromLocal();
                    ((MainActivity) getActivity()).getMessageUnReadRedPoint();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvidor.zzq.zygdoctor.receiver.MessageMsgReceiver");
        // Registered on the Activity with each new view, so it is unregistered in onDestroyView
        // against that same Activity.
        getActivity().registerReceiver(messageMsgReceiver, intentFilter);
    }

    /**
     * 加载背景--如果没有消息显示背景
     */
    private void isEmptyMsg() {
        // When the list is empty, the whole SwipeRefreshLayout is hidden, so pulling to refresh is
        // unavailable until a resume or a broadcast reloads the data.
        if (mdatas.isEmpty()) {
            ly_none_msg_bg.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            ly_none_msg_bg.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取消息列表数据
     */
    private void getDataFromLocal() {
        // The first UserInfo row is taken as the current user. Without one, the list is left
        // unchanged, but the empty check below still runs.
        UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
        if (userInfo != null) {
            String userNameMy = String.valueOf(userInfo.getUserId());
            // The query keeps only this user's rows with messageStatus 0, which excludes deleted
            // ones. It sorts unread rows first and newest first within each group, so an old
            // unread message comes before a newer read one.
            List<CustomContent> list = DataSupport.select((String[]) null).where("userNameMy = " + userNameMy + " and " + "messageStatus = 0").order("unRead desc,DataCreateTime desc").find(CustomContent.class);
            // A null result leaves the previous contents in place.
            if (list != null) {
                mdatas.clear();
                mdatas.addAll(list);
                customContentAdapter.notifyDataSetChanged();
            }
        }
        isEmptyMsg();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page tracking; it is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("MessageFragment");
        // Reloads on every resume, so messages saved while the fragment was hidden appear.
        getDataFromLocal();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageFragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomContent customContent = (CustomContent) parent.getAdapter().getItem(position);
        //修改消息为已阅读
        if (customContent.isUnRead()) {
            customContent.setUnRead(false);
            // The in-memory item is flipped before the update, which returns the number of rows
            // changed. Only when that count is above 0 are the red point and the list redrawn.
            int result = customContent.update(customContent.getId());
            if (result > 0) {
                Log.i(TAG, "更新消息已经阅读的数据库成功");
                ((MainActivity) getActivity()).getMessageUnReadRedPoint();
                customContentAdapter.notifyDataSetChanged();
            } else {
                Log.i(TAG, "更新消息已经阅读的数据库失败");
            }
        }

        //跳转到网页消息界面
        String url = customContent.getWsurl();
        // A page is opened only for a non-empty wsurl, which is rewritten by resetUrl and then
        // passed as the "url" extra.
        if (!TextUtils.isEmpty(url)) {
            url = CommonTools.resetUrl(url);
            Log.i(TAG, "需要跳转的URL是：" + url);
            getActivity().startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url));
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        ButtonTwoDialog buttonTwoDialog = new ButtonTwoDialog
                (
                        getActivity().getResources().getString(R.string.msg_box_title),
                        getActivity().getResources().getString(R.string.msg_box_message),
                        getActivity().getResources().getString(R.string.msg_box_ok),
                        getActivity().getResources().getString(R.string.msg_box_cancel)
                );

        DialogBox.OnStateListener onStateListener = new DialogBox.OnStateListener() {
            @Override
            public void OnClick(String clickedButton) {
                // Deleting is a soft delete: status 1 drops the row from the status-0 query, and
                // marking it read keeps it out of the unread count. The list is reloaded before
                // the red point is recomputed.
                if ("PositiveButton".equalsIgnoreCase(clickedButton)) {
                    CustomContent customContent = (CustomContent) parent.getAdapter().getItem(position);
                    customContent.setMessageStatus(1);   //状态为删除
                    customContent.setUnRead(false);      //阅读状态为已读
                    customContent.update(customContent.getId());
                    getDataFromLocal(); //重新获取数据
                    ((MainActivity) getActivity()).getMessageUnReadRedPoint();
                } else if ("NegativeButton".equalsIgnoreCase(clickedButton)) {

                }
            }
        };

        DialogBoxUtils.simpleTwoButtonDialogBox(getActivity(), buttonTwoDialog, onStateListener);
        // Returning true consumes the long click, so onItemClick is not also delivered for it.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in initBroadCast; it is run once per view.
        getActivity().unregisterReceiver(messageMsgReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
