// Stand-in for the Baidu location SDK (com.baidu.location), which no registry reachable here serves
// and whose device service is absent. Written from the app's calls only. Only the scan span and
// the address flag change what LocationClient does; the other settings are kept and not used.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;
    String coorType;
    boolean openGps;
    boolean isNeedAddress;
    boolean needDeviceDirect;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
