package com.valrinor.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

/**
 * Holds one shared image loader. getPicasso returns null until init runs.
 */
public class PicassoClient {

    public static Picasso sPicasso;

    public static Picasso getPicasso() {
        return sPicasso;
    }

    /**
     * Builds the shared image loader with a request handler for Dropbox thumbnails.
     */
    public static void init(Context context, DbxClientV2 dbxClient) {
        // Rejected up front because getApplicationContext is needed next.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        // The loader gets the application context, not the caller's context. The Dropbox
        // thumbnail handler is the only extra request handler registered. Each call builds a new
        // instance and replaces the previous one.
        sPicasso = new Picasso.Builder(context.getApplicationContext())
                .downloader(new OkHttp3Downloader(context))
                .addRequestHandler(new FileThumbnailRequestHandler(dbxClient))
                .build();
    }
}
