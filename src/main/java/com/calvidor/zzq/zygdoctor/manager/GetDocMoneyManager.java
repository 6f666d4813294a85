/*
 * Fetches consultation fee data with an HTTP GET, stores it as the single local MoneyBean row,
 * records in SharedPreferences whether each kind of fee is charged, and reports the outcome
 * through ImpWebServiceCallBack. getMoneyInfo sends the request, and every failure path in its
 * response handler goes through reRequest. reRequest either calls getMoneyInfo again with the same
 * arguments or gives up. The failCount field is retry state shared by all calls on one instance: a
 * success resets it to zero, and the third consecutive failure resets it and reports failure with
 * that attempt's message.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.myutils.CommonString;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.db.MoneyBean;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import cz.msebera.android.httpclient.Header;

import org.litepal.crud.DataSupport;

/**
 * 获取诊金
 */

public class GetDocMoneyManager {
    private Context mContext;
    private final String TAG = "GetDocMoneyManager";

    /**
     * Counts consecutive failures across all calls on this instance. Only reRequest increments it,
     * and both a success and the give-up branch set it back to zero.
     */
    private int failCount = 0;
    /**
     * Total attempts before giving up, counting the first request: failures one and two send a
     * retry, and failure three is reported to the caller.
     */
    private final int MAX_FAIL_COUNT = 3;


    public GetDocMoneyManager(Context context) {
        this.mContext = context;
    }

    /**
     * payType, mealId and consultId are not sent with the request; they are only carried into
     * reRequest so that a retry repeats the same call. The callback fires once per chain of
     * attempts, either on the first success or after the third failure.
     */
    public void getMoneyInfo(final String webUrl, final int payType, final int mealId, final int consultId, final ImpWebServiceCallBack callBack) {
        HttpRequest request = new HttpRequest(this.mContext);
        request.getRequest(webUrl, new AsyncHttpResponseHandler() {


            /**
             * 成功回调
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "onSuccess");
                try {
                    if (responseBody != null) {
                        String receiveString = new String(responseBody);
                        JSONObject customContentJsonObject = JSONObject.parseObject(receiveString);
                        Integer ErrorCode = customContentJsonObject.getInteger("ErrorCode");
                        // A missing ErrorCode is treated like a nonzero one and leads to a retry
                        // rather than an unboxing exception.
                        if (ErrorCode != null && ErrorCode == 0) {
                            JSONObject ReturnData = customContentJsonObject.getJSONObject("ReturnData");
                            if (ReturnData != null) {
                                MoneyBean bean = JSONObject.parseObject(ReturnData.toJSONString(), MoneyBean.class);
                                if (bean != null) {
                                    WebApiConfig webApiConfig = DataSupport.findFirst(WebApiConfig.class);
                                    UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
                                    if (webApiConfig != null && userInfo != null) {
                                        bean.setInquiryUrl("");
                                    } else {
                                        bean.setInquiryUrl("");
                                    }
                                    //向SharedPreferences中存入是否有费用的标志
                                    if (bean.getFirstFee() != null) {
                                        if (bean.getFirstFee() > 0) {
                                            SharedPreferencesUtils.put(mContext, "current_consult_fee_first", CommonString.FEE_HAS);
                                        } else {
                                            SharedPreferencesUtils.put(mContext, "current_consult_fee_first", CommonString.FEE_NO);
                                        }
                                    }
                                    if (bean.getFurtherFee() != null) {
                                        if (bean.getFurtherFee() > 0) {
                                            SharedPreferencesUtils.put(mContext, "current_consult_fee_further", CommonString.FEE_HAS);
                                        } else {
                                            SharedPreferencesUtils.put(mContext, "current_consult_fee_further", CommonString.FEE_NO);
                                        }
                                    }
                                    if (bean.getPrescriptionFee() != null) {
                                        if (bean.getPrescriptionFee() > 0) {
                                            SharedPreferencesUtils.put(mContext, "current_consult_fee_prescription", CommonString.FEE_HAS);
                                        } else {
                                            SharedPreferencesUtils.put(mContext, "current_consult_fee_prescription", CommonString.FEE_NO);
                                        }
                                    }

                                    // Clearing the table before saving means the table holds only
                                    // the fee data just received.
                                    DataSupport.deleteAll(MoneyBean.class);
                                    bean.save();
                                    // Resetting here gives a later call a full set of attempts,
                                    // even after an earlier call had partial failures.
                                    failCount = 0;
                                    callBack.callBack(true, "成功");
                                } else {
                                    reRequest(webUrl, payType, mealId, consultId, callBack, "获取诊金失败:解析实体错误");
                                }
                            } else {
                                reRequest(webUrl, payType, mealId, consultId, callBack, "获取诊金失败:ReturaData为空");
                            }
                        } else {
                            reRequest(webUrl, payType, mealId, consultId, callBack, "获取诊金失败:参数不为0");
                        }
                    } else {
                        reRequest(webUrl, payType, mealId, consultId, callBack, "获取诊金失败:返回数据为空");
                    }
                } catch (Exception e) {
                    reRequest(webUrl, payType, mealId, consultId, callBack, "获取诊金失败:异常");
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
                // HTTP-level failures are also retried. When the server sent a body, its raw text
                // becomes the message reported if this turns out to be the last attempt.
                Log.i(TAG, "onFailure");
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    reRequest(webUrl, payType, mealId, consultId, callBack, msg);
                } else {
                    reRequest(webUrl, payType, mealId, consultId, callBack, "获取诊金信息失败：onFailure错误");
                }
            }
        });
    }

    /**
     * Marked synchronized so that handlers finishing at the same time do not lose an increment of
     * failCount. A retry is a fresh asynchronous request, so the callback comes later from that
     * request's handler, not from this call. Example: failures on attempts one and two raise
     * failCount to 1 and 2 and resend; a third failure raises it to 3, resets it to 0 and calls
     * back with false and the third error message.
     */
    private synchronized void reRequest(String webUrl, int payType, int mealId, int consultId, ImpWebServiceCallBack callBack, String errorMsg) {
        failCount++;
        if (failCount >= MAX_FAIL_COUNT) {
            failCount = 0;
            callBack.callBack(false, errorMsg);
        } else {
            getMoneyInfo(webUrl, payType, mealId, consultId, callBack);
        }
    }

}
