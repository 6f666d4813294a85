/*
 * Announces that a reset of TreatmentFreeInfo data has finished. A caller gives resetOver the new
 * list, a flag for a new-message sound and notification, and an unread count. The one shared
 * manager packs these into a fresh event whose source is the manager and hands it to each
 * registered ResetCompleteListener on the calling thread. Listeners can only be removed all at
 * once.
 */
package com.calvidor.zzq.zygdoctor.eventobject;

import com.calvidor.zzq.zygdoctor.db.TreatmentFreeInfo;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ResetFreeDataEventObjct extends EventObject {
    private List<TreatmentFreeInfo> freeResetList;
    private boolean isNeedNewMsgVoiceAndNotify;
    private int unReadRedPoint;
    public ResetFreeDataEventObjct(Object source) {
        super(source);
    }


    public List<TreatmentFreeInfo> getFreeResetList() {
        return freeResetList;
    }

    public void setFreeResetList(List<TreatmentFreeInfo> freeResetList) {
        this.freeResetList = freeResetList;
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
        void completeEvent(ResetFreeDataEventObjct e);
    }

    // 管理者
    public static class ResetFreeDataManager {
        private static ResetFreeDataManager mInstance = null;
        /**
         * A HashSet, so registering the same listener object twice keeps one entry. Delivery order
         * does not follow registration order.
         */
        private Collection listeners;

        public static synchronized ResetFreeDataManager getInstance() {
            if (mInstance == null) {
                mInstance = new ResetFreeDataManager();
            }
            return mInstance;
        }

        private ResetFreeDataManager() {
            if (listeners == null) {
                listeners = new HashSet();
            }
        }

        // 注册事件监听
        public synchronized void addThisEventListener(ResetCompleteListener listener) {
            listeners.add(listener);
        }

        public synchronized void removeAllThisEventListener(){
            // Passing the set to its own removeAll empties it, so no listener receives later
            // events.
            listeners.removeAll(listeners);
        }
        // 触发事件处理函数
        public synchronized void resetOver(List<TreatmentFreeInfo> freeResetList, boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
            // The list reference is stored as given, without a copy, so later changes to it are
            // visible to listeners.
            ResetFreeDataEventObjct event = new ResetFreeDataEventObjct(this);
            event.setFreeResetList(freeResetList);
            event.setNeedNewMsgVoiceAndNotify(isNeedNewMsgVoiceAndNotify);
            event.setUnReadRedPoint(unReadRedPoint);
            notifyListeners(event);
        }

        // 通知所有的订阅者
        private void notifyListeners(ResetFreeDataEventObjct event) {
            // This runs while resetOver still holds the manager's lock, so listeners run one after
            // another. They must not register or clear listeners inside completeEvent, because
            // changing the set mid-iteration makes the HashSet iterator throw
            // ConcurrentModificationException.
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ResetCompleteListener listener = (ResetCompleteListener) iter.next();
                listener.completeEvent(event);
            }
        }
    }
}
