package com.calvidor.mhub.virtual.upgrade.tcp;

/**
 * TcpClient may call these methods from its receive thread, not from the thread that sent.
 */
public interface ITcpCallback {

    /**
     * 消息接收后的回调方法.
     * @param data 接收到的消息
     * @param isCompleted 消息是否接收完毕
     */
    void onReceived(byte[] data, boolean isCompleted);

    /**
     * 异常时的回调方法.
     * @param ex 异常信息
     */
    void onError(Exception ex);
}
