package com.solsaro.monitor.bean;

import java.util.List;

/**
 * One page of a paged query: size is the count of rows in data, total the count of all rows.
 */
public class TotalApp<T> {
    private int size;
    private int total;
    private List<T> data;

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }

    public List<T> getData() {
        return data;
    }
}
