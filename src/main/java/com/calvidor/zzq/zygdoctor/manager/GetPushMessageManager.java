/*
 * Downloads one page of push messages for a user with an HTTP POST, filters it, merges in the read
 * flag and status kept locally, and replaces the stored CustomContent rows with the result.
 * getPushList builds the form parameters and parses the response. Once it has a parsed list, it
 * hands the list to updatePushMsg and reports success at once, while the filtering, merging and
 * database write run on a new thread. The end of that write is signalled separately by a
 * broadcast, so code that needs the stored messages should wait for the broadcast rather than the
 * callback.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.db.CustomContent;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;
import com.calvidor.zzq.zygdoctor.message.MessagePush;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 获得推送信息
 */

public class GetPushMessageManager {
    private Context mContext;
    private final String TAG = "GetPushMessageManager";

    public GetPushMessageManager(Context context) {
        this.mContext = context;
    }

    /**
     * 获取推送列表信息
     */
    public void getPushList(final String requestUrl, final int UserId, final int ClientId, final Integer TypeId, final String StartTime,
                            final String EndTime, final int PageIndex, final int PageSize, final ImpWebServiceCallBack callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("UserId", UserId);
        requestParams.put("ClientId", ClientId);
        if (TypeId != null) {
            requestParams.put("TypeId", TypeId);
        }
        if (StartTime != null) {
            requestParams.put("StartTime", StartTime);
        }
        if (EndTime != null) {
            requestParams.put("EndTime", EndTime);
        }
        requestParams.put("PageIndex", PageIndex);
        requestParams.put("PageSize", PageSize);


        HttpRequest request = new HttpRequest(mContext);
        request.postRequest(requestUrl, requestParams, new AsyncHttpResponseHandler() {
            /**
             * 成功回调
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "onSuccess");
                try {
                    if (responseBody != null) {
                        String receivePushString = new String(responseBody);
                        JSONObject customContentJsonObject = JSONObject.parseObject(receivePushString);
                        // ErrorCode is unboxed into an int, so a body without it throws. The catch
                        // then reports this as an exception failure.
                        int ErrorCode = customContentJsonObject.getInteger("ErrorCode");
                        if (ErrorCode == 0) {
                            JSONObject ReturnData = customContentJsonObject.getJSONObject("ReturnData");
                            if (ReturnData != null) {
                                JSONArray PageOfResults = ReturnData.getJSONArray("PageOfResults");
                                if (PageOfResults != null) {
                                    List<CustomContent> listContent = JSONArray.parseArray(PageOfResults.toJSONString(), CustomContent.class);
                                    if (listContent != null) {
                                        // The success callback is issued before the background
                                        // thread has filtered or saved anything.
                                        updatePushMsg(listContent, UserId);
                                        callback.callBack(true, "获取推送数据成功");
                                    } else {
                                        callback.callBack(false, "获取推送信息失败:list解析错误");
                                    }
                                } else {
                                    callback.callBack(false, "获取推送信息失败:PageOfResults为空");
                                }
                            } else {
                                callback.callBack(false, "获取推送信息失败:ReturnData为空");
                            }
                        } else {
                            String Message = customContentJsonObject.getString("ErrorMsg");
                            callback.callBack(false, "获取推送信息失败:" + Message);
                        }
                    } else {
                        callback.callBack(false, "获取推送失败:返回数据为空");
                    }
                } catch (Exception e) {
                    callback.callBack(false, "获取推送失败:异常");
                }
            }

            /**
             *  @param statusCode    the status code of the response
             * @param headers       the headers of the HTTP response
             * @param responseBody  the body of the HTTP response from the server
             * @param error         the underlying cause of the failure
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "onFailure");
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    callback.callBack(false, "获取推送失败：" + msg);
                } else {
                    callback.callBack(false, "获取推送失败：onFailure错误");

                }
            }
        });
    }

    /**
     * 更新消息
     *
     * @param listContent
     */
    private void updatePushMsg(final List<CustomContent> listContent, final int UserId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Walking from the end lets remove(i) drop an item without shifting the indices
                // still to be visited. Before the filter runs, each item gets its messageId copied
                // from the server id and the user id stored as text.
                for (int i = listContent.size() - 1; i >= 0; i--) {
                    CustomContent item = listContent.get(i);
                    //把服务器下发的消息id存为messageId
                    item.setMessageId(item.getId());
                    item.setUserNameMy(String.valueOf(UserId));
                    if (!MessagePush.isNormalMessage(item)) {
                        listContent.remove(i);//删除过滤之后不用情况的消息
                    }
                }

                // Local state is read before the table is cleared, so a refresh does not reset
                // what the user already read or handled. If several local rows share a messageId,
                // the last one read wins in both maps.
                List<CustomContent> localData = DataSupport.findAll(CustomContent.class);
                Map<Integer, Boolean> localMapRead = new HashMap<>();
                Map<Integer, Integer> localMapStatus = new HashMap<>();
                //找到本地的messageID 及messageIsRead messageStatus
                for (CustomContent item : localData) {
                    Integer messageId = item.getMessageId();
                    localMapRead.put(messageId, item.isUnRead());
                    localMapStatus.put(messageId, item.getMessageStatus());
                }

                //跟后台返回下来的进行匹配
                for (CustomContent item : listContent) {
                    Integer messageId = item.getMessageId();
                    if (localMapRead.containsKey(messageId)) {
                        Boolean read = localMapRead.get(messageId);
                        item.setUnRead(read);
                    } else {
                        item.setUnRead(true);
                    }
                    if (localMapStatus.containsKey(messageId)) {
                        Integer status = localMapStatus.get(messageId);
                        item.setMessageStatus(status);
                    } else {
                        item.setMessageStatus(0);
                    }
                }
                // The whole table is replaced by this filtered page. Local messages missing from
                // it, including those on other pages, are dropped along with their read flags and
                // status values.
                DataSupport.deleteAll(CustomContent.class);
                DataSupport.saveAll(listContent);
                // Receivers listening for this action learn that the stored messages changed; the
                // messageUpdate extra carries "yes".
                Intent intent = new Intent("com.calvidor.zzq.zygdoctor.receiver.MessageMsgReceiver");
                intent.putExtra("messageUpdate", "yes");
                mContext.sendBroadcast(intent);
            }
        }).start();
    }
}
