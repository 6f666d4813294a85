/*
 * Reports whether an asynchronous operation succeeded, with an optional message.
 */
package com.calvidor.zzq.zygdoctor.manager;

/**
 * 回调接口
 */

public interface ImpWebServiceCallBack {
    void callBack(boolean isSuccess, String msg);
}
