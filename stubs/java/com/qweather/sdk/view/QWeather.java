// Stand-in for the QWeather Android SDK (com.qweather.sdk), which no registry reachable here serves.
// Written from the app's calls only. Each call is a real HTTP GET to the address in the system
// property qweather.baseUrl (ending with '/'); the listener is called on a background thread. No
// setting, a failed request or an answer without a known code reaches onError.
package com.qweather.sdk.view;

import android.content.Context;

import com.google.gson.Gson;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.bean.weather.WeatherDailyBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class QWeather {

    public interface OnResultGeoListener {
        void onError(Throwable e);

        void onSuccess(GeoBean geoBean);
    }

    public interface OnResultWeatherDailyListener {
        void onError(Throwable e);

        void onSuccess(WeatherDailyBean weatherDailyBean);
    }

    public static void getGeoTopCity(Context context, int number, Range range, Lang lang, OnResultGeoListener listener) {
        geo(listener, "geo/v2/city/top?range=" + range.getCode() + "&lang=" + lang.getCode() + "&number=", String.valueOf(number));
    }

    public static void getGeoCityLookup(Context context, String location, OnResultGeoListener listener) {
        geo(listener, "geo/v2/city/lookup?location=", location);
    }

    public static void getWeather7D(Context context, final String location, final OnResultWeatherDailyListener listener) {
        new Thread(() -> {
            WeatherDailyBean bean;
            try {
                bean = get("v7/weather/7d?location=" + URLEncoder.encode(location, "UTF-8"), WeatherDailyBean.class);
                if (bean.getCode() == null) {
                    throw new IOException("unknown weather answer code");
                }
            } catch (Exception e) {
                listener.onError(e);
                return;
            }
            listener.onSuccess(bean);
        }).start();
    }

    /** Asks for path followed by the URL-encoded param (a null param reaches onError). */
    private static void geo(final OnResultGeoListener listener, final String path, final String param) {
        new Thread(() -> {
            GeoBean bean;
            try {
                bean = get(path + URLEncoder.encode(param, "UTF-8"), GeoBean.class);
                if (bean.getCode() == null) {
                    throw new IOException("unknown geo answer code");
                }
            } catch (Exception e) {
                listener.onError(e);
                return;
            }
            listener.onSuccess(bean);
        }).start();
    }

    private static <T> T get(String path, Class<T> type) throws IOException {
        // The host comes only from this system property, not from the QWeather SDK's own
        // configuration. Every call therefore goes to onError until the property is set.
        String base = System.getProperty("qweather.baseUrl");
        if (base == null || base.isEmpty()) {
            throw new IOException("qweather.baseUrl is not set");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            T bean = new Gson().fromJson(out.toString("UTF-8"), type);
            if (bean == null) {
                throw new IOException("HTTP " + status + ", empty answer");
            }
            return bean;
        } finally {
            conn.disconnect();
        }
    }
}
