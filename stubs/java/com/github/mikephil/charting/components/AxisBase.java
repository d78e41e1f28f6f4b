// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registries here.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Settings common to both axes, and the label positions they give for a value range. */
public abstract class AxisBase extends ComponentBase {
    private int mAxisLineColor = Color.GRAY;
    private int mGridColor = Color.LTGRAY;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private Float mAxisMinimum;
    private Float mAxisMaximum;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private ValueFormatter mValueFormatter;

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    /** The set minimum, or dataMin when none was set. */
    public float getAxisMinimum(float dataMin) {
        return mAxisMinimum != null ? mAxisMinimum : dataMin;
    }

    /** The set maximum, or dataMax when none was set. */
    public float getAxisMaximum(float dataMax) {
        return mAxisMaximum != null ? mAxisMaximum : dataMax;
    }

    /** force: exactly count labels spread evenly from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        // Only the lower bound of 2 is applied, whereas MPAndroidChart also caps the count at 25.
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null)
            mValueFormatter = new ValueFormatter() {
            };
        return mValueFormatter;
    }

    /** Values at which labels (and grid lines) go, for the range min..max. */
    public float[] getLabelValues(float min, float max) {
        float range = max - min;
        if (mForceLabels || range <= 0) {
            float[] values = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++)
                values[i] = min + range * i / (mLabelCount - 1);
            return values;
        }
        // The step is the span divided by count minus one, raised only to a multiple of the
        // granularity, whereas MPAndroidChart also rounds the step to a round number.
        float step = range / (mLabelCount - 1);
        if (mGranularityEnabled && mGranularity > 0)
            step = (float) Math.ceil(step / mGranularity) * mGranularity;
        float first = (float) Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++)
            values[i] = first + step * i;
        return values;
    }
}
