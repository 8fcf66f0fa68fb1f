// Stand-in for RxPermissions 0.10 (com.github.tbruyelle:rxpermissions, on JitPack only, not served here).
// request(...) really asks for the permissions through the activity (a headless RxPermissionsFragment calls
// requestPermissions) and emits one Boolean: true when every permission is granted.
package com.tbruyelle.rxpermissions2;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

public class RxPermissions {
    static final String TAG = RxPermissions.class.getSimpleName();

    private final RxPermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        RxPermissionsFragment existing = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (existing == null) {
            existing = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(existing, TAG).commitNow();
        }
        fragment = existing;
    }

    /** Asks when subscribed; emits true if all are granted (at once when they already are), false otherwise. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> fragment.request(permissions));
    }
}
