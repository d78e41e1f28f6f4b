package com.solsaro.monitor.bean;

import java.io.Serializable;

/**
 * A city from the weather service's geo lookup; location is the city's name. Passed between
 * WeathActivity and CityActivity under "basic".
 */
public class CityBasic implements Serializable {
    private String cid;
    private String location;
    private String parent_city;
    private String admin_area;
    private String cnty;
    private String lat;
    private String lon;
    private String tz;

    public CityBasic(String cid, String location, String parent_city, String admin_area, String cnty, String lat, String lon, String tz) {
        this.cid = cid;
        this.location = location;
        this.parent_city = parent_city;
        this.admin_area = admin_area;
        this.cnty = cnty;
        this.lat = lat;
        this.lon = lon;
        this.tz = tz;
    }

    public String getLocation() {
        return location;
    }
}
