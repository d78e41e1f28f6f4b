/*
 * Drives the monitoring screens through Robolectric after a login, checking what each page shows
 * and which activity and extras each tap starts. Each test builds an activity, waits for its data,
 * then reads rows from RecyclerViews that the row helper lays out so every position has a view
 * holder. Load-more paging is checked through SmartRefreshLayout.autoLoadMore, whose result turns
 * false once the last page is in. The summary test also drives the date picker dialog through pick
 * and collect, which find and turn its NumberPicker wheels.
 */
package com.solsaro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.bean.PartitionVo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, areas, real-time values, stations, alarms and date summary against the server stand-in. */
public class MonitoringJobsTest extends ServerTest {

    /** Lays the list out tall enough to hold every row, then returns row pos. */
    static View row(Activity a, int listId, int pos) {
        RecyclerView rv = a.findViewById(listId);
        // A fixed 1080 by 40000 pixel size is taller than any list here, so layout binds a holder
        // for every adapter position. Without it, findViewHolderForAdapterPosition would return
        // null for rows below the screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        // A position with no bound holder fails here with a NullPointerException, so callers first
        // wait for count to reach the expected size.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int count(Activity a, int listId) {
        // Counts adapter items rather than laid-out rows, so it can be polled before any layout
        // has run.
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Runs the clock on (refresh animations) until cond holds. */
    void settle(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        // Idling one second before and after the wait runs the refresh header and footer
        // animations on the main looper's clock. A finished load is then fully settled before the
        // next autoLoadMore or row read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(cond);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Intent areaIntent(Class<?> c, String id, String units, String param) {
        Intent i = new Intent(app(), c);
        // The extra is built with Gson from JSON holding only an id and a fixed area name, so just
        // those two fields of the PartitionVo are set. Units and param are passed on as plain
        // strings.
        i.putExtra("vo", new com.google.gson.Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"东城片区\"}", PartitionVo.class));
        return i.putExtra("units", units).putExtra("param", param);
    }

    @Test
    public void mainMenuShowsFunctionsAlarmBadgeAndRoutes() throws Exception {
        login();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nine function rows are expected, and position 7 is the alarm entry. Its badge count of
        // 18 arrives after the menu is built, hence the second wait.
        waitFor(() -> count(a, R.id.recyclerView) == 9);
        waitFor(() -> text(row(a, R.id.recyclerView, 7), R.id.bjCountTextView).equals("18"));
        View pressure = row(a, R.id.recyclerView, 0), alarm = row(a, R.id.recyclerView, 7);
        assertEquals("压力数据", text(pressure, R.id.functionNameTextView));
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(R.mipmap.icon1, shadowOf(((android.widget.ImageView) pressure.findViewById(R.id.iconImage)).getDrawable()).getCreatedFromResId());
        assertEquals("报警数据", text(alarm, R.id.functionNameTextView));
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.bjCountTextView).getVisibility());

        // Each click is checked through the next started intent. The pressure entry opens area
        // selection with units YL and param yl, entry 6 passes units SJLJ-2, the alarm entry opens
        // DataBJActivity and the weather layout opens WeathActivity.
        pressure.findViewById(R.id.rootLayout).performClick();
        Intent i = nextStarted(a);
        assertEquals(SelectPartitionActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("YL", i.getStringExtra("units"));
        assertEquals("yl", i.getStringExtra("param"));
        row(a, R.id.recyclerView, 6).findViewById(R.id.rootLayout).performClick();
        assertEquals("SJLJ-2", nextStarted(a).getStringExtra("units"));
        alarm.findViewById(R.id.rootLayout).performClick();
        assertEquals(DataBJActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.weathLayout).performClick();
        assertEquals(WeathActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void realTimeValuesPageGreyOldRowsAndOpenChart() throws Exception {
        login();
        // Area a1 with units YL has 15 rows on the first page and 18 in all, so one load-more
        // brings the last 3.
        final DataActivity a = Robolectric.buildActivity(DataActivity.class, areaIntent(DataActivity.class, "a1", "YL", "yl")).setup().get();
        settle(() -> count(a, R.id.recyclearView) == 15);
        assertEquals("压力实时数据", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("当前值(Mpa)", ((TextView) a.findViewById(R.id.valueTitleTextView)).getText().toString());
        SmartRefreshLayout refresh = a.findViewById(R.id.mSmartRefreshLayout);
        // True here means a load-more was started. The false after 18 rows shows that paging has
        // stopped.
        assertTrue(refresh.autoLoadMore());
        settle(() -> count(a, R.id.recyclearView) == 18);
        assertFalse(refresh.autoLoadMore());
        int grey = 0;
        for (int p = 0; p < 18; p++) {
            TextView v = row(a, R.id.recyclearView, p).findViewById(R.id.valueTextView);
            // 0xffc4c4c4 is the grey value colour, and exactly one of the 18 rows must carry it.
            if (v.getCurrentTextColor() == 0xffc4c4c4) grey++;
        }
        assertEquals(1, grey);
        // Tapping row 0 opens the chart with the sensor id as a plain string extra, plus the
        // quantity name and the unit: here s01-1 and Mpa.
        row(a, R.id.recyclearView, 0).findViewById(R.id.layout).performClick();
        Intent i = nextStarted(a);
        assertEquals(ChartActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("s01-1", i.getStringExtra("vo"));
        assertEquals("压力", i.getStringExtra("units"));
        assertEquals("Mpa", i.getStringExtra("unit"));
    }

    @Test
    public void realTimeValuesLoadAFailedPageAgain() throws Exception {
        login();
        // Area a3 has 32 rows, served as pages of 15, 15 and 2.
        final DataActivity a = Robolectric.buildActivity(DataActivity.class, areaIntent(DataActivity.class, "a3", "YL", "yl")).setup().get();
        settle(() -> count(a, R.id.recyclearView) == 15);
        SmartRefreshLayout refresh = a.findViewById(R.id.mSmartRefreshLayout);
        assertTrue(refresh.autoLoadMore());
        settle(() -> count(a, R.id.recyclearView) == 30);
        // A base URL under none/ makes the next load-more fail, and the page must show its failure
        // toast.
        System.setProperty("monitor.baseUrl", server.baseUrl() + "none/");
        assertTrue(refresh.autoLoadMore());
        settle(() -> "获取数据失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // With the URL restored, the count reaches 32 rather than staying at 30. This shows the
        // failed page was asked for again instead of being skipped, and paging then ends.
        System.setProperty("monitor.baseUrl", server.baseUrl());
        assertTrue(refresh.autoLoadMore());
        settle(() -> count(a, R.id.recyclearView) > 30);
        assertEquals(32, count(a, R.id.recyclearView));
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void realTimeHeadersPerCodeAndStationChartForCumulativeUse() throws Exception {
        login();
        String[][] heads = {{"SSLL", "流量实时数据", "当前值(T/h)"}, {"WD", "温度实时数据", "当前值(℃)"}, {"SJLJ", "累计流量实时数据", "当前值(T)"}};
        for (String[] h : heads) {
            // create() alone runs onCreate without resuming, so only the titles chosen from the
            // units code are read here.
            DataActivity d = Robolectric.buildActivity(DataActivity.class, areaIntent(DataActivity.class, "a1", h[0], "ll")).create().get();
            assertEquals(h[1], ((TextView) d.findViewById(R.id.titleTextView)).getText().toString());
            assertEquals(h[2], ((TextView) d.findViewById(R.id.valueTitleTextView)).getText().toString());
        }
        // The SJLJ-1 code turns the page into a station list of 6 rows with no value column.
        // Tapping a station passes the station id s02 instead of a sensor id, with unit T.
        final DataActivity a = Robolectric.buildActivity(DataActivity.class, areaIntent(DataActivity.class, "a1", "SJLJ-1", "lj")).setup().get();
        settle(() -> count(a, R.id.recyclearView) == 6);
        assertEquals("累计使用", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.valueTitleTextView).getVisibility());
        View r = row(a, R.id.recyclearView, 1);
        assertEquals("望江泵站", text(r, R.id.siteName));
        assertEquals(View.GONE, r.findViewById(R.id.valueTextView).getVisibility());
        r.findViewById(R.id.layout).performClick();
        Intent i = nextStarted(a);
        assertEquals("s02", i.getStringExtra("vo"));
        assertEquals("累计使用", i.getStringExtra("units"));
        assertEquals("T", i.getStringExtra("unit"));
    }

    @Test
    public void areasSearchFiltersAndOpensData() throws Exception {
        login();
        // Units and param are only carried through to the data page opened from a chosen area.
        final SelectPartitionActivity a = Robolectric.buildActivity(SelectPartitionActivity.class,
                new Intent().putExtra("units", "WD").putExtra("param", "wd")).setup().get();
        // Three areas load before any search.
        waitFor(() -> count(a, R.id.recyclearView) == 3);
        for (String key : new String[]{"西城", "无此片区"}) {
            // Each keyword goes through SearchActivity: the keyboard's search action finishes it,
            // and receiveResult hands its result back to the area page as the system would.
            a.findViewById(R.id.searchLayout).performClick();
            Intent s = nextStarted(a);
            assertEquals(SearchActivity.class.getName(), s.getComponent().getClassName());
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, s).setup().get();
            android.widget.EditText e = search.findViewById(R.id.searchEditText);
            e.setText(key);
            e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            assertTrue(search.isFinishing());
            shadowOf(a).receiveResult(s, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
            if (key.equals("西城")) {
                // The key matching one area narrows the list to area a2 and hides the empty
                // layout. Tapping that row opens DataActivity with the area object and the same
                // units and param.
                waitFor(() -> count(a, R.id.recyclearView) == 1);
                assertEquals("西城片区", text(row(a, R.id.recyclearView, 0), R.id.nameTextView));
                assertEquals(View.GONE, a.findViewById(R.id.empty_layout).getVisibility());
                row(a, R.id.recyclearView, 0).findViewById(R.id.itemLayout).performClick();
                Intent d = nextStarted(a);
                assertEquals(DataActivity.class.getName(), d.getComponent().getClassName());
                assertEquals("a2", ((PartitionVo) d.getSerializableExtra("vo")).getId());
                assertEquals("WD", d.getStringExtra("units"));
                assertEquals("wd", d.getStringExtra("param"));
            }
        }
        // The second key matches nothing, leaving 0 rows with the empty layout shown.
        waitFor(() -> count(a, R.id.recyclearView) == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());
        // The ZHSJ code sends a chosen area to the station list DataListActivity instead of
        // DataActivity.
        final SelectPartitionActivity z = Robolectric.buildActivity(SelectPartitionActivity.class,
                new Intent().putExtra("units", "ZHSJ").putExtra("param", "")).setup().get();
        waitFor(() -> count(z, R.id.recyclearView) == 3);
        row(z, R.id.recyclearView, 0).findViewById(R.id.itemLayout).performClick();
        assertEquals(DataListActivity.class.getName(), nextStarted(z).getComponent().getClassName());
    }

    @Test
    public void stationsNewestFirstExpandToSensorsWithLabels() throws Exception {
        login();
        final DataListActivity a = Robolectric.buildActivity(DataListActivity.class, areaIntent(DataListActivity.class, "a1", "ZHSJ", "")).setup().get();
        // Six stations are listed newest first. Row 5 starts collapsed, with its sensor list GONE.
        settle(() -> count(a, R.id.recyclearView) == 6);
        assertEquals("翠湖小区入口", text(row(a, R.id.recyclearView, 0), R.id.siteName));
        View station = row(a, R.id.recyclearView, 5);
        assertEquals("东湖加压站", text(station, R.id.siteName));
        assertEquals(View.GONE, station.findViewById(R.id.recyclearView).getVisibility());
        // Clicking the station layout expands it. The row is fetched again because rebinding can
        // give position 5 a different view.
        station.findViewById(R.id.layout).performClick();
        station = row(a, R.id.recyclearView, 5);
        RecyclerView sensors = station.findViewById(R.id.recyclearView);
        assertEquals(View.VISIBLE, sensors.getVisibility());
        assertEquals(6, sensors.getAdapter().getItemCount());
        View valve = sensors.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("6#阀门状态", text(valve, R.id.siteName));
        // The valve sensor's unit is a label map, so its value shows as one of two labels, while a
        // pressure sensor shows its number followed by " MPa".
        assertTrue(text(valve, R.id.valueTextView).matches("关|开"));
        assertTrue(text(sensors.findViewHolderForAdapterPosition(0).itemView, R.id.valueTextView).endsWith(" MPa"));
        // The chart receives the sensor id s01-6, the sensor name and the raw label map as the
        // unit.
        valve.findViewById(R.id.layout).performClick();
        Intent i = nextStarted(a);
        assertEquals(ChartActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("s01-6", i.getStringExtra("vo"));
        assertEquals("6#阀门状态", i.getStringExtra("units"));
        assertEquals("0:关#1:开#", i.getStringExtra("unit"));
        // Station 3 also expands on a tap of its name. Its sensor 1 value is grey, and sensor 0's
        // name uses 0xff224061.
        row(a, R.id.recyclearView, 3).findViewById(R.id.siteName).performClick();
        sensors = row(a, R.id.recyclearView, 3).findViewById(R.id.recyclearView);
        assertEquals(0xffc4c4c4, ((TextView) sensors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.valueTextView)).getCurrentTextColor());
        assertEquals(0xff224061, ((TextView) sensors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.siteName)).getCurrentTextColor());
        // a label map whose last label ends the unit
        com.solsaro.monitor.adapter.DataChildAdapter labels = new com.solsaro.monitor.adapter.DataChildAdapter(a, java.util.Collections.singletonList(
                new com.google.gson.Gson().fromJson("{\"value\":\"1\",\"o_unit\":{\"unit\":\"0:关#1:开\"}}", com.solsaro.monitor.bean.PressureListVo.Sensor.class)));
        // The adapter is driven by hand, with the sensor list as parent. Value 1 against a map
        // lacking the trailing '#' must still show the label after "1:".
        com.solsaro.monitor.adapter.DataChildAdapter.DataViewHolder h = labels.onCreateViewHolder(sensors, 0);
        labels.onBindViewHolder(h, 0);
        assertEquals("开", text(h.itemView, R.id.valueTextView));
    }

    @Test
    public void alarmBadgeCapsAt99AndHidesAtZero() throws Exception {
        login();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(row(a, R.id.recyclerView, 7), R.id.bjCountTextView).equals("18"));
        com.solsaro.monitor.adapter.ButtonItemLayoutAdapter adapter =
                (com.solsaro.monitor.adapter.ButtonItemLayoutAdapter) ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
        // A total of 150 shows as 99+. Zero hides the badge as INVISIBLE, which keeps its space,
        // rather than GONE.
        adapter.setErrorTotal(150);
        assertEquals("99+", text(row(a, R.id.recyclerView, 7), R.id.bjCountTextView));
        adapter.setErrorTotal(0);
        assertEquals(View.INVISIBLE, row(a, R.id.recyclerView, 7).findViewById(R.id.bjCountTextView).getVisibility());
    }

    @Test
    public void openAlarmsShowDetailsAndExpand() throws Exception {
        login();
        // With an empty param, the alarm list has 15 rows on the first page and 18 in total.
        final DataBJActivity a = Robolectric.buildActivity(DataBJActivity.class, new Intent().putExtra("param", "")).setup().get();
        settle(() -> count(a, R.id.recyclearView) == 15);
        View r = row(a, R.id.recyclearView, 0);
        assertEquals("东湖加压站", text(r, R.id.siteName));
        assertEquals("东城片区", text(r, R.id.areaName));
        assertEquals("东湖1号终端", text(r, R.id.cgName));
        assertEquals("压力超上限", text(r, R.id.typeNameTextView));
        // Times are whole minutes with seconds 00, and values have the form 0.x.
        assertTrue(text(r, R.id.timeTextView).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00"));
        assertTrue(text(r, R.id.valueTextView).matches("0\\.\\d+"));
        // A collapsed row has a fixed positive height. The open icon switches it to WRAP_CONTENT
        // and back to that same height, and the row is looked up afresh each time because the
        // adapter rebinds it.
        int collapsed = r.getLayoutParams().height;
        assertTrue(collapsed > 0);
        r.findViewById(R.id.openImageView).performClick();
        assertEquals(RecyclerView.LayoutParams.WRAP_CONTENT, row(a, R.id.recyclearView, 0).getLayoutParams().height);
        row(a, R.id.recyclearView, 0).findViewById(R.id.openImageView).performClick();
        assertEquals(collapsed, row(a, R.id.recyclearView, 0).getLayoutParams().height);
        SmartRefreshLayout refresh = a.findViewById(R.id.mSmartRefreshLayout);
        assertTrue(refresh.autoLoadMore());
        settle(() -> count(a, R.id.recyclearView) == 18);
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void summaryDefaultsToYesterdayAndRefusesEndBeforeStart() throws Exception {
        login();
        // The summary for area a1 with units SJLJ-2 lists 6 stations, by default from yesterday
        // 00:00 to today 00:00.
        final SummaryActivity a = Robolectric.buildActivity(SummaryActivity.class, areaIntent(SummaryActivity.class, "a1", "SJLJ-2", "lj")).setup().get();
        settle(() -> count(a, R.id.recyclearView) == 6);
        java.util.Calendar c = java.util.Calendar.getInstance();
        // %tF formats year-month-day with zero padding, matching the time texts before their "
        // 00:00".
        String today = String.format("%tF 00:00", c);
        c.add(java.util.Calendar.DATE, -1);
        assertEquals(String.format("%tF 00:00", c), ((TextView) a.findViewById(R.id.startTimeTextView)).getText().toString());
        TextView end = a.findViewById(R.id.endTimeTextView);
        assertEquals(today, end.getText().toString());
        View r = row(a, R.id.recyclearView, 0);
        assertEquals("东湖加压站", text(r, R.id.siteNameTextView));
        // Each row shows a start reading and an end reading. The use column, always two decimals,
        // must equal end minus start within 0.011 to allow for rounding; for example, start 12.35
        // and end 15.68 give a shown 3.33.
        double start = Double.parseDouble(text(r, R.id.timeTitleTextView)), stop = Double.parseDouble(text(r, R.id.endTtimeTitleTextView));
        assertTrue(text(r, R.id.valueTitleTextView).matches("\\d+\\.\\d\\d"));
        assertEquals(stop - start, Double.parseDouble(text(r, R.id.valueTitleTextView)), 0.011);
        assertTrue(stop - start > 0);

        // Turning the end picker's first two wheels to 0 and last year gives an end before the
        // start. The toast appears, the end text stays at today, and the list still holds 6 rows.
        end.performClick();
        pick(0, c.get(java.util.Calendar.YEAR) - 1);
        assertEquals("结束时间不能早于开始时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(today, end.getText().toString());
        assertEquals(6, count(a, R.id.recyclearView));

        // a start a week back, before the feed began: no start value and no difference
        c.add(java.util.Calendar.DATE, -6);
        // c is now seven days back (yesterday minus 6). Calendar.MONTH is zero-based, hence the +1
        // for the month wheel.
        a.findViewById(R.id.startTimeTextView).performClick();
        pick(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DATE));
        assertEquals(String.format("%tF 00:00", c), ((TextView) a.findViewById(R.id.startTimeTextView)).getText().toString());
        // The wait ends once the reload has cleared the start column. The row count stays 6, so
        // stations without a start reading remain listed.
        waitFor(() -> text(row(a, R.id.recyclearView, 0), R.id.timeTitleTextView).isEmpty());
        assertEquals(6, count(a, R.id.recyclearView));
        assertEquals("", text(row(a, R.id.recyclearView, 0), R.id.valueTitleTextView));
        assertTrue(text(row(a, R.id.recyclearView, 0), R.id.endTtimeTitleTextView).matches("\\d+\\.\\d\\d"));
    }

    /** In the shown picker, turns the first shown wheels to values as a user would, then confirms. */
    static void pick(int... values) {
        // Only the latest dialog is used, so a picker must have just been shown.
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.List<android.widget.NumberPicker> found = new java.util.ArrayList<>();
        collect(d.getWindow().getDecorView(), found);
        for (int n = 0; n < values.length; n++) {
            android.widget.NumberPicker w = found.get(n);
            int old = w.getValue();
            // NumberPicker.setValue does not call the change listener, so the listener is invoked
            // by hand with the old and new values, as a wheel scroll would.
            w.setValue(values[n]);
            shadowOf(w).getOnValueChangeListener().onValueChange(w, old, values[n]);
        }
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm click, so its effects are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void collect(View v, java.util.List<android.widget.NumberPicker> out) {
        // The search is depth-first in child order, so wheels come out in layout order. A
        // NumberPicker is not entered, so its inner views are never collected.
        if (v instanceof android.widget.NumberPicker) {
            out.add((android.widget.NumberPicker) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
