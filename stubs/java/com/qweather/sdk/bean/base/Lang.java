// Stand-in for the QWeather Android SDK (com.qweather.sdk), which no registry reachable here serves.
// Written from the app's calls only: the answer language, sent as "lang".
package com.qweather.sdk.bean.base;

public enum Lang {
    ZH_HANS("zh-hans");

    private final String code;

    Lang(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
