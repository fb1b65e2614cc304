package com.ralralix.helper;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One application-wide Volley RequestQueue, built on the application context.
 */
public class VolleySingleton {
    private static VolleySingleton mInstance;
    private final Context appContext;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        appContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(appContext);
    }

    /**
     * The queue is rebuilt only if the application itself changed (as between Robolectric tests).
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null || mInstance.appContext != context.getApplicationContext()) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
