package com.valrinor.filemanager.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.valrinor.filemanager.DocumentsApplication;

import java.io.File;

/**
 * The app's one Volley queue.
 */
public class BaseRequestQueue {
    private static BaseRequestQueue instance;
    private final RequestQueue mRequestQueue;

    /**
     * Built as Volley.newRequestQueue builds it on Android 2.3 and later (its "volley" cache folder,
     * HurlStack), without that class, whose Apache HTTP branch doesn't load off a device.
     */
    private BaseRequestQueue() {
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(DocumentsApplication.getAppContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized BaseRequestQueue getInstance() {
        if (instance == null) {
            instance = new BaseRequestQueue();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public void clearCache() {
        mRequestQueue.getCache().clear();
    }
}
