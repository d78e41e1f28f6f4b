// Stand-in for the Baidu location SDK (com.baidu.location), which no registry reachable here serves
// and whose device service is absent. Written from the app's calls only. While started it reads the
// host's LocationManager (last known location of the GPS, network or passive provider) every scan
// span on the main looper and hands each listener a BDLocation: type 61 with the position, speed,
// bearing, accuracy and the Geocoder's city, or 62 when there is no location. Coordinates are the
// host's (WGS84), not converted.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private int notificationId = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (started) {
                handler.postDelayed(this, option.scanSpan > 0 ? option.scanSpan : 1000);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    /** Shows the notification while locating in the foreground. */
    public void enableLocInForeground(int id, Notification notification) {
        if (notification != null) {
            notificationId = id;
            manager().notify(id, notification);
        }
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification && notificationId != -1) {
            manager().cancel(notificationId);
            notificationId = -1;
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.locType = 62;
        Location fix = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (int i = 0; lm != null && fix == null && i < providers.length; i++) {
            try {
                fix = lm.getLastKnownLocation(providers[i]);
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: try the next one.
            }
        }
        if (fix == null) {
            return result;
        }
        result.locType = 61;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.speed = fix.getSpeed();
        result.direction = fix.getBearing();
        if (option.isNeedAddress) {
            try {
                List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    result.city = a.getLocality() != null ? a.getLocality()
                            : a.getSubAdminArea() != null ? a.getSubAdminArea() : a.getAdminArea();
                }
            } catch (Exception e) {
                // No geocoder or no answer: the fix has no city.
            }
        }
        return result;
    }
}
