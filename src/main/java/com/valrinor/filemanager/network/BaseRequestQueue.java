package com.valrinor.filemanager.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valrinor.filemanager.DocumentsApplication;

/**
 * The app's one Volley queue.
 */
public class BaseRequestQueue {
    private static BaseRequestQueue instance;
    private final RequestQueue mRequestQueue;

    private BaseRequestQueue() {
        mRequestQueue = Volley.newRequestQueue(DocumentsApplication.getAppContext());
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
