// Stand-in for the Baidu location SDK (com.baidu.location), which no registry reachable here serves
// and whose device service is absent. Written from the app's calls only.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
