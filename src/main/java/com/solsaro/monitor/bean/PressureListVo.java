package com.solsaro.monitor.bean;

import java.util.List;

/**
 * One station of the stations query: data {id name sensors {id name time value o_unit{ unit }}}.
 * show is the row's expanded flag, kept on the client.
 */
public class PressureListVo {
    private String id;
    private String name;
    private List<Sensor> sensors;
    private boolean show;

    public String getName() {
        return name;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public static class Sensor {
        private String id;
        private String name;
        private String time;
        private String value;
        private Unit o_unit;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getValue() {
            return value;
        }

        public Unit getO_unit() {
            return o_unit;
        }
    }

    public static class Unit {
        private String unit;

        public String getUnit() {
            return unit;
        }
    }
}
