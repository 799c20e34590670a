/*
 * Holds one Volley request queue per application context. Every request's URL passes through a
 * rewriter that can redirect it to the base URL in the alvatia.api system property. The property
 * is read on each request, so setting it later still takes effect without rebuilding the queue.
 */
package com.alvatia.android.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;

    private Context context;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // With the property unset or empty, URLs go out unchanged.
                String api = System.getProperty("alvatia.api");
                if (api == null || api.isEmpty()) {
                    return originalUrl;
                }
                // The trailing slash is removed because the kept path starts with its own slash.
                if (api.endsWith("/")) {
                    api = api.substring(0, api.length() - 1);
                }
                int pathStart = originalUrl.indexOf('/', originalUrl.indexOf("://") + 3);
                return pathStart < 0 ? api : api + originalUrl.substring(pathStart);
            }
        }));
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context, such as a fresh test application, replaces the
        // instance. The old queue is stopped first so its dispatchers do not keep running.
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleySingleton(app);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
