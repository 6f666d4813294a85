/*
 * Announces that a reset of TreatmentGroupInfo data has finished. resetOver takes the new group
 * list, a flag asking for a new-message sound and notification, and an unread count. The single
 * manager wraps these in a new event sourced from itself and calls each registered
 * ResetCompleteListener synchronously on the caller's thread. Listeners can only be dropped all
 * together.
 */
package com.calvidor.zzq.zygdoctor.eventobject;

import com.calvidor.zzq.zygdoctor.db.TreatmentGroupInfo;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ResetGroupDataEventObjct extends EventObject{

    private List<TreatmentGroupInfo> groupResetList;
    private boolean isNeedNewMsgVoiceAndNotify;
    private int unReadRedPoint;

    public ResetGroupDataEventObjct(Object source) {
        super(source);
    }


    public List<TreatmentGroupInfo> getGroupResetList() {
        return groupResetList;
    }

    public void setGroupResetList(List<TreatmentGroupInfo> groupResetList) {
        this.groupResetList = groupResetList;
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
        void completeEvent(ResetGroupDataEventObjct e);
    }

    // 管理者
    public static class ResetGroupDataManager {
        private static ResetGroupDataManager mInstance = null;
        /**
         * Backed by a HashSet, so adding one listener object twice leaves a single entry, and
         * listeners are called in no fixed order.
         */
        private Collection listeners;

        /**
         * Lazily creates the one manager; the synchronized lock keeps two threads from each
         * building their own.
         */
        public static synchronized ResetGroupDataManager getInstance() {
            if (mInstance == null) {
                mInstance = new ResetGroupDataManager();
            }
            return mInstance;
        }

        private ResetGroupDataManager() {
            if (listeners == null) {
                listeners = new HashSet();
            }
        }

        // 注册事件监听
        public synchronized void addThisEventListener(ResetCompleteListener listener) {
            listeners.add(listener);
        }

        public synchronized void removeAllThisEventListener(){
            // Passing the set to its own removeAll clears every listener.
            listeners.removeAll(listeners);
        }
        // 触发事件处理函数
        public synchronized void resetOver(List<TreatmentGroupInfo> groupResetList, boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
            // A new event is built per call, so one reset's values never leak into another. The
            // list is shared by reference, not copied.
            ResetGroupDataEventObjct event = new ResetGroupDataEventObjct(this);
            event.setGroupResetList(groupResetList);
            event.setNeedNewMsgVoiceAndNotify(isNeedNewMsgVoiceAndNotify);
            event.setUnReadRedPoint(unReadRedPoint);
            notifyListeners(event);
        }

        // 通知所有的订阅者
        private void notifyListeners(ResetGroupDataEventObjct event) {
            // This runs under resetOver's lock. A listener that adds or clears listeners from
            // inside completeEvent changes the set mid-iteration, which makes the HashSet iterator
            // throw ConcurrentModificationException.
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ResetCompleteListener listener = (ResetCompleteListener) iter.next();
                listener.completeEvent(event);
            }
        }
    }
}
