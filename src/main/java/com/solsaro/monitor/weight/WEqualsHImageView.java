/*
 * Image view measured as a square whose side is taken from the width constraint.
 */
package com.solsaro.monitor.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class WEqualsHImageView extends AppCompatImageView {
    public WEqualsHImageView(Context context) {
        super(context);
    }

    public WEqualsHImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WEqualsHImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions means an exact width of 200px also constrains
        // the height to 200px, ignoring the declared height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
