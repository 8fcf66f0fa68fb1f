package com.valrinor.filemanager.controller.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;

import d.n.b.a0;
import d.n.b.i_2;
import d.n.b.m_2;
import d.n.b.s;
import d.n.b.t;
import d.n.b.v;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared image loader. getPicasso returns null until init runs.
 */
public class PicassoClient {

    public static t sPicasso;

    public static t getPicasso() {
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
        // The cache, dispatcher and loader get the application context, not the caller's context.
        Context applicationContext = context.getApplicationContext();

        s okHttpDownloader = new s(context);
        FileThumbnailRequestHandler fileRequestHandler = new FileThumbnailRequestHandler(dbxClient);

        List extraRequestHandlers = new ArrayList<>();
        if (extraRequestHandlers.contains(fileRequestHandler)) {
            throw new IllegalStateException("RequestHandler already registered.");
        }

        // The Dropbox thumbnail handler is the only extra request handler registered.
        extraRequestHandlers.add(fileRequestHandler);

        m_2 cache = new m_2(applicationContext);
        v statsSnapshot = new v();
        t.e_2 listener = t.e_2.a;
        a0 cacheKey = new a0(cache);

        i_2 dispatcher = new i_2(applicationContext, statsSnapshot,
                t.o, okHttpDownloader,
                cache, cacheKey);

        // Each call builds a new instance and replaces the previous one.
        sPicasso = new t(applicationContext,
                dispatcher, cache,
                listener, extraRequestHandlers, cacheKey,
                null, false, false);
    }
}
