/*
 * Robolectric tests of WeathActivity and CityActivity against the test server's weather data, with
 * the LocationServiceTest.CityGeocoder shadow installed. The weather test grants location
 * permission, sets a last known GPS fix and binds a real LocationService. It then checks the seven
 * day tabs, the day summary and the selected day's page against the server's 7-day forecast. Next
 * it picks another city through CityActivity and feeds that result back. The picker tests check
 * the 3-column grid of 20 cities, searching on 州, the no-match toast and the current-city row.
 */
package com.solsaro.monitor;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.bean.CityBasic;
import com.solsaro.monitor.services.LocationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather screen and the city picker against the server stand-in's weather data. */
@Config(shadows = LocationServiceTest.CityGeocoder.class)
public class WeatherJobsTest extends ServerTest {

    /** The forecast the server gives for a city id. */
    JSONArray days(String id) throws Exception {
        // Fetches the forecast straight from the server's 7d endpoint, so expected values come
        // from the same data; the \A delimiter reads the whole body.
        return new JSONObject(new Scanner(new URL(server.baseUrl() + "v7/weather/7d?location=" + id).openStream(), "UTF-8")
                .useDelimiter("\\A").next()).getJSONArray("daily");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ViewGroup tabs(Activity a) {
        // Walks two levels into magic_indicator to reach the container holding one view per day
        // tab.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.magic_indicator)).getChildAt(0)).getChildAt(0);
    }

    static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // A 20000 px tall layout lets all 20 grid cities, or every search row, get a view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    static void click(RecyclerView rv, int pos) {
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    static String picked(Activity a) {
        // CityActivity reports a pick with result code 101 and the CityBasic under the extra
        // basic; this returns its location name.
        assertEquals(101, shadowOf(a).getResultCode());
        return ((CityBasic) shadowOf(a).getResultIntent().getSerializableExtra("basic")).getLocation();
    }

    static void checkDay(Activity a, JSONObject d) throws Exception {
        // The summary is max/min followed by °; for example, tempMax 30 and tempMin 21 give
        // 30/21°.
        assertEquals(d.getString("tempMax") + "/" + d.getString("tempMin") + "°", text(a.getWindow().getDecorView(), R.id.wdTextView));
        assertEquals(d.getString("textDay"), text(a.getWindow().getDecorView(), R.id.weathTextView));
        // Uses startsWith because the wind text may continue after direction：scale级.
        assertTrue(text(a.getWindow().getDecorView(), R.id.kqTextView).startsWith(d.getString("windDirDay") + "：" + d.getString("windScaleDay") + "级"));
        // The icon resource is icon_ + iconDay + d in mipmap, so iconDay 100 expects icon_100d,
        // and the drawable must come from that id.
        assertEquals(a.getResources().getIdentifier("icon_" + d.getString("iconDay") + "d", "mipmap", a.getPackageName()),
                shadowOf(((ImageView) a.findViewById(R.id.weathImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weatherShowsLocatedCityAndReloadsPickedCity() throws Exception {
        // a user with no patrol running: the screen itself has the service locate
        login("zhangsan");
        // A last known GPS fix at 30.27, 120.16, which the test later expects titled 杭州.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.16);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Intent si = new Intent(app(), LocationService.class);
        // Routes bindService for LocationService to a service Robolectric built, so the screen
        // gets its real binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), LocationService.class),
                Robolectric.buildService(LocationService.class, si).create().get().onBind(si));
        ActivityController<WeathActivity> wc = Robolectric.buildActivity(WeathActivity.class).setup();
        WeathActivity a = wc.get();
        // Seven tabs mean the forecast for the located city has arrived.
        waitFor(() -> tabs(a).getChildCount() == 7);
        assertEquals("杭州", text(a.getWindow().getDecorView(), R.id.titleTextView));
        JSONArray hz = days("101210101");
        for (int i = 0; i < 7; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, i);
            // Tab 0 reads 今天, the others 周 plus a weekday: DAY_OF_WEEK 1 (Sunday) to 7 indexes
            // 日一二三四五六, so a Monday gives 周一.
            assertEquals(i == 0 ? "今天" : "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1), text(tabs(a).getChildAt(i), R.id.weekDatTextView));
            // substring(5) drops the year and dash, so yyyy-MM-dd shows as MM-dd.
            assertEquals(hz.getJSONObject(i).getString("fxDate").substring(5), text(tabs(a).getChildAt(i), R.id.dateTextView));
        }
        checkDay(a, hz.getJSONObject(0));
        tabs(a).getChildAt(2).performClick();
        // Advances looper time 500 ms so the tab switch and page change settle before checking day
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        JSONObject d = hz.getJSONObject(2);
        checkDay(a, d);
        View page = null;
        // Takes the resumed fragment's view as the shown day page.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) page = f.getView();
        }
        // The page formats sunrise/sunset, humidity with %, precipitation with mm and pressure
        // with hpa.
        assertEquals(d.getString("sunrise") + "/" + d.getString("sunset"), text(page, R.id.sonTimeText));
        assertEquals(d.getString("humidity") + "%", text(page, R.id.wdText));
        assertEquals(d.getString("precip") + "mm", text(page, R.id.waterText));
        assertEquals(d.getString("pressure") + "hpa", text(page, R.id.paText));

        a.findViewById(R.id.titleTextView).performClick();
        Intent ci = nextStarted(a);
        assertEquals("杭州", ((CityBasic) ci.getSerializableExtra("basic")).getLocation());
        // The captured intent is answered as cancelled and then used to build CityActivity
        // directly, so the picker starts with the located city.
        shadowOf(a).receiveResult(ci, Activity.RESULT_CANCELED, null);
        CityActivity city = Robolectric.buildActivity(CityActivity.class, ci).setup().get();
        waitFor(() -> list(city, R.id.recyclearView).getAdapter().getItemCount() == 20);
        click(list(city, R.id.recyclearView), 0);
        // Hands the picker's result code and intent back to the weather screen as if the picker
        // had returned.
        shadowOf(a).receiveResult(ci, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        JSONObject bj = days("101010100").getJSONObject(2);
        // The reload is asynchronous; waiting on Beijing's day-2 summary also shows the selected
        // tab stays on day 2.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.wdTextView).equals(bj.getString("tempMax") + "/" + bj.getString("tempMin") + "°"));
        assertEquals("北京", text(a.getWindow().getDecorView(), R.id.titleTextView));
        checkDay(a, bj);
        // The current-city row stays the located city.
        a.findViewById(R.id.titleTextView).performClick();
        // After picking 北京, the next picker still receives the located 杭州.
        assertEquals("杭州", ((CityBasic) nextStarted(a).getSerializableExtra("basic")).getLocation());
        // leaving the screen stops that location and its notification
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is shown while the screen locates, and destroying the screen must
        // cancel it.
        assertNotNull(shadowOf(nm).getNotification(1));
        wc.destroy();
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void cityPickerSearchesAndReturnsPick() throws Exception {
        CityActivity a = Robolectric.buildActivity(CityActivity.class).setup().get();
        waitFor(() -> list(a, R.id.recyclearView).getAdapter().getItemCount() == 20);
        assertEquals(3, ((GridLayoutManager) list(a, R.id.recyclearView).getLayoutManager()).getSpanCount());
        assertEquals("北京", text(list(a, R.id.recyclearView).findViewHolderForAdapterPosition(0).itemView, R.id.item_city_text));
        // Without a basic extra the current-city row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.gpsLayout).getVisibility());
        ((EditText) a.findViewById(R.id.searchEditText)).setText("州");
        // 州 matches five cities, and the current-city row hides while results show.
        waitFor(() -> list(a, R.id.resultRecycleView).getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, a.findViewById(R.id.currentLayout).getVisibility());
        assertEquals("郑州", text(list(a, R.id.resultRecycleView).findViewHolderForAdapterPosition(0).itemView, R.id.nameTextView));
        click(list(a, R.id.resultRecycleView), 1);
        assertEquals("苏州", picked(a));
    }

    @Test
    public void cityPickerNoMatchToastsClearingRestoresGridAndCurrentRowPicks() throws Exception {
        // With a basic extra, the current-city row shows its location.
        Intent in = new Intent(app(), CityActivity.class).putExtra("basic", new CityBasic("101210101", "杭州", "杭州", "浙江省", "中国", "30.27", "120.16", "Asia/Shanghai"));
        CityActivity a = Robolectric.buildActivity(CityActivity.class, in).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.gpsLayout).getVisibility());
        assertEquals("杭州", text(a.getWindow().getDecorView(), R.id.currentTextView));
        EditText search = a.findViewById(R.id.searchEditText);
        search.setText("纽约");
        waitFor(() -> "没有相关城市".equals(ShadowToast.getTextOfLatestToast()));
        search.setText("州");
        waitFor(() -> list(a, R.id.resultRecycleView).getAdapter().getItemCount() == 5);
        // no match after matches: the shown rows go
        search.setText("纽约");
        // Advancing the clock 100 ms per check lets delayed work run until the result list has no
        // child rows.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((RecyclerView) a.findViewById(R.id.resultRecycleView)).getChildCount() == 0;
        });
        // A query of only a space counts as blank: results empty and hide, and the current-city
        // row returns.
        search.setText(" ");
        assertEquals(0, list(a, R.id.resultRecycleView).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.resultRecycleView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.currentLayout).getVisibility());
        // Tapping the current row picks the city passed in and finishes the activity.
        a.findViewById(R.id.itemLayout).performClick();
        assertEquals("杭州", picked(a));
        assertTrue(a.isFinishing());
    }
}
