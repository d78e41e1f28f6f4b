package com.solsaro.monitor.bean;

import java.io.Serializable;

/**
 * One company of app/getBase. Stored as JSON under "selected_company" and returned in the
 * result intent.
 */
public class Company implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
