/*
 * Read-only holder of one row: the four fields have getters but no setters, so they are filled
 * only by deserialization, and every value stays a string as received.
 */
package com.solsaro.monitor.bean;

/**
 * One station of interval_hours: data {name start_value end_value dif_value}.
 */
public class SummaryVo {
    private String name;
    private String start_value;
    private String end_value;
    private String dif_value;

    public String getName() {
        return name;
    }

    public String getStart_value() {
        return start_value;
    }

    public String getEnd_value() {
        return end_value;
    }

    public String getDif_value() {
        return dif_value;
    }
}
