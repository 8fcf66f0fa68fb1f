/*
 * Follows the same flow as CompatScheduler but for the platform android.app.FragmentManager. It
 * finds or adds a PermissionHolderFragment under that tag and hands the request to it. Its static
 * pending map keeps a just-added fragment findable until the main looper reaches the removal
 * message, so back-to-back requests share one fragment.
 */
package com.obtazo.talent.permissions.impls.schdulers;

import android.app.FragmentManager;

import com.obtazo.talent.permissions.PermissionHolderFragment;
import com.obtazo.talent.permissions.Request;
import com.obtazo.talent.permissions.proto.PermissionScheduler;

public class FrameworkScheduler implements PermissionScheduler<android.app.FragmentManager> {

    public static final PendingSchedulers<FragmentManager, PermissionHolderFragment> mPendingSchedulers =
            new PendingSchedulers<>();

    public static void cancelDetach(FragmentManager manager) {
        mPendingSchedulers.detachFragmentManager(manager);
    }

    @Override
    public void scheduleRequestPermission(FragmentManager manager, Request request) {
        PermissionHolderFragment holderFragment = (PermissionHolderFragment) manager.findFragmentByTag("PermissionHolderFragment");
        if (holderFragment == null) {
            holderFragment = mPendingSchedulers.findFragmentFromPendingQueue(manager);
        }
        if (holderFragment == null) {
            holderFragment = new PermissionHolderFragment();
            // Added with no container view and committed allowing state loss, so the add still
            // goes through after the host's state is saved.
            manager.beginTransaction().add(holderFragment, "PermissionHolderFragment").commitAllowingStateLoss();
            mPendingSchedulers.executePendingTransactions(manager, holderFragment);
        }
        holderFragment.offerRequest(request);
    }
}
