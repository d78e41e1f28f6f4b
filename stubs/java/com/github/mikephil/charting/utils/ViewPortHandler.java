// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registries here.
package com.github.mikephil.charting.utils;

/**
 * The chart's zoom: scale factors and the pixel shift of the zoomed content, kept so that the
 * content always covers the content area.
 */
public class ViewPortHandler {
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX;
    private float mTransY;
    private float mMaxScaleX = Float.MAX_VALUE;

    public void setMaximumScaleX(float max) {
        mMaxScaleX = Math.max(1f, max);
        if (mScaleX > mMaxScaleX) {
            // same relative position inside the smaller range
            mTransX = mTransX * (mMaxScaleX - 1f) / (mScaleX - 1f);
            mScaleX = mMaxScaleX;
        }
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /**
     * Multiplies the scales, keeping the content point under (px, py) in place. px and py are
     * relative to the content area's top left corner, which is width by height pixels.
     */
    public void zoom(float scaleX, float scaleY, float px, float py, float width, float height) {
        float newX = Math.max(1f, Math.min(mMaxScaleX, mScaleX * scaleX));
        float newY = Math.max(1f, mScaleY * scaleY);
        mTransX = px - (px - mTransX) * newX / mScaleX;
        mTransY = py - (py - mTransY) * newY / mScaleY;
        mScaleX = newX;
        mScaleY = newY;
        mTransX = Math.max(width - width * mScaleX, Math.min(0f, mTransX));
        mTransY = Math.max(height - height * mScaleY, Math.min(0f, mTransY));
    }
}
