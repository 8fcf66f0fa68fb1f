package com.obtazo.talent.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obtazo.talent.permissions.impls.schdulers.ContextScheduler;
import com.obtazo.talent.permissions.proto.Starter;

import java.util.Queue;

/**
 * Transparent activity started by {@link ContextScheduler} for requests made from a context that
 * is not an Activity. It takes over the scheduler's pending requests, runs them one at a time and
 * finishes when none is left.
 */
public class PermissionHolderActivity extends Activity implements Starter {

    public final PermissionRecord mRecord = new PermissionRecord(this) {
        @Override
        public void requestPermissions(@NonNull Chain chain, int requestCode) {
            ActivityCompat.requestPermissions(PermissionHolderActivity.this, chain.getPermissions(), requestCode);
        }

        @Override
        public void onNoneRequest() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity came up, so the 5 s timeouts are cancelled and the pending requests move
        // into this holder's queue.
        ContextScheduler.mScheduler.removeCallbacks();
        Queue<Request> pending = ContextScheduler.mScheduler.getPendingQueue();
        while (!pending.isEmpty()) {
            mRecord.mPendingQueues.offer(pending.poll());
        }
        mRecord.onAttach();
    }

    @Override
    protected void onDestroy() {
        mRecord.onDetach();
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mRecord.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mRecord.onActivityResult(requestCode, resultCode, data);
    }
}
