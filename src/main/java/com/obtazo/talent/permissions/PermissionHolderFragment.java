package com.obtazo.talent.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.obtazo.talent.permissions.impls.schdulers.FrameworkScheduler;
import com.obtazo.talent.permissions.proto.Starter;

/**
 * Headless framework fragment added by {@link FrameworkScheduler}; it runs the queued requests of
 * its Activity through a {@link PermissionRecord}.
 */
public class PermissionHolderFragment extends Fragment implements Starter {

    public final PermissionRecord mRecord = new PermissionRecord(this) {
        @Override
        public void requestPermissions(@NonNull Chain chain, int requestCode) {
            PermissionHolderFragment.this.requestPermissions(chain.getPermissions(), requestCode);
        }
    };

    public void offerRequest(Request request) {
        mRecord.saveRequest(request);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FrameworkScheduler.cancelDetach(getFragmentManager());
        mRecord.onAttach();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRecord.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mRecord.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mRecord.onActivityResult(requestCode, resultCode, data);
    }
}
