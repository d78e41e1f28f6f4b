// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registries here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A line chart: each data set's finite entries joined by straight lines (a y that is not finite
 * leaves a gap), the axes with their labels and grid lines, and the legend. A tap selects the
 * nearest entry and shows the marker there.
 */
public class LineChart extends View {
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final ValueFormatter mValueFormatter = new ValueFormatter() {
    };
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final float[] mLeftRange = new float[2];
    private final float[] mRightRange = new float[2];
    private float mXMin;
    private float mXMax;
    private LineData mData;
    private MarkerView mMarker;
    private Highlight mHighlight;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(Description description) {
        // The description is only stored and nothing here draws it, whereas MPAndroidChart draws
        // the description text in a corner of the chart.
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** New data drops the selection; call invalidate() to redraw. */
    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /** Multiplies the zoom, keeping the content under pixel (x, y) in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        prepare();
        mViewPortHandler.zoom(scaleX, scaleY, x - mContent.left, y - mContent.top, mContent.width(), mContent.height());
        invalidate();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private static boolean finite(float v) {
        return !Float.isNaN(v) && !Float.isInfinite(v);
    }

    private float textHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float labelWidth(YAxis axis, float[] range) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled())
            return 0f;
        mPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0f;
        for (float v : axis.getLabelValues(range[0], range[1]))
            w = Math.max(w, mPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        return w + dp(4);
    }

    private static void range(float[] range, float dataMin, float dataMax, AxisBase axis) {
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 1f;
        }
        range[0] = axis.getAxisMinimum(dataMin);
        range[1] = axis.getAxisMaximum(dataMax);
        if (range[1] <= range[0])
            range[1] = range[0] + 1f;
    }

    /** Works out the value ranges and the content area from the data and the axes. */
    private void prepare() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        if (mData != null) {
            for (LineDataSet set : mData.getDataSets()) {
                float[] y = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
                for (Entry e : set.getEntries()) {
                    if (e == null || !finite(e.getX()))
                        continue;
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    if (finite(e.getY())) {
                        y[0] = Math.min(y[0], e.getY());
                        y[1] = Math.max(y[1], e.getY());
                    }
                }
            }
        }
        float[] x = new float[2];
        range(x, xMin, xMax, mXAxis);
        mXMin = x[0];
        mXMax = x[1];
        // Each y range is exactly the data extremes or the set limits, whereas MPAndroidChart by
        // default adds 10% of the span above and below the data.
        range(mLeftRange, left[0], left[1], mAxisLeft);
        range(mRightRange, right[0], right[1], mAxisRight);

        float pad = dp(4);
        mContent.set(pad, pad, getWidth() - pad, getHeight() - pad);
        mContent.left += labelWidth(mAxisLeft, mLeftRange);
        mContent.right -= labelWidth(mAxisRight, mRightRange);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            float h = textHeight() + pad;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM)
                mContent.bottom -= h;
            else
                mContent.top += h;
            // room for half of the last label, which is centred on the right edge
            float last = mPaint.measureText(mXAxis.getValueFormatter().getAxisLabel(mXMax, mXAxis));
            if (!mAxisRight.isEnabled())
                mContent.right = Math.min(mContent.right, getWidth() - last / 2f);
        }
        if (mLegend.isEnabled() && mData != null) {
            mPaint.setTextSize(dp(mLegend.getTextSize()));
            mContent.bottom -= textHeight() + pad;
        }
    }

    private float px(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width() * mViewPortHandler.getScaleX()
                + mViewPortHandler.getTransX();
    }

    private float py(float y, float[] range) {
        return mContent.top + (1f - (y - range[0]) / (range[1] - range[0])) * mContent.height() * mViewPortHandler.getScaleY()
                + mViewPortHandler.getTransY();
    }

    private float[] rangeOf(LineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mLeftRange : mRightRange;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        prepare();
        drawYAxis(canvas, mAxisLeft, mLeftRange, true);
        drawYAxis(canvas, mAxisRight, mRightRange, false);
        drawXAxis(canvas);
        if (mData == null)
            return;
        canvas.save();
        canvas.clipRect(mContent);
        for (LineDataSet set : mData.getDataSets())
            drawDataSet(canvas, set);
        float hx = 0f, hy = 0f;
        if (mHighlight != null && mHighlight.getDataSetIndex() < mData.getDataSets().size()) {
            LineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
            hx = px(mHighlight.getX());
            hy = py(mHighlight.getY(), rangeOf(set));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(set.getHighLightColor());
            canvas.drawLine(hx, mContent.top, hx, mContent.bottom, mPaint);
            canvas.drawLine(mContent.left, hy, mContent.right, hy, mPaint);
        }
        canvas.restore();
        if (mHighlight != null && mMarker != null)
            mMarker.draw(canvas, hx, hy);
        drawLegend(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, boolean left) {
        if (!axis.isEnabled())
            return;
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setStrokeWidth(dp(1));
        float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2f;
        for (float v : axis.getLabelValues(range[0], range[1])) {
            float y = py(v, range);
            if (y < mContent.top - 1 || y > mContent.bottom + 1)
                continue;
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(axis.getTextColor());
                mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                String label = axis.getValueFormatter().getAxisLabel(v, axis);
                canvas.drawText(label, left ? mContent.left - dp(4) : mContent.right + dp(4), y + textOffset, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        if (axis.isDrawZeroLineEnabled() && range[0] <= 0f && range[1] >= 0f) {
            mPaint.setColor(Color.GRAY);
            float y = py(0f, range);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            float x = left ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled())
            return;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? mContent.bottom : mContent.top;
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        mPaint.setStrokeWidth(dp(1));
        float baseline = bottom ? axisY + dp(4) - mPaint.ascent() : axisY - dp(4) - mPaint.descent();
        for (float v : mXAxis.getLabelValues(mXMin, mXMax)) {
            float x = px(v);
            if (x < mContent.left - 1 || x > mContent.right + 1)
                continue;
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mXAxis.getTextColor());
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.save();
                canvas.rotate(mXAxis.getLabelRotationAngle(), x, baseline);
                canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(v, mXAxis), x, baseline, mPaint);
                canvas.restore();
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        float[] range = rangeOf(set);
        Path line = new Path();
        Path fill = new Path();
        float firstX = 0f, lastX = 0f;
        boolean open = false;
        for (Entry e : set.getEntries()) {
            if (e == null || !finite(e.getX()) || !finite(e.getY())) {
                if (open)
                    closeFill(fill, firstX, lastX);
                open = false;
                continue;
            }
            float x = px(e.getX());
            float y = py(e.getY(), range);
            if (open) {
                line.lineTo(x, y);
                fill.lineTo(x, y);
            } else {
                line.moveTo(x, y);
                fill.moveTo(x, y);
                firstX = x;
            }
            lastX = x;
            open = true;
        }
        if (open)
            closeFill(fill, firstX, lastX);
        if (set.isDrawFilledEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            // The fill takes the line colour, whereas MPAndroidChart fills with the set's separate
            // fill colour.
            mPaint.setColor(set.getColor());
            mPaint.setAlpha(0x55);
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        float[] dash = set.getDash();
        if (dash != null && dash[1] > 0f)
            mPaint.setPathEffect(new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dp(dash[2])));
        canvas.drawPath(line, mPaint);
        mPaint.setPathEffect(null);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Values use a fixed 9dp size in the line colour, whereas MPAndroidChart uses the set's
        // own value text size and colour.
        mPaint.setTextSize(dp(9));
        for (Entry e : set.getEntries()) {
            if (e == null || !finite(e.getX()) || !finite(e.getY()))
                continue;
            float x = px(e.getX());
            float y = py(e.getY(), range);
            // Circles are always drawn, with a fixed 3dp radius and a 1.5dp hole, whereas
            // MPAndroidChart draws them only when the set enables circles and uses the set's
            // radii, 4dp and 2dp by default.
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(3), mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(1.5f), mPaint);
            }
            if (mData.isDrawValuesEnabled()) {
                mPaint.setColor(set.getColor());
                canvas.drawText(mValueFormatter.getFormattedValue(e.getY()), x, y - dp(5), mPaint);
            }
        }
    }

    private void closeFill(Path fill, float firstX, float lastX) {
        fill.lineTo(lastX, mContent.bottom);
        fill.lineTo(firstX, mContent.bottom);
        fill.close();
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled())
            return;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        float x = dp(4);
        float baseline = getHeight() - dp(4) - mPaint.descent();
        float size = textHeight() * 0.6f;
        for (LineDataSet set : mData.getDataSets()) {
            if (mLegend.getForm() != Legend.LegendForm.NONE) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - size, x + size, baseline, mPaint);
                x += size + dp(4);
            }
            String label = set.getLabel() == null ? "" : set.getLabel();
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, x, baseline, mPaint);
            x += mPaint.measureText(label) + dp(8);
        }
    }

    /** A tap (touch released) selects the nearest entry and shows the marker for it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null)
            return super.onTouchEvent(event);
        // Only a release selects an entry here. Dragging and pinch zoom, which MPAndroidChart
        // handles by default, do nothing. A tap on the entry that is already selected selects it
        // again, whereas MPAndroidChart clears the selection.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            highlightNearest(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    private void highlightNearest(float tx, float ty) {
        if (!mData.isHighlightEnabled())
            return;
        prepare();
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            LineDataSet set = mData.getDataSets().get(i);
            for (Entry e : set.getEntries()) {
                if (e == null || !finite(e.getX()) || !finite(e.getY()))
                    continue;
                float dx = Math.abs(px(e.getX()) - tx);
                float dy = Math.abs(py(e.getY(), rangeOf(set)) - ty);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = i;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        mHighlight = best == null ? null : new Highlight(best.getX(), best.getY(), bestSet);
        if (best != null && mMarker != null)
            mMarker.refreshContent(best, mHighlight);
        invalidate();
    }
}
