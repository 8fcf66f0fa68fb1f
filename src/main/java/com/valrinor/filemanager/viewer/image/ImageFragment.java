/*
 * Shows one image file in a zoomable, tiled view and passes taps on to the host viewer. The file
 * arrives as a serialized FileInfo in the fragment arguments: newInstance stores it and
 * onCreateView reads it back. While resumed, the fragment listens for RESET_IMAGE broadcasts that
 * carry a FileInfo. When the path matches its own file, it returns its view to the default scale.
 * The host activity sends these broadcasts for neighbouring pages.
 */
package com.valrinor.filemanager.viewer.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.utils.Utils;

public class ImageFragment extends Fragment implements View.OnClickListener {
    public SubsamplingScaleImageView photoView;
    public Context mContext;
    public FileInfo info;
    public static final String RESET_IMAGE = "reset_image";
    public static final String RESET_FILE_INFO = "reset_file_info";

    /**
     * Kept public and empty so the framework can recreate the fragment; the file to show then
     * comes back through the saved arguments, not through constructor parameters.
     */
    public ImageFragment() {
        // Required empty public constructor
    }

    public static ImageFragment newInstance(FileInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        ImageFragment imageFragment = new ImageFragment();
        imageFragment.setArguments(bundle);
        return imageFragment;
    }

    @Override
    public void onClick(View v) {
        // A tap that arrives before onCreateView has run finds no context and is ignored.
        // Otherwise the host is assumed to be ImageViewerActivity, which flips its toolbar state.
        if (mContext == null) {
            return;
        }
        ((ImageViewerActivity) mContext).toggleCurrentImageState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View rootView = inflater.inflate(R.layout.fragment_image_viewer, container, false);
        // The inflated layout's root is itself the image view, so it is both the widget and the
        // view returned.
        photoView = (SubsamplingScaleImageView) rootView;
        info = (FileInfo) getArguments().getSerializable("info");
        photoView.setImage(ImageSource.uri(Utils.getUriFromFile(info.path, getContext())));
        photoView.setOnClickListener(this);
        photoView.setMinimumTileDpi(100);
        return photoView;
    }

    public BroadcastReceiver resetImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra(RESET_FILE_INFO);
            if (info.getPath().equals(fileInfo.getPath())) {
                // Only a zoomed or shrunk view is reset. A broadcast for a different path belongs
                // to another page and is left alone.
                if (photoView.getScale() != 1) {
                    photoView.resetScaleAndCenter();
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(resetImageReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(RESET_IMAGE);
        // Registered here and unregistered in onPause, so resets arrive only while this page is
        // resumed.
        getActivity().registerReceiver(resetImageReceiver, intentFilter);
    }
}
