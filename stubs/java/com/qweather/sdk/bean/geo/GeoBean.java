// Stand-in for the QWeather Android SDK (com.qweather.sdk), which no registry reachable here serves.
// Written from the app's calls only: a city lookup answer {"code":"200","location":[...]} as Gson
// fills it.
package com.qweather.sdk.bean.geo;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class GeoBean {

    private String code;
    private List<LocationBean> location;

    public Code getCode() {
        return Code.fromCode(code);
    }

    public List<LocationBean> getLocationBean() {
        return location;
    }

    public static class LocationBean {
        private String id;
        private String name;
        private String adm2;
        private String adm1;
        private String country;
        private String lat;
        private String lon;
        private String tz;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAdm2() {
            return adm2;
        }

        public String getAdm1() {
            return adm1;
        }

        public String getCountry() {
            return country;
        }

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }

        public String getTz() {
            return tz;
        }
    }
}
