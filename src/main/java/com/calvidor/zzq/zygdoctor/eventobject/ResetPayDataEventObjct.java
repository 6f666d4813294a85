/*
 * Announces that a reset of TreatmentPayInfo data has finished. resetOver receives the new pay
 * list, a flag for a new-message sound and notification, and an unread count. The shared manager
 * puts these into a fresh event whose source is the manager and delivers it to each registered
 * ResetCompleteListener, one at a time, on the thread that called resetOver. Listeners are removed
 * only all at once.
 */
package com.calvidor.zzq.zygdoctor.eventobject;

import com.calvidor.zzq.zygdoctor.db.TreatmentPayInfo;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ResetPayDataEventObjct extends EventObject {
    private List<TreatmentPayInfo> payResetList;
    private boolean isNeedNewMsgVoiceAndNotify;
    private int unReadRedPoint;
    public ResetPayDataEventObjct(Object source) {
        super(source);
    }

    public List<TreatmentPayInfo> getPayResetList() {
        return payResetList;
    }

    public void setPayResetList(List<TreatmentPayInfo> payResetList) {
        this.payResetList = payResetList;
    }

    public boolean isNeedNewMsgVoiceAndNotify() {
        return isNeedNewMsgVoiceAndNotify;
    }

    public void setNeedNewMsgVoiceAndNotify(boolean needNewMsgVoiceAndNotify) {
        isNeedNewMsgVoiceAndNotify = needNewMsgVoiceAndNotify;
    }

    public int getUnReadRedPoint() {
        return unReadRedPoint;
    }

    public void setUnReadRedPoint(int unReadRedPoint) {
        this.unReadRedPoint = unReadRedPoint;
    }

    // 监听者接口
    public interface ResetCompleteListener extends EventListener {
        void completeEvent(ResetPayDataEventObjct e);
    }

    // 管理者
    public static class ResetPayDataManager {
        private static ResetPayDataManager mInstance = null;
        /**
         * A HashSet: registering the same listener twice keeps one entry, and call order is not
         * registration order.
         */
        private Collection listeners;

        /**
         * Builds the single manager on first use; synchronization keeps concurrent first calls
         * from creating two.
         */
        public static synchronized ResetPayDataManager getInstance() {
            if (mInstance == null) {
                mInstance = new ResetPayDataManager();
            }
            return mInstance;
        }

        private ResetPayDataManager() {
            if (listeners == null) {
                listeners = new HashSet();
            }
        }

        // 注册事件监听
        public synchronized void addThisEventListener(ResetCompleteListener listener) {
            listeners.add(listener);
        }

        public synchronized void removeAllThisEventListener(){
            // Passing the set to its own removeAll empties it.
            listeners.removeAll(listeners);
        }
        // 触发事件处理函数
        public synchronized void resetOver(List<TreatmentPayInfo> payResetList, boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
            // Each reset gets its own event. The pay list is passed through by reference, without
            // copying.
            ResetPayDataEventObjct event = new ResetPayDataEventObjct(this);
            event.setPayResetList(payResetList);
            event.setNeedNewMsgVoiceAndNotify(isNeedNewMsgVoiceAndNotify);
            event.setUnReadRedPoint(unReadRedPoint);
            notifyListeners(event);
        }

        // 通知所有的订阅者
        private void notifyListeners(ResetPayDataEventObjct event) {
            // Still inside resetOver's lock, so delivery is sequential. A listener that registers
            // or clears listeners from inside completeEvent causes ConcurrentModificationException
            // from the HashSet iterator.
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ResetCompleteListener listener = (ResetCompleteListener) iter.next();
                listener.completeEvent(event);
            }
        }
    }
}
