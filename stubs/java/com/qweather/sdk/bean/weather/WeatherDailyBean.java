// Stand-in for the QWeather Android SDK (com.qweather.sdk), which no registry reachable here serves.
// Written from the app's calls only: a 7-day forecast answer {"code":"200","daily":[...]} as Gson
// fills it.
package com.qweather.sdk.bean.weather;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class WeatherDailyBean {

    private String code;
    private List<DailyBean> daily;

    public Code getCode() {
        return Code.fromCode(code);
    }

    public List<DailyBean> getDaily() {
        return daily;
    }

    /**
     * Holds only these daytime fields. The QWeather SDK's DailyBean also carries night and moon
     * values such as textNight, iconNight and moonrise. Gson drops those fields from the answer
     * here.
     */
    public static class DailyBean {
        private String fxDate;
        private String sunrise;
        private String sunset;
        private String tempMax;
        private String tempMin;
        private String iconDay;
        private String textDay;
        private String windDirDay;
        private String windScaleDay;
        private String humidity;
        private String precip;
        private String pressure;
        private String uvIndex;

        public String getFxDate() {
            return fxDate;
        }

        public String getSunrise() {
            return sunrise;
        }

        public String getSunset() {
            return sunset;
        }

        public String getTempMax() {
            return tempMax;
        }

        public String getTempMin() {
            return tempMin;
        }

        public String getIconDay() {
            return iconDay;
        }

        public String getTextDay() {
            return textDay;
        }

        public String getWindDirDay() {
            return windDirDay;
        }

        public String getWindScaleDay() {
            return windScaleDay;
        }

        public String getHumidity() {
            return humidity;
        }

        public String getPrecip() {
            return precip;
        }

        public String getPressure() {
            return pressure;
        }

        public String getUvIndex() {
            return uvIndex;
        }
    }
}
