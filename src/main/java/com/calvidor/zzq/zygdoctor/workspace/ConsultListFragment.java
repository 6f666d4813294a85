package com.calvidor.zzq.zygdoctor.workspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.ConsultRowHolder;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import org.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * 免费咨询与群聊列表的共同部分（与收费咨询列表相同的做法）：从服务器取列表存入本地表，
 * 只显示有聊天消息的会话，按最后一条消息时间排序；新消息事件刷新列表，点击进入聊天，删除按钮删除会话
 */
public abstract class ConsultListFragment<T extends DataSupport> extends Fragment {
    protected WebApiConfig webApiConfig;
    protected UserInfo mUserInfo;
    private final List<T> rows = new ArrayList<T>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only after the last server request reported success. Until then, every refresh goes to
     * the server.
     */
    private boolean hasListFromServer;
    /**
     * Set by the "eventbus_to_login" event and never cleared. From then on, reset no longer sorts
     * or publishes lists.
     */
    private boolean isQuitToLogin;
    /**
     * Used to move results from the worker thread to the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Parsing, table writes and sorting run one at a time, in submission order, off the main
     * thread.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /** 请求服务器列表，结果交给onListJson */
    protected abstract void request(boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName);

    /**
     * The LitePal table and the fastjson target type for the rows.
     */
    protected abstract Class<T> rowType();

    /** CommonTools的排序：返回{排序后的列表, 未读数} */
    protected abstract Object[] sort(List<T> list, boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName);

    /** 排序结束后经Reset*DataManager通知列表 */
    protected abstract void resetOver(List<T> list, int unReadRedPoint);

    protected abstract void refreshRedPoint(WorkSpaceFragment workSpace, boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint);

    /** 新消息事件的前缀 */
    protected abstract String newMessageEvent();

    protected abstract String conversationId(T item);

    protected abstract String name(T item);

    protected abstract String title(T item);

    protected abstract String head(T item);

    /** 进入聊天时的consult_to_chat_witch_type */
    protected abstract String chatTypeExtra();

    /** 进入聊天时的chatType */
    protected abstract int chatType();

    @Override
    public void onAttach(Activity activity) {
        // Registers with EventBus on attach and unregisters in onDetach. If no config or user is
        // saved, the two fields stay null and reGetListData does nothing.
        EventBus.getDefault().register(this);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        mUserInfo = DataSupport.findFirst(UserInfo.class);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admissions, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.admissions_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // adapter is a field initialised at construction, so it already exists here.
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.admissions_swipe_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reGetListData(false, null, true);
                // The spinner is hidden at once, not when the request finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reGetListData(false, null, false);
    }

    /** 未成功取过服务器列表，或需要时，从服务器取；否则用本地表 */
    protected void reGetListData(final boolean isNeedNewMsgVoiceAndNotify, final String sendCurrentMsgHxUserName, boolean isNeedRequestDataFromServer) {
        // Without a config or user, there is neither a server request nor a local reload.
        if (webApiConfig == null || mUserInfo == null) {
            return;
        }
        if (!hasListFromServer || isNeedRequestDataFromServer) {
            request(isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
        } else {
            // The table is read on the calling thread; only sorting goes to the executor.
            final List<T> list = DataSupport.findAll(rowType());
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    reset(list, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
                }
            });
        }
    }

    protected void onListJson(boolean isSuccess, final String jsonData, final boolean isNeedNewMsgVoiceAndNotify, final String sendCurrentMsgHxUserName) {
        // Set from isSuccess before parsing. A successful response that fails to parse still
        // counts as fetched, so later refreshes use the local table.
        hasListFromServer = isSuccess;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<T> list;
                try {
                    // Expects an object holding a "RecordList" array. Invalid or null JSON, or a
                    // missing key, throws, and the code falls back to the local table. A failed
                    // response is parsed too.
                    JSONArray records = JSONObject.parseObject(jsonData).getJSONArray("RecordList");
                    list = JSONArray.parseArray(records.toJSONString(), rowType());
                    // The local table is replaced wholesale by the server list.
                    DataSupport.deleteAll(rowType());
                    DataSupport.saveAll(list);
                } catch (Exception e) {
                    list = DataSupport.findAll(rowType());
                }
                reset(list, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private synchronized void reset(List<T> list, boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName) {
        Activity act = getActivity();
        if (!isQuitToLogin && act != null && !act.isFinishing()) {
            Object[] result = sort(list, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
            resetOver((List<T>) result[0], (Integer) result[1]);
        }
    }

    /** Reset*DataManager的监听：在主线程刷新列表和工作台红点 */
    protected void afterReset(final List<T> list, final boolean isNeedNewMsgVoiceAndNotify, final int unReadRedPoint) {
        // Results may arrive on any thread, so rows and the adapter are changed only on the main
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // rows receives the list after conversations with no last message are filtered
                // out.
                CommonTools.filterNoLastMsgConversation(list);
                rows.clear();
                rows.addAll(list);
                adapter.notifyDataSetChanged();
                Activity act = getActivity();
                if (act != null && !act.isFinishing()) {
                    // The cast requires the host activity to be MainActivity.
                    refreshRedPoint(((MainActivity) act).getWorkSpaceFragment(), isNeedNewMsgVoiceAndNotify, unReadRedPoint);
                }
            }
        });
    }

    /**
     * A new-message event is the prefix followed by the sender's user name; for example, prefix +
     * "abc" passes "abc". The list is re-sorted with notification turned on.
     */
    public void onEventMainThread(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (event.startsWith(newMessageEvent())) {
            reGetListData(true, event.substring(newMessageEvent().length()), false);
        } else if (TextUtils.equals("eventbus_to_login", event)) {
            isQuitToLogin = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors the registration in onAttach.
        EventBus.getDefault().unregister(this);
    }

    private final RecyclerView.Adapter<ConsultRowHolder> adapter = new RecyclerView.Adapter<ConsultRowHolder>() {
        @Override
        public ConsultRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConsultRowHolder(getActivity(), parent);
        }

        @Override
        public void onBindViewHolder(ConsultRowHolder holder, int position) {
            final T item = rows.get(position);
            holder.bind(getActivity(), name(item), title(item), head(item), conversationId(item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row object goes into the intent as Serializable, so every row type must
                    // implement it or the cast throws.
                    startActivity(new Intent(getActivity(), ChatActivity.class)
                            .putExtra("userId", conversationId(item))
                            .putExtra("chatType", chatType())
                            .putExtra("consult_to_chat_witch_type", chatTypeExtra())
                            .putExtra("consult_bean_data", (Serializable) item));
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed at once; the reload that follows rebuilds rows from the
                    // local table.
                    EMClient.getInstance().chatManager().deleteConversation(conversationId(item), false);
                    rows.remove(item);
                    notifyDataSetChanged();
                    reGetListData(false, null, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    };
}
