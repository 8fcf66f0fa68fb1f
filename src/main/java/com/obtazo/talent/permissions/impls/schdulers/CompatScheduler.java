/*
 * Delivers a request to a headless holder fragment in an androidx FragmentManager. It creates the
 * fragment and adds it under the tag CompatHolderFragment when neither the manager nor the pending
 * map has one. The static map is shared by every instance and bridges the gap between the
 * asynchronous commit and the fragment becoming findable by tag.
 */
package com.obtazo.talent.permissions.impls.schdulers;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obtazo.talent.permissions.PermissionCompatHolderFragment;
import com.obtazo.talent.permissions.Request;
import com.obtazo.talent.permissions.proto.PermissionScheduler;

public class CompatScheduler implements PermissionScheduler<FragmentManager> {

    public static final PendingSchedulers<FragmentManager, PermissionCompatHolderFragment> mPendingSchedulers =
            new PendingSchedulers<>();

    /**
     * Drops the manager's pending entry at once instead of waiting for the posted removal message.
     */
    public static void cancelDetach(FragmentManager manager) {
        mPendingSchedulers.detachFragmentManager(manager);
    }

    @Override
    public void scheduleRequestPermission(FragmentManager manager, Request request) {
        PermissionCompatHolderFragment holderFragment = (PermissionCompatHolderFragment)
                manager.findFragmentByTag("CompatHolderFragment");
        if (holderFragment == null) {
            // Covers a fragment added earlier in the same main-thread turn whose commit has not
            // yet run, so two quick requests reuse one fragment instead of adding two.
            holderFragment = mPendingSchedulers.findFragmentFromPendingQueue(manager);
        }
        if (holderFragment == null) {
            holderFragment = new PermissionCompatHolderFragment();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            // Container id 0 adds the fragment without any view.
            fragmentTransaction.add(0, holderFragment, "CompatHolderFragment");
            // commitAllowingStateLoss lets the add go through even after the host's state has been
            // saved.
            fragmentTransaction.commitAllowingStateLoss();
            mPendingSchedulers.executePendingTransactions(manager, holderFragment);
        }
        holderFragment.offerRequest(request);
    }
}
