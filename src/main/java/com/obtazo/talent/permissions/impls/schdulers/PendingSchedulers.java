/*
 * Remembers, per fragment manager, a holder fragment whose add was just committed, so lookups
 * succeed before the manager has run the transaction. executePendingTransactions stores the pair
 * and posts a removal message to the main looper. The entry goes away when that message is
 * handled, or earlier if detachFragmentManager is called first.
 */
package com.obtazo.talent.permissions.impls.schdulers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class PendingSchedulers<K, V> {
    public final Map<K, V> mPendingQueues = new HashMap<>();

    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ID_REMOVE_FRAGMENT_MANAGER) {
                // Unchecked cast; the only sender in this class posts the key stored in
                // executePendingTransactions.
                K manager = (K) msg.obj;
                detachFragmentManager(manager);
            }
        }
    };

    public static final int ID_REMOVE_FRAGMENT_MANAGER = 0x1;

    public void detachFragmentManager(K manager) {
        mPendingQueues.remove(manager);
    }

    public final V findFragmentFromPendingQueue(K manager) {
        return mPendingQueues.get(manager);
    }

    public final void executePendingTransactions(K manager, V holderFragment) {
        // A second call for the same manager replaces the earlier fragment.
        mPendingQueues.put(manager, holderFragment);
        mHandler.obtainMessage(ID_REMOVE_FRAGMENT_MANAGER, manager).sendToTarget();
    }
}
