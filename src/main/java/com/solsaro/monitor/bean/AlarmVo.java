package com.solsaro.monitor.bean;

/**
 * One row of alarm_events: data {oid first fvalue sensor {o_source {name o_station {name o_area {
 * name}}}} o_alarm {name}}. first is Unix seconds as a string. show is the row's expanded flag,
 * kept on the client.
 */
public class AlarmVo {
    private String oid;
    private String first;
    private String fvalue;
    private Sensor sensor;
    private Alarm o_alarm;
    private boolean show;

    public String getFirst() {
        return first;
    }

    public String getFvalue() {
        return fvalue;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public Alarm getO_alarm() {
        return o_alarm;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public static class Sensor {
        private Source o_source;

        public Source getO_source() {
            return o_source;
        }
    }

    public static class Source {
        private String name;
        private Station o_station;

        public String getName() {
            return name;
        }

        public Station getO_station() {
            return o_station;
        }
    }

    public static class Station {
        private String name;
        private Area o_area;

        public String getName() {
            return name;
        }

        public Area getO_area() {
            return o_area;
        }
    }

    public static class Area {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class Alarm {
        private String name;

        public String getName() {
            return name;
        }
    }
}
