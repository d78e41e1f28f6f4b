/*
 * Drives ChartActivity through its day, interval and month views and checks the table rows and
 * chart axes. Each action follows the same pattern: snapshot the rows with table(), perform the
 * click or picker step, then block in loaded() until the rows differ. The table layout the checks
 * rely on is a header at position 0, data rows 1..n, then max, min and average at n+1..n+3. The
 * row count is therefore n+4; for example, 24 hourly rows give 28.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.solsaro.monitor.MonitoringJobsTest.count;
import static com.solsaro.monitor.MonitoringJobsTest.pick;
import static com.solsaro.monitor.MonitoringJobsTest.row;
import static com.solsaro.monitor.MonitoringJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The history chart and its table against the server stand-in. */
public class ChartJobsTest extends ServerTest {

    ChartActivity open(String vo, String units, String unit, String param) throws Exception {
        login();
        final ChartActivity a = Robolectric.buildActivity(ChartActivity.class, new Intent(app(), ChartActivity.class)
                .putExtra("vo", vo).putExtra("units", units).putExtra("unit", unit).putExtra("param", param)).setup().get();
        // More than four rows means at least one data row has arrived, since header plus the three
        // summary rows already make four.
        waitFor(() -> count(a, R.id.recyclearView) > 4);
        return a;
    }

    static String cell(ChartActivity a, int pos, int id) {
        return text(row(a, R.id.recyclearView, pos), id);
    }

    /** Yesterday's date through the day picker: year, month, day wheels. */
    static Calendar pickYesterday(ChartActivity a) {
        Calendar y = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries; for example, on March 1 it yields the
        // last day of February.
        y.add(Calendar.DATE, -1);
        a.findViewById(R.id.ymdLayout).performClick();
        // Calendar.MONTH is zero-based, so +1 gives the month as shown on the wheel.
        pick(y.get(Calendar.YEAR), y.get(Calendar.MONTH) + 1, y.get(Calendar.DATE));
        return y;
    }

    /** The table's rows below the header, to tell a reload's rows from the ones before it. */
    static String table(ChartActivity a) {
        StringBuilder s = new StringBuilder();
        // Starting at 1 skips the header. The summary rows are included, each row contributing
        // "time value|".
        for (int p = 1; p < count(a, R.id.recyclearView); p++) {
            s.append(cell(a, p, R.id.timeTextView)).append(' ').append(cell(a, p, R.id.valueTextView)).append('|');
        }
        return s.toString();
    }

    /** Waits until the reload started by the last action has replaced the rows shown before it. */
    static void loaded(ChartActivity a, String before) throws Exception {
        // This only passes if the new rows differ from the snapshot, so an action that reloads
        // identical rows would keep waiting.
        waitFor(() -> !table(a).equals(before));
    }

    /** Checks the max, min and average rows against the n data rows of column id. */
    static double[] checkSummaryRows(ChartActivity a, int n, int id) {
        // ±1e9 are sentinels, so data values are assumed to lie within that range.
        double max = -1e9, min = 1e9, sum = 0;
        for (int p = 1; p <= n; p++) {
            double v = Double.parseDouble(cell(a, p, id));
            max = Math.max(max, v);
            min = Math.min(min, v);
            sum += v;
        }
        assertEquals("最大值", cell(a, n + 1, R.id.timeTextView));
        assertEquals(max, Double.parseDouble(cell(a, n + 1, id)), 1e-9);
        assertEquals("最小值", cell(a, n + 2, R.id.timeTextView));
        assertEquals(min, Double.parseDouble(cell(a, n + 2, id)), 1e-9);
        assertEquals("平均值", cell(a, n + 3, R.id.timeTextView));
        // The 0.006 tolerance covers the shown average being rounded to two decimals, which is off
        // by at most 0.005.
        assertEquals(sum / n, Double.parseDouble(cell(a, n + 3, id)), 0.006);
        return new double[]{max, min};
    }

    @Test
    public void dayChartTableAndIntervalMenu() throws Exception {
        final ChartActivity a = open("s01-1", "压力", "Mpa", "yl");
        // 28 = header + 24 hourly rows + 3 summary rows.
        assertEquals(28, count(a, R.id.recyclearView));
        assertEquals("压力(Mpa)", cell(a, 0, R.id.unitTextView));
        String today = table(a);
        Calendar y = pickYesterday(a);
        // %tF formats the date as yyyy-MM-dd, the form the date label is expected to show.
        assertEquals(String.format("%tF", y), ((TextView) a.findViewById(R.id.ymdTextView)).getText().toString());
        loaded(a, today);
        assertEquals("00:00", cell(a, 1, R.id.timeTextView));
        assertEquals("23:00", cell(a, 24, R.id.timeTextView));
        // The flux column stays hidden for this pressure parameter; the cumulative test expects it
        // visible.
        assertEquals(View.GONE, row(a, R.id.recyclearView, 1).findViewById(R.id.fluxTextView).getVisibility());
        double[] maxMin = checkSummaryRows(a, 24, R.id.valueTextView);
        LineChart chart = a.findViewById(R.id.chart);
        // The left axis top is the largest value plus 0.5. The x labels run from 00:00 at 0 to
        // 24:00 at 24.
        assertEquals(maxMin[0] + 0.5, chart.getAxisLeft().getAxisMaximum(0f), 0.006);
        assertEquals("00:00", chart.getXAxis().getValueFormatter().getAxisLabel(0f, chart.getXAxis()));
        assertEquals("24:00", chart.getXAxis().getValueFormatter().getAxisLabel(24f, chart.getXAxis()));

        String hourly = table(a);
        a.findViewById(R.id.hourLayout).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.menuLayout);
        // The menu's second item (index 1) switches to 15-minute steps: 24 × 4 = 96 data rows plus
        // 4 gives 100, starting 00:00, 00:15.
        menu.getChildAt(1).findViewById(R.id.menuTextView).performClick();
        loaded(a, hourly);
        assertEquals(96 + 4, count(a, R.id.recyclearView));
        assertEquals("15分钟", ((TextView) a.findViewById(R.id.huorTextView)).getText().toString());
        assertEquals("00:15", cell(a, 2, R.id.timeTextView));
        checkSummaryRows(a, 96, R.id.valueTextView);
    }

    @Test
    public void monthTabShowsOneRowPerDayAndMonthPickerReloads() throws Exception {
        // With this unit string the header shows the name alone, not name(unit) as in the pressure
        // case.
        final ChartActivity a = open("s01-6", "6#阀门状态", "0:关#1:开#", "");
        assertEquals("6#阀门状态", cell(a, 0, R.id.unitTextView));
        a.findViewById(R.id.monthBtn).performClick();
        final Calendar c = Calendar.getInstance();
        // Month view shows one row per day of the current month plus four; for example, a 30-day
        // month gives 34.
        waitFor(() -> count(a, R.id.recyclearView) == c.getActualMaximum(Calendar.DAY_OF_MONTH) + 4);
        assertEquals("1日", cell(a, 1, R.id.timeTextView));
        assertEquals(View.GONE, a.findViewById(R.id.hourLayout).getVisibility());
        assertEquals(String.format("%tY-%<tm", c), ((TextView) a.findViewById(R.id.ymdTextView)).getText().toString());
        // Day d sits at row d, so today's row holds a 0 or 1 value with two decimals.
        assertTrue(cell(a, c.get(Calendar.DATE) - 1 + 1, R.id.valueTextView).matches("[01]\\.\\d\\d"));
        // c is moved back one month before the picker, and its own day count is then the expected
        // row count after reload.
        c.add(Calendar.MONTH, -1);
        String thisMonth = table(a);
        a.findViewById(R.id.ymdLayout).performClick();
        pick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        assertEquals(String.format("%tY-%<tm", c), ((TextView) a.findViewById(R.id.ymdTextView)).getText().toString());
        loaded(a, thisMonth);
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH) + 4, count(a, R.id.recyclearView));
    }

    @Test
    public void cumulativeUseChartsFluxBesideValueWithoutInterval() throws Exception {
        // Cumulative use puts the running total in the flux column and hourly usage in the value
        // column.
        final ChartActivity a = open("s01", "累计使用", "T", "lj");
        assertEquals(View.GONE, a.findViewById(R.id.hourLayout).getVisibility());
        String today = table(a);
        pickYesterday(a);
        loaded(a, today);
        assertEquals(View.VISIBLE, row(a, R.id.recyclearView, 0).findViewById(R.id.fluxTitleTextView).getVisibility());
        assertEquals("累计使用(T)", cell(a, 0, R.id.unitTextView));
        // Starts at row 2 because each check needs the previous total. For example, totals 100.50
        // then 101.75 give a usage of 1.25. The 0.011 tolerance allows two values each rounded to
        // two decimals.
        for (int p = 2; p <= 24; p++) {
            double used = Double.parseDouble(cell(a, p, R.id.valueTextView));
            double total = Double.parseDouble(cell(a, p, R.id.fluxTextView)), before = Double.parseDouble(cell(a, p - 1, R.id.fluxTextView));
            assertTrue(used > 0 && used < total);
            assertEquals(total - before, used, 0.011);
        }
        double[] maxMin = checkSummaryRows(a, 24, R.id.valueTextView);
        assertEquals(maxMin[0] + 0.5, ((LineChart) a.findViewById(R.id.chart)).getAxisLeft().getAxisMaximum(0f), 0.006);
    }
}
