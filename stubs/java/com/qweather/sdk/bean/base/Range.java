// Stand-in for the QWeather Android SDK (com.qweather.sdk), which no registry reachable here serves.
// Written from the app's calls only: the search range, sent as "range".
package com.qweather.sdk.bean.base;

public enum Range {
    CN("cn");

    private final String code;

    Range(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
