// Stand-in for the QWeather Android SDK (com.qweather.sdk), which no registry reachable here serves.
// Written from the app's calls only: the status code of a weather answer.
package com.qweather.sdk.bean.base;

public enum Code {
    OK("200"),
    NOT_FOUND("404");

    private final String code;

    Code(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The constant for a code string, or null for a code this stand-in does not know. */
    public static Code fromCode(String code) {
        for (Code c : values()) {
            if (c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }
}
