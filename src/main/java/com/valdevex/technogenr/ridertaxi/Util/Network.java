/*
 * Sends GET requests through one shared OkHttpClient and posts each successful body to the
 * caller's HttpResponse on the main thread. Network failures and non-2xx replies are only logged,
 * so for them the callback is never called. availableNetwok reports whether an active network
 * exists and is connected.
 */
package com.valdevex.technogenr.ridertaxi.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valdevex.technogenr.ridertaxi.Listeners.HttpResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests whose successful bodies come back on the main thread, and the connectivity check.
 */
public class Network {
    /**
     * Static, so every Network instance shares one client and its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private Context context;

    public Network(Context context) {
        this.context = context;
    }

    public void httpRequest(String url, final HttpResponse httpResponse) {
        // enqueue returns at once; both callbacks run on OkHttp's background threads.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Network", "GET failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers codes 200 to 299; a 404, for example, is logged with its URL
                // and dropped.
                if (!response.isSuccessful()) {
                    Log.e("Network", "GET " + response.code() + ": " + call.request().url());
                    return;
                }
                // Read on the background thread because string() does blocking I/O and can consume
                // the body only once.
                final String body = response.body().string();
                // Posting to the main looper lets the callback touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        httpResponse.httpResponseSuccess(body);
                    }
                });
            }
        });
    }

    public boolean availableNetwok() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return info != null && info.isConnected();
    }
}
