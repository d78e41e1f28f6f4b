package com.solsaro.monitor.bean;

import java.util.List;

/**
 * One series of the history, day or hour queries: {id unit values {time value}} for a sensor,
 * {o_station {name} values {time value flux}} for a station.
 */
public class ChartData {
    private String id;
    private String unit;
    private List<ChartItem> values;

    public List<ChartItem> getValues() {
        return values;
    }

    /**
     * time is Unix seconds; value and flux are null for an empty bucket.
     */
    public static class ChartItem {
        private long time;
        private String value;
        private String flux;

        public long getTime() {
            return time;
        }

        public String getValue() {
            return value;
        }

        public String getFlux() {
            return flux;
        }
    }
}
