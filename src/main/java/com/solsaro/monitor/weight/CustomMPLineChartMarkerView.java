package com.solsaro.monitor.weight;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.solsaro.monitor.R;
import com.solsaro.monitor.adapter.TimeAdapter;
import com.solsaro.monitor.bean.ChartData;
import com.solsaro.monitor.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * The chart's marker: time and value of the tapped point. An entry's x is the index of its item
 * in the list given by setVos, so the time is that item's, formatted as the x axis does.
 */
public class CustomMPLineChartMarkerView extends MarkerView {
    private final String units;
    private final TextView timeTextView;
    private final TextView valueTextView;
    private List<ChartData.ChartItem> vos;
    private int chartType = TimeAdapter.TYPE_DAY;

    public CustomMPLineChartMarkerView(Context context, String units) {
        super(context, R.layout.marker_view);
        this.units = units;
        timeTextView = findViewById(R.id.markerTimeTextView);
        valueTextView = findViewById(R.id.markerValueTextView);
    }

    public void setVos(List<ChartData.ChartItem> vos) {
        this.vos = vos;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int index = (int) e.getX();
        if (vos != null && index >= 0 && index < vos.size()) {
            long millis = vos.get(index).getTime() * 1000L;
            timeTextView.setText(chartType == TimeAdapter.TYPE_DAY ? TimeUtils.getHHmm(millis) : TimeUtils.getDayOfMonth(millis) + "日");
        } else {
            timeTextView.setText("");
        }
        valueTextView.setText(units + "：" + new BigDecimal(Float.toString(e.getY())).toPlainString());
        super.refreshContent(e, highlight);
    }
}
