/*
 * Builds a Retrofit ApiService for the theme catalogue, parsing JSON replies with Gson and
 * delivering callbacks through a Handler on the main looper.
 */
package com.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the theme catalogue server. Its address is the system property "theme.server", by
 * default the theme server stand-in on this machine. Results reach the caller on the main thread.
 */
public class ApiClient {

    /**
     * Each call builds a new Retrofit instance, so the "theme.server" property is read again every
     * time; the callback executor applies only to enqueued calls, not to execute().
     */
    public static ApiService getService() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("theme.server", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiService.class);
    }
}
