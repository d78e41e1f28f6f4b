package com.solsaro.monitor.bean;

/**
 * One user type of app/getType.
 */
public class UserType {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
