package com.solsaro.monitor.bean;

/**
 * One sensor of the sensors query: data { id name time value o_station {id,name} o_unit{ unit }}.
 * time is Unix seconds as a string.
 */
public class PressureVo {
    private String id;
    private String name;
    private String time;
    private String value;
    private Station o_station;
    private Unit o_unit;

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }

    public Station getO_station() {
        return o_station;
    }

    public static class Station {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Unit {
        private String unit;
    }
}
