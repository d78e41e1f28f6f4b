// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by the registries here.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/** A line along the bottom edge under the selected tab. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the tab's width. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line is lineWidth long, centred under the tab. */
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode = MODE_MATCH_EDGE;
    private float mLineWidth;
    private final float mLineHeight;
    private int[] mColors = {Color.BLACK};
    private int mIndex;
    private View mTitle;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    /** Colours taken in turn by the tabs: tab i uses colors[i % colors.length]. */
    public void setColors(int... colors) {
        mColors = colors;
        invalidate();
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    @Override
    public void onSelected(int index, View titleView) {
        mIndex = index;
        mTitle = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitle == null || mColors.length == 0)
            return;
        float left = mTitle.getLeft();
        float right = mTitle.getRight();
        if (mMode == MODE_EXACTLY) {
            float centre = (left + right) / 2f;
            left = centre - mLineWidth / 2f;
            right = centre + mLineWidth / 2f;
        }
        mPaint.setColor(mColors[mIndex % mColors.length]);
        canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
    }
}
