// Stand-in for the Baidu location SDK (com.baidu.location), which no registry reachable here serves
// and whose device service is absent. Written from the app's calls only: one fix as LocationClient
// fills it (locType 61 = a fix, 62 = no location).
package com.baidu.location;

public class BDLocation {

    int locType;
    double latitude;
    double longitude;
    float speed;
    float direction;
    String city;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return city;
    }
}
