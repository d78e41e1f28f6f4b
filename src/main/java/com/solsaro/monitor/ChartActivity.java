/*
 * Shows one sensor's or station's time series as a line chart with a detail list below it. The
 * user can switch between day and month views, pick a date and, in day view, pick a sampling
 * interval. onCreate reads the target id and the type names from the launching Intent, then sets
 * up the chart, list adapter, date pickers and interval dialog, and fetches the first data. Every
 * change of view, date or interval goes through getChartListForCondition, which calls
 * getLJFXCharList for the "累计使用" type and getChartList otherwise. Both post a query string in a
 * GraphQL-like syntax, refill listVos and redraw chart and list; selectData, chartType and
 * time_interval hold the query state they share.
 */
package com.solsaro.monitor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.adapter.TimeAdapter;
import com.solsaro.monitor.bean.ChartData;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.solsaro.monitor.utils.TimeUtils;
import com.solsaro.monitor.weight.ButtomDialog;
import com.solsaro.monitor.weight.CustomMPLineChartMarkerView;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.utils.RxUtil;
import com.zhpan.idea.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ChartActivity extends RxAppCompatActivity {
    /**
     * Type name from the "units" Intent extra; it is the screen title and the label for the marker
     * and list, and the exact value "累计使用" switches the whole screen to the flux-based query and
     * chart path.
     */
    private String units;
    /**
     * Unit suffix from the "unit" extra, normalised to "" when absent, and shown in parentheses
     * after units in the list header.
     */
    private String unit;
    private LineChart mLineChart;
    /**
     * Points of the last successful response; handed to TimeAdapter at construction and cleared
     * and refilled in place by each fetch before the adapter is notified.
     */
    private List<ChartData.ChartItem> listVos = new ArrayList<ChartData.ChartItem>();
    private RecyclerView recyclearView;
    private TimeAdapter mTimeAdapter;
    /**
     * Id from the "vo" extra, sent as the sensor id in getChartList and as the station id in
     * getLJFXCharList.
     */
    private String mPressureVoId;
    private TextView titleTextView;
    private RadioGroup topLayout;
    private TextView ymdTextView;
    /**
     * Date whose day or month is queried; starts as now and is replaced only by the two pickers.
     */
    private Date selectData = new Date();
    private View hourLayout;
    private Dialog bottomDialog;
    private TextView huorTextView;
    private TimePickerView pv_MonthTime;
    private TimePickerView pv_DayTime;
    private TextView typeNameTextView;
    private TextView chartTypeNameTextView;

    /**
     * Minutes between day-view samples, multiplied by 60 into seconds for the history query; 60 by
     * default and set to 5, 15, 30 or 60 by the interval dialog.
     */
    private int time_interval = 60;      //查询的间隔
    /**
     * Current view, set by the radio group; only TYPE_DAY and TYPE_MONTH trigger a query in
     * getChartListForCondition.
     */
    private int chartType = TimeAdapter.TYPE_DAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views that getPressureVo writes to must be found before it runs, and units must be
        // read before the unit check and adapter setup below use it.
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.chart_activity);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        titleTextView = findViewById(R.id.titleTextView);
        typeNameTextView = findViewById(R.id.typeNameTextView);
        chartTypeNameTextView = findViewById(R.id.chartTypeNameTextView);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLineChart = findViewById(R.id.chart);
        // Only the left axis carries values; the right axis is switched off so the chart is not
        // drawn with two scales.
        mLineChart.getAxisRight().setEnabled(false);
        YAxis mAxisLeft = mLineChart.getAxisLeft();
        mAxisLeft.setEnabled(true);
        mAxisLeft.setAxisLineColor(Color.parseColor("#224061"));
        mAxisLeft.setTextSize(11f);
        mAxisLeft.setDrawGridLines(true);
        mAxisLeft.setDrawAxisLine(true);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setTextColor(Color.parseColor("#224061"));
        xAxis.setTextSize(10f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#224061"));
        Legend legend = mLineChart.getLegend();
        // With LegendForm.NONE no colour key is drawn beside the single data set's "Label" text.
        legend.setForm(Legend.LegendForm.NONE);
        legend.setTextColor(Color.WHITE);
        Description description = new Description();
        description.setEnabled(false);
        mLineChart.setDescription(description);

        mLineChart.invalidate();


        recyclearView = findViewById(R.id.recyclearView);
        recyclearView.setFocusable(false);
        // Loads units, unit and mPressureVoId from the Intent; everything below depends on these
        // values.
        getPressureVo();
        // A unit string that contains both "0:" and "1:" is dropped, so the header shows only the
        // type name without a parenthesised suffix.
        if(!TextUtils.isEmpty(unit)&&unit.contains("0:")&&unit.contains("1:")){
            unit = "";
        }
        if(units.equals("累计使用")){

            // The boolean passed last is true only for the "累计使用" type; the header text is units
            // plus "(unit)" when unit is not empty, e.g. "压力(MPa)", or just units otherwise.
            mTimeAdapter = new TimeAdapter(this, listVos, units + (!TextUtils.isEmpty(unit)?"("+unit+")":""),true);
        }else{
            mTimeAdapter = new TimeAdapter(this, listVos, units + (!TextUtils.isEmpty(unit)?"("+unit+")":""),false);
        }
        mTimeAdapter.setSelectDate(selectData);
        recyclearView.setLayoutManager(new LinearLayoutManager(this));
        recyclearView.setAdapter(mTimeAdapter);
        // Draws an empty chart so the view has valid data before the first response arrives.
        refreshLineChart(null);

        topLayout = findViewById(R.id.topLayout);
        topLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Day view shows the interval selector and a full yyyy-MM-dd label; any other
                // button hides the selector and shows yyyy-MM. The listener only runs on user
                // taps, so hourLayout and ymdTextView are assigned by then although they are found
                // further down.
                if(checkedId==R.id.dayBtn){
                    chartType = TimeAdapter.TYPE_DAY;
                    hourLayout.setEnabled(true);
                    hourLayout.setClickable(true);
                    hourLayout.setVisibility(View.VISIBLE);

                    ymdTextView.setText(TimeUtils.getyyyyMMdd(selectData.getTime()));
                }else{
                    hourLayout.setEnabled(false);
                    hourLayout.setClickable(false);
                    hourLayout.setVisibility(View.GONE);
                    if (checkedId==R.id.monthBtn)
                        chartType = TimeAdapter.TYPE_MONTH;
                    else
                        chartType = TimeAdapter.TYPE_YEAR;
                    ymdTextView.setText(TimeUtils.getyyyyMM(selectData.getTime()));
                }
                // The "累计使用" type never offers an interval choice, so the selector stays hidden
                // even in day view.
                if(units.equals("累计使用")){

                    hourLayout.setVisibility(View.GONE);
                }
                // Refetches for the new view with the unchanged selectData and time_interval.
                getChartListForCondition();
            }
        });
        // The pickers must exist before the date label's click handler can show them.
        initTimePick();

        // First fetch, for today in day view at the default 60-minute interval.
        getChartListForCondition();
        ymdTextView = findViewById(R.id.ymdTextView);
        ymdTextView.setText(TimeUtils.getCurrentDay());
        findViewById(R.id.ymdLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day view opens the year-month-day picker; every other view opens the year-month
                // picker.
                if(chartType == TimeAdapter.TYPE_DAY){
                    pv_DayTime.show();
                }else{
                    pv_MonthTime.show();
                }

            }
        });
        // Builds bottomDialog, which the interval selector's click handler shows.
        initDialog();
        huorTextView = findViewById(R.id.huorTextView);
        hourLayout = findViewById(R.id.hourLayout);
        hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.show();
            }
        });
        // Same rule as in the radio listener, applied once for the initial day view.
        if(units.equals("累计使用")){
            hourLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the bottom sheet for picking the day-view sampling interval. Each of the four menu
     * entries closes the sheet, stores its minute count in time_interval, updates the interval
     * label and refetches, so choosing "15分钟" sends an interval of 900 seconds. The cancel button
     * only closes the sheet and leaves the interval unchanged.
     */
    private void initDialog() {
        ButtomDialog.Builder builder = new ButtomDialog.Builder(this);
        builder.addMenu("5分钟", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
                time_interval = 5;
                huorTextView.setText("5分钟");
                getChartListForCondition();
            }
        });
        builder.addMenu("15分钟", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
                time_interval = 15;
                huorTextView.setText("15分钟");
                getChartListForCondition();
            }
        });
        builder.addMenu("30分钟", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
                time_interval = 30;
                huorTextView.setText("30分钟");
                getChartListForCondition();
            }
        });
        builder.addMenu("1小时", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
                time_interval = 60;
                huorTextView.setText("1小时");
                getChartListForCondition();
            }
        });
        // Tapping outside the sheet does not dismiss it; it closes only through a menu entry or
        // the cancel button.
        builder.setCanCancel(false);
        builder.setShadow(true);
        builder.setCancelText("取消");
        builder.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
            }
        });
        bottomDialog = builder.create();
    }

    /**
     * Creates two wheel pickers that share one selectable range: from January 1 ten years back to
     * December 31 ten years ahead. pv_DayTime shows year, month and day; pv_MonthTime shows year
     * and month only. On confirm, both store the picked date in selectData, pass it to the
     * adapter, reformat the label to match the view and refetch.
     */
    private void initTimePick() {
        // Initial wheel position for both pickers; the current time when the pickers are built.
        Calendar date = Calendar.getInstance();

        //初始化时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        //时间跨度  20 年
        startDate.add(Calendar.YEAR, -10);
        startDate.set(Calendar.MONTH, Calendar.JANUARY);
        startDate.set(Calendar.DAY_OF_MONTH, 1);
        endDate.add(Calendar.YEAR, 10);
        endDate.set(Calendar.MONTH, Calendar.DECEMBER);
        endDate.set(Calendar.DAY_OF_MONTH, 31);


        //时间选择器
        pv_DayTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picker's Date replaces selectData, which getChartListForCondition turns into
                // day bounds.
                selectData = date;
                mTimeAdapter.setSelectDate(selectData);
                ymdTextView.setText(new SimpleDateFormat("yyyy-MM-dd").format(selectData));
                getChartListForCondition();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setContentTextSize(20)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#F26A3C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#224061"))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setTextColorCenter(Color.BLACK)
                .setTextColorOut(0xffc2c2c2)
                .setDate(date)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();

        //时间选择器
        pv_MonthTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Only year and month are shown, so getChartListForCondition uses just the month
                // bounds of this date.
                selectData = date;
                mTimeAdapter.setSelectDate(selectData);
                ymdTextView.setText(new SimpleDateFormat("yyyy-MM").format(selectData));
                getChartListForCondition();
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setContentTextSize(20)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#F26A3C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#224061"))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setTextColorCenter(Color.BLACK)
                .setTextColorOut(0xff333333)
                .setDate(date)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
    }


    /**
     * Plots the value field of each item, with one x step per item. An empty value becomes an
     * entry at negative infinity, and min and max skip it. The max starts at 0 and the min is
     * seeded from the first non-empty value; for "3.2", "", "1.5" the entries are (0,3.2),
     * (1,-inf), (2,1.5) and the y range is 1.5 to 3.7. If every value is negative, the top stays
     * at 0.5. An empty or null list resets the chart to an empty data set and returns early.
     */
    private void refreshLineChart(List<ChartData.ChartItem> datas) {

        if (datas == null || datas.size() == 0)
        {
            // An empty data set replaces the previous series, so a date with no points does not
            // keep showing old data.
            LineData mLineData = new LineData(new LineDataSet(new ArrayList<Entry>(), "Label"));
            mLineChart.setData(mLineData);
            mLineChart.invalidate();
            return;
        }
        List<Entry> entries = new ArrayList<>();
        float maxValue = 0f;
        float mintValue = 0f;
        boolean isFirstAddMintValue = false;
        for (int index = 0; index < datas.size(); index++) {
            if(TextUtils.isEmpty(datas.get(index).getValue()))
                entries.add(new Entry(index, Float.NEGATIVE_INFINITY));
            else {
                // The value string is parsed with BigDecimal; a non-numeric string throws
                // NumberFormatException here.
                entries.add(new Entry(index,new BigDecimal(datas.get(index).getValue()).floatValue()));
                if(new BigDecimal(datas.get(index).getValue()).floatValue()>maxValue)
                    maxValue = new BigDecimal(datas.get(index).getValue()).floatValue();
                if(!isFirstAddMintValue) {
                    mintValue = new BigDecimal(datas.get(index).getValue()).floatValue();
                    isFirstAddMintValue = true;
                }
                if(new BigDecimal(datas.get(index).getValue()).floatValue()<mintValue)
                    mintValue = new BigDecimal(datas.get(index).getValue()).floatValue();
            }
        }

        // trailing empty point so the day axis reaches 24:00
        if(chartType == TimeAdapter.TYPE_DAY)
            entries.add(new Entry(datas.size(), Float.NaN));



        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setDrawZeroLine(true);
        // The 0.5 headroom keeps the highest point off the top edge; the minimum is exactly the
        // lowest real value.
        leftAxis.setAxisMaximum(maxValue + 0.5f);
        leftAxis.setAxisMinimum(mintValue);
        // Forces exactly seven evenly spaced labels across the range, as set on both axes.
        leftAxis.setLabelCount(7, true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawAxisLine(true);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelCount(7, true);
        xAxis.setGranularity(1f);
        // Labels are chosen by the radio button that is checked at draw time, not by chartType,
        // and read item times from datas. Times are in seconds, so they are multiplied by 1000 for
        // TimeUtils. In day view, x=3 shows the HH:mm of the fourth item and any x past the last
        // item shows "24:00". In month view it shows the day of month plus "日", or "" past the
        // end. Any other view falls back to the library's default number label.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (topLayout.getCheckedRadioButtonId() == R.id.dayBtn) {
                    int position = (int) value;
                    if (position >= datas.size())
                        return "24:00";
                    return TimeUtils.getHHmm(datas.get(position).getTime() * 1000L);
                } else if (topLayout.getCheckedRadioButtonId() == R.id.monthBtn) {
                    int position = (int) value;
                    if (position >= datas.size())
                        return "";
                    return TimeUtils.getDayOfMonth(datas.get(position).getTime() * 1000L)+"日";
                }
                return super.getFormattedValue(value);
            }
        });

        LineDataSet vLineDataSet = new LineDataSet(entries, "Label");
        vLineDataSet.setMode(LineDataSet.Mode.LINEAR);
        vLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        vLineDataSet.setDrawFilled(false);
        // Cubic intensity has no effect in LINEAR mode; points are joined by straight segments.
        vLineDataSet.setCubicIntensity(1);
        // A transparent highlight colour hides the crosshair on tap, so only the marker view shows
        // the selected point.
        vLineDataSet.setHighLightColor(Color.TRANSPARENT);

        LineData mLineData = new LineData(vLineDataSet);

        vLineDataSet.setColor(Color.parseColor("#F26A3C"));
        vLineDataSet.setDrawCircleHole(true);
        vLineDataSet.setCircleColor(Color.parseColor("#F26A3C"));

        vLineDataSet.enableDashedLine(10f, 0f, 0f);
        xAxis.setLabelRotationAngle(0f);
        vLineDataSet.setLineWidth(1f);

        mLineData.setDrawValues(false);
        mLineData.setHighlightEnabled(true);

        mLineChart.setData(mLineData);

        // The marker gets the raw items and the current view so it can show each tapped point's
        // time and value with units.
        CustomMPLineChartMarkerView mv = new CustomMPLineChartMarkerView(this, units);
        mv.setVos(datas);
        mv.setChartType(chartType);
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv); // Set the marker to the chart


        mLineChart.zoom(1f, 1f, 0, 0);
        mLineChart.invalidate();
        // Caps horizontal pinch zoom at four times the full width.
        mLineChart.getViewPortHandler().setMaximumScaleX(4f);
    }

    /**
     * Same as refreshLineChart, but it plots the flux field of each item instead of value. It is
     * used only by getLJFXCharList for the "累计使用" type, so axis scaling, labels and marker work
     * the same way on flux numbers. Empty flux strings become negative-infinity entries that min
     * and max skip, and a null or empty list resets the chart.
     */
    private void refreshLineChartLJ(List<ChartData.ChartItem> datas) {

        if (datas == null || datas.size() == 0)
        {
            LineData mLineData = new LineData(new LineDataSet(new ArrayList<Entry>(), "Label"));
            mLineChart.setData(mLineData);
            mLineChart.invalidate();
            return;
        }
        List<Entry> entries = new ArrayList<>();
        float maxValue = 0f;
        float mintValue = 0f;
        boolean isFirstAddMintValue = false;
        for (int index = 0; index < datas.size(); index++) {
            if(TextUtils.isEmpty(datas.get(index).getFlux()))
                entries.add(new Entry(index, Float.NEGATIVE_INFINITY));
            else {
                // Flux strings are parsed with BigDecimal just as values are in refreshLineChart.
                entries.add(new Entry(index,new BigDecimal(datas.get(index).getFlux()).floatValue()));
                if(new BigDecimal(datas.get(index).getFlux()).floatValue()>maxValue)
                    maxValue = new BigDecimal(datas.get(index).getFlux()).floatValue();
                if(!isFirstAddMintValue) {
                    mintValue = new BigDecimal(datas.get(index).getFlux()).floatValue();
                    isFirstAddMintValue = true;
                }
                if(new BigDecimal(datas.get(index).getFlux()).floatValue()<mintValue)
                    mintValue = new BigDecimal(datas.get(index).getFlux()).floatValue();
            }
        }

        // trailing empty point so the day axis reaches 24:00
        if(chartType == TimeAdapter.TYPE_DAY)
            entries.add(new Entry(datas.size(), Float.NaN));



        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setDrawZeroLine(true);
        leftAxis.setAxisMaximum(maxValue + 0.5f);
        leftAxis.setAxisMinimum(mintValue);
        leftAxis.setLabelCount(7, true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawAxisLine(true);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawAxisLine(true);
        xAxis.setLabelCount(7, true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (topLayout.getCheckedRadioButtonId() == R.id.dayBtn) {
                    int position = (int) value;
                    if (position >= datas.size())
                        return "24:00";
                    return TimeUtils.getHHmm(datas.get(position).getTime() * 1000L);
                } else if (topLayout.getCheckedRadioButtonId() == R.id.monthBtn) {
                    int position = (int) value;
                    if (position >= datas.size())
                        return "";
                    return TimeUtils.getDayOfMonth(datas.get(position).getTime() * 1000L)+"日";
                }
                return super.getFormattedValue(value);
            }
        });

        LineDataSet vLineDataSet = new LineDataSet(entries, "Label");
        vLineDataSet.setMode(LineDataSet.Mode.LINEAR);
        vLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        vLineDataSet.setDrawFilled(false);
        vLineDataSet.setCubicIntensity(1);
        vLineDataSet.setHighLightColor(Color.TRANSPARENT);

        LineData mLineData = new LineData(vLineDataSet);

        vLineDataSet.setColor(Color.parseColor("#F26A3C"));
        vLineDataSet.setDrawCircleHole(true);
        vLineDataSet.setCircleColor(Color.parseColor("#F26A3C"));

        vLineDataSet.enableDashedLine(10f, 0f, 0f);
        xAxis.setLabelRotationAngle(0f);
        vLineDataSet.setLineWidth(1f);

        mLineData.setDrawValues(false);
        mLineData.setHighlightEnabled(true);

        mLineChart.setData(mLineData);

        CustomMPLineChartMarkerView mv = new CustomMPLineChartMarkerView(this, units);
        mv.setVos(datas);
        mv.setChartType(chartType);
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv); // Set the marker to the chart


        mLineChart.zoom(1f, 1f, 0, 0);
        mLineChart.invalidate();
        mLineChart.getViewPortHandler().setMaximumScaleX(4f);
    }

    /**
     * Copies the "vo", "units" and "unit" extras into fields and writes units into the title, the
     * type label and the table heading with "明细表" appended. It must run after the three TextViews
     * are found in onCreate.
     */
    private void getPressureVo() {
        mPressureVoId = getIntent().getStringExtra("vo");
        units = getIntent().getStringExtra("units");
        unit = getIntent().getStringExtra("unit");
        if(TextUtils.isEmpty(unit)){
            unit = "";
        }
        typeNameTextView.setText(units);
        titleTextView.setText(units);
        chartTypeNameTextView.setText(units+"明细表");

    }

    /**
     * Converts selectData and chartType into a query window in epoch seconds. Day view sends the
     * start and end of the selected day with time_interval in seconds, so the default 60 becomes
     * 3600. Month view sends the month's bounds with -1, which the fetch methods read as a request
     * for one value per day. For any other chartType nothing is sent and the current chart and
     * list stay as they are.
     */
    private void getChartListForCondition() {
        if (chartType == TimeAdapter.TYPE_DAY) {
            if(units.equals("累计使用")){

                getLJFXCharList(TimeUtils.getDayStartMillis(selectData) / 1000, TimeUtils.getDayLastMillis(selectData) / 1000,time_interval * 60);
            }else {
                getChartList(TimeUtils.getDayStartMillis(selectData) / 1000, TimeUtils.getDayLastMillis(selectData) / 1000, time_interval * 60);
            }
        } else if (chartType == TimeAdapter.TYPE_MONTH) {
            if(units.equals("累计使用")){

                getLJFXCharList(TimeUtils.getMonthStartMillis(selectData) / 1000, TimeUtils.getMonthLastMillis(selectData) / 1000, -1);
            }else {
                getChartList(TimeUtils.getMonthStartMillis(selectData) / 1000, TimeUtils.getMonthLastMillis(selectData) / 1000, -1);
            }
        }
    }

    /**
     * Fetches cumulative data for the station in mPressureVoId. It uses the "hour" query when
     * internal is positive and the "day" query otherwise. The unit name comes from the "param"
     * extra, and the query always asks for time, value and flux. Here a positive internal only
     * selects the hour query; its number is not put into the query text.
     */
    private void getLJFXCharList(long startMillis, long lastMillis, long internal) {
        Map<String, String> map = new HashMap<>();
        String param = getIntent().getStringExtra("param");
        if (internal > 0)
            map.put("query", "{hour(input: {stime:" + startMillis + ", etime: " + lastMillis + ", units: [\""+param+"\"], fields: [\"*\"], stations: [\"" + mPressureVoId + "\"], options: {fill_null: true}}) {o_station {name} values {time value flux} }}");
        else {
            map.put("query", "{day(input: {stime: " + startMillis + ", etime: " + lastMillis + ", units: [\""+param+"\"], fields: [\"*\"], stations: [\"" + mPressureVoId + "\"], options: {fill_null: true}}) {o_station {name} values {time value flux} }}");
        }
        // The query map is sent as a JSON body with the token stored under "CONTEXT_TOKEN" passed
        // to the API call. The response is handled on the main thread because it updates views.
        RetrofitHelper.getApiService().getChartList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)),
                SPUtils.getString(this, "CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String json = responseBody.string();
                        JSONObject jsonObject = new JSONObject(json);
                        // Any response with an "errors" key clears the stored token and restarts
                        // at LoginActivity with a fresh task, so this screen and its back stack
                        // are closed.
                        if(jsonObject.has("errors")){
                            SPUtils.putString(ChartActivity.this, "CONTEXT_TOKEN",null);
                            Intent intent = new Intent(ChartActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                        String dataJson = new JSONObject(json).getString("data");
                        // Cleared before parsing so that missing data, an empty array or null
                        // values leave listVos empty and the chart reset.
                        listVos.clear();
                        if (!TextUtils.isEmpty(dataJson)) {
                            String data;
                            if(internal > 0){
                                // The key under "data" matches the query name sent, "hour" or
                                // "day".
                                data = new JSONObject(dataJson).getString("hour");
                            }else{
                                data = new JSONObject(dataJson).getString("day");
                            }
                            List<ChartData> chartDatas = new Gson().fromJson(data, new TypeToken<List<ChartData>>() {
                            }.getType());
                            if(chartDatas!=null&&chartDatas.size()>0) {
                                // Only the first result's values are used; the query names a
                                // single station.
                                List<ChartData.ChartItem> values = chartDatas.get(0).getValues();
                                if (values != null)
                                    listVos.addAll(values);
                            }
                        }
                        // The chart is drawn from listVos, and then the adapter gets the current
                        // view type before it redraws from the refilled list.
                        refreshLineChartLJ(listVos);
                        mTimeAdapter.setTimeType(chartType);
                        mTimeAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parse failures only show a toast; the chart and list keep
                        // their previous contents.
                        ToastUtils.show("获取数据失败");
                    }
                });
    }

    /**
     * Fetches readings for the sensor in mPressureVoId. A positive internal selects the "history"
     * query, which passes internal as the sampling interval in seconds. Otherwise it sends the
     * "day" query over the same window, which returns one value per day. The response is handled
     * as in getLJFXCharList, except that the chart is drawn from the value field by
     * refreshLineChart.
     */
    private void getChartList(long startMillis, long lastMillis, long internal) {
        Map<String, String> map = new HashMap<>();
        if (internal > 0)
            map.put("query", "{ history(input: {stime: " + startMillis + ", etime: " + lastMillis + ", sensors: [\"" + mPressureVoId + "\"], interval: " + internal + ", options: {fill_null: true}}) { id  unit   values { time  value} }}");
        else {
            map.put("query", "{day(input: {stime: " + startMillis + ", etime: " + lastMillis + ", sensors: [\"" + mPressureVoId + "\"], options: {fill_null: true}, fields: [\"*\"]}) {id unit values {time value}}}"
            );


        }
        RetrofitHelper.getApiService().getChartList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)),
                SPUtils.getString(this, "CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody content) throws Exception {
                        String json = content.string();
                        JSONObject jsonObject = new JSONObject(json);
                        // An "errors" key in the response is treated as a lost session: the token
                        // is cleared and the app goes back to login with a new task.
                        if(jsonObject.has("errors")){
                            SPUtils.putString(ChartActivity.this, "CONTEXT_TOKEN",null);
                            Intent intent = new Intent(ChartActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                        String dataJson = new JSONObject(json).getString("data");
                        // listVos is emptied first, so a response without data still clears the
                        // old points from the chart and the list.
                        listVos.clear();
                        if (!TextUtils.isEmpty(dataJson)) {
                            String data;
                            if(internal > 0){
                                // The "history" key matches the query name used for interval
                                // requests; month requests are read from "day".
                                data = new JSONObject(dataJson).getString("history");
                            }else{
                                data = new JSONObject(dataJson).getString("day");
                            }
                            List<ChartData> chartDatas = new Gson().fromJson(data, new TypeToken<List<ChartData>>() {
                            }.getType());
                            if(chartDatas!=null&&chartDatas.size()>0) {
                                List<ChartData.ChartItem> values = chartDatas.get(0).getValues();
                                if (values != null)
                                    listVos.addAll(values);
                            }
                        }
                        // The chart is redrawn from the new list, and then the adapter's view type
                        // is synced before notifyDataSetChanged so rows are formatted for day or
                        // month.
                        refreshLineChart(listVos);
                        mTimeAdapter.setTimeType(chartType);
                        mTimeAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("获取数据失败");
                    }
                });
    }


}
