/*
 * Exercises LocationService through Robolectric's ServiceController against the test server.
 * @Before logs in, grants fine location and plants a last-known GPS fix; the geocoder shadow gives
 * every reverse lookup the same city. Tests drive the service with start commands or a bound
 * LocationServiceBinder and advance the main looper's clock. They then read the uploaded points
 * back through the patrol list API's movetrack array. patrol(), track() and move() share the login
 * token and block on each call.
 */
package com.solsaro.monitor;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.services.LocationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LocationService posts the location stand-in's fixes for the patrol being run. */
@Config(shadows = LocationServiceTest.CityGeocoder.class)
public class LocationServiceTest extends ServerTest {

    /** The host's geocoder: every place is in 杭州市. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("杭州市");
            return Collections.singletonList(a);
        }
    }

    String token;

    @Before
    public void fixAndLogin() throws Exception {
        token = login();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // These coordinates are checked again on the uploaded point.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.25);
        l.setLongitude(120.17);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    JSONObject patrol(String id) throws Exception {
        // Asks for page 1 with limit 1 filtered by Id and takes the first data entry. If no patrol
        // matches, getJSONObject(0) throws JSONException.
        return new JSONObject(RetrofitHelper.getApiService().listTouInspection(token, RequestBody.create(MediaType.parse("application/json"),
                "{\"page\":1,\"limit\":1,\"Id\":\"" + id + "\"}")).blockingFirst().string()).getJSONArray("data").getJSONObject(0);
    }

    JSONArray track(String id) throws Exception {
        return patrol(id).getJSONArray("movetrack");
    }

    void move(String id, int state) throws Exception {
        // blockingFirst waits for the response, so the new state is in place before the next step.
        RetrofitHelper.getApiService().updateTouInspection(token, RequestBody.create(MediaType.parse("application/json"),
                "{\"id\":\"" + id + "\",\"state\":" + state + "}")).blockingFirst();
    }

    /** Runs the clock one scan span on, then waits for the patrol's track to reach n points. */
    void fixes(String id, int n) throws Exception {
        // idleFor runs tasks due within 10 seconds of simulated time. The point count is read from
        // the server, so it is polled rather than checked once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> track(id).length() == n);
    }

    static Intent command(String state, String code) {
        // A null code is passed with the stop command.
        return new Intent(app(), LocationService.class).putExtra(LocationService.LOCAL_STATE_KEY, state).putExtra(LocationService.UPLOAD_ID_KEY, code);
    }

    @Test
    public void playPostsEachFixWithThePatrolCodeUntilStop() throws Exception {
        // Patrols 11 and 12 get states 3 and 1 before the service starts, and the points are
        // expected on patrol 12's track.
        move("11", 3);
        move("12", 1);
        String code = patrol("12").getString("code");
        // as PatrolInfoActivity sends it: after the move and again after the re-fetch
        ServiceController<LocationService> c = Robolectric.buildService(LocationService.class, command(LocationService.LOCAL_STATE_PLAY, code)).create();
        c.startCommand(0, 1);
        // the first command finds the client not yet built; tracking starts once the running patrol is fetched
        waitFor(() -> track("12").length() == 1);
        c.withIntent(command(LocationService.LOCAL_STATE_PLAY, code)).startCommand(0, 2);
        fixes("12", 2);
        JSONObject point = track("12").getJSONObject(1);
        assertEquals(30.25, point.getDouble("latitude"), 1e-9);
        assertEquals(120.17, point.getDouble("longitude"), 1e-9);
        // The time must be a seconds count above 1600000000, which also rules out a zero or unset
        // time.
        assertTrue(point.getLong("time") > 1600000000L);

        c.withIntent(command(LocationService.LOCAL_STATE_STOP, null)).startCommand(0, 3);
        // a screen bound after the stop locates without posting to the ended patrol, and can stop
        LocationService.LocationServiceBinder binder = (LocationService.LocationServiceBinder) c.get().onBind(new Intent());
        binder.startLocalTionForNotId();
        // Thirty simulated seconds plus half a second of real time leave room for any post. The
        // track must still hold 2 points, so binder locating after the stop posts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertEquals(2, track("12").length());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 is present while the binder locates, and stopLocaltion
        // removes it.
        assertNotNull(shadowOf(nm).getNotification(1));
        binder.stopLocaltion();
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void startWithoutCodeResumesRunningPatrolAndTellsCityOnce() throws Exception {
        // An intent with no extras means no state and no patrol code.
        Intent plain = new Intent(app(), LocationService.class);
        ServiceController<LocationService> c = Robolectric.buildService(LocationService.class, plain).create();
        LocationService.LocationServiceBinder binder = (LocationService.LocationServiceBinder) c.get().onBind(plain);
        final List<String> heard = new ArrayList<>();
        // The listener records each city it hears; exactly one entry is expected across several
        // fixes.
        binder.setCityListener(new LocationService.OnCityiListener() {
            @Override
            public void city(String city) {
                heard.add(city);
            }
        });
        waitFor(() -> track("11").length() == 1);
        // a bound client cannot end tracking while a patrol code is set
        binder.stopLocaltion();
        // Two further clock spans each add one point, taking the track to 2 and then 3, which
        // shows the earlier stopLocaltion did not end tracking.
        fixes("11", 2);
        fixes("11", 3);
        assertEquals(Collections.singletonList("杭州市"), heard);
        // The other patrol receives no points.
        assertEquals(0, track("12").length());
    }
}
