package com.solsaro.monitor.net;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the back end. Its address is the system property monitor.baseUrl when set,
 * otherwise ServerConfig.BASE_URL; a changed address builds a new Retrofit on the next call.
 */
public class RetrofitHelper {
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    private static synchronized Retrofit getRetrofit() {
        String baseUrl = System.getProperty("monitor.baseUrl", ServerConfig.BASE_URL);
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    public static IdeaApiService getApiService() {
        return getRetrofit().create(IdeaApiService.class);
    }

    public static UploadService getUploadService() {
        return getRetrofit().create(UploadService.class);
    }
}
