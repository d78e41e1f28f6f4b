package com.solsaro.monitor.bean;

import java.io.Serializable;

/**
 * One area of app_areas: data {id name}. Passed to the data screens under "vo".
 */
public class PartitionVo implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
