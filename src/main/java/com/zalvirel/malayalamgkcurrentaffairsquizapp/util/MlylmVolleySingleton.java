/*
 * Keeps one Volley request queue per process, built on the first getInstance call and handed out
 * through getRequestQueue.
 */
package com.zalvirel.malayalamgkcurrentaffairsquizapp.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MlylmVolleySingleton {
    private static MlylmVolleySingleton mInstance = null;
    private final RequestQueue mRequestQueue;

    private MlylmVolleySingleton(Context context) {
        // The application context stops this long-lived queue from holding the activity or service
        // that made the first call.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads racing on the first call cannot each build a queue; later calls
     * ignore their context.
     */
    public static synchronized MlylmVolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MlylmVolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
