/*
 * Immutable holder of four display strings, set once through the constructor and read through
 * getters; it is Serializable, so it can travel in an Intent or a Bundle.
 */
package com.solsaro.monitor.bean;

import java.io.Serializable;

/**
 * One forecast day's page: sunrise/sunset, humidity, precipitation and pressure texts.
 */
public class BasicBean implements Serializable {
    private String sonTime;
    private String wd;
    private String water;
    private String hpa;

    /**
     * The argument order is sonTime, wd, water, hpa; all four are Strings, so swapped arguments
     * compile without error.
     */
    public BasicBean(String sonTime, String wd, String water, String hpa) {
        this.sonTime = sonTime;
        this.wd = wd;
        this.water = water;
        this.hpa = hpa;
    }

    public String getSonTime() {
        return sonTime;
    }

    public String getWd() {
        return wd;
    }

    public String getWater() {
        return water;
    }

    public String getHpa() {
        return hpa;
    }
}
