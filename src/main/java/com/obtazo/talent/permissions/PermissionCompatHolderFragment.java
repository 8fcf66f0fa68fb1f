package com.obtazo.talent.permissions;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obtazo.talent.permissions.impls.schdulers.CompatScheduler;
import com.obtazo.talent.permissions.proto.Starter;

/**
 * Headless support fragment added by {@link CompatScheduler}; it runs the queued requests of its
 * FragmentActivity through a {@link PermissionRecord}.
 */
public class PermissionCompatHolderFragment extends Fragment implements Starter {

    public final PermissionRecord mRecord = new PermissionRecord(this) {
        @Override
        public void requestPermissions(@NonNull Chain chain, int requestCode) {
            PermissionCompatHolderFragment.this.requestPermissions(chain.getPermissions(), requestCode);
        }
    };

    public void offerRequest(Request request) {
        mRecord.saveRequest(request);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Now findable by tag, so the pending entry is no longer needed.
        CompatScheduler.cancelDetach(getParentFragmentManager());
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
