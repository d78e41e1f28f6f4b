// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by the registries here.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog with a number wheel for each field the type array turns on, kept within the range.
 * Confirm reports the chosen date and the next show() starts from it; cancel keeps the last one.
 */
public class TimePickerView {
    /** Lowest and highest value of year, month (1-12), day, hour, minute, second; day's top varies. */
    private static final int[] LOW = {1900, 1, 1, 0, 0, 0};
    private static final int[] HIGH = {2100, 12, 31, 23, 59, 59};

    private final PickerOptions mOptions;
    private final int[] mValues;

    public TimePickerView(PickerOptions options) {
        mOptions = options;
        mValues = fields(options.date != null ? options.date : Calendar.getInstance());
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    public void show() {
        final Context context = mOptions.context;
        final int[] values = mValues.clone();
        final int[] start = mOptions.startDate == null ? null : fields(mOptions.startDate);
        final int[] end = mOptions.endDate == null ? null : fields(mOptions.endDate);
        final NumberPicker[] wheels = new NumberPicker[6];
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(mOptions.bgColor);
        for (int i = 0; i < 6; i++) {
            if (!mOptions.type[i])
                continue;
            final int field = i;
            // Uses the platform NumberPicker inside an AlertDialog, where the library draws its
            // own wheel views in its own layout.
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Text size and wheel colour are applied only on API 29 and up, where NumberPicker
            // gained these setters; below that the options are ignored, unlike the library, which
            // applies them on every version.
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mOptions.contentTextSize,
                        context.getResources().getDisplayMetrics()));
                wheel.setTextColor(mOptions.textColorOut);
            }
            for (int c = 0; c < wheel.getChildCount(); c++) {
                if (wheel.getChildAt(c) instanceof EditText)
                    ((EditText) wheel.getChildAt(c)).setTextColor(mOptions.textColorCenter);
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    values[field] = newVal;
                    update(wheels, values, start, end);
                }
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            if (mOptions.centerLabel && mOptions.labels[i] != null) {
                TextView label = new TextView(context);
                label.setText(mOptions.labels[i]);
                label.setTextColor(mOptions.textColorCenter);
                label.setTextSize(mOptions.contentTextSize);
                row.addView(label);
            }
        }
        update(wheels, values, start, end);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton(mOptions.cancelText, null)
                .setPositiveButton(mOptions.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.arraycopy(values, 0, mValues, 0, 6);
                        Calendar c = Calendar.getInstance();
                        c.clear();
                        c.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
                        // Passes null as the view; the library hands back the view given to
                        // show(View), which this stub does not offer.
                        mOptions.timeSelectListener.onTimeSelect(c.getTime(), null);
                    }
                });
        if (mOptions.titleText != null && mOptions.titleText.length() > 0) {
            TextView title = new TextView(context);
            title.setText(mOptions.titleText);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(mOptions.titleSize);
            title.setTextColor(mOptions.titleColor);
            title.setBackgroundColor(mOptions.titleBgColor);
            builder.setCustomTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(mOptions.outSideCancelable);
        if (!mOptions.isDialog)
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mOptions.submitColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mOptions.cancelColor);
    }

    /**
     * Keeps each field within the range, from the year down: a field's limit is the range end's
     * own value only while all the fields above it equal the range end's.
     */
    private void update(NumberPicker[] wheels, int[] values, int[] start, int[] end) {
        boolean atStart = start != null;
        boolean atEnd = end != null;
        for (int k = 0; k < 6; k++) {
            int low = atStart ? start[k] : LOW[k];
            int high = atEnd ? end[k] : HIGH[k];
            if (k == 2) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(values[0], values[1] - 1, 1);
                high = Math.min(high, month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            values[k] = Math.max(low, Math.min(high, values[k]));
            atStart = atStart && values[k] == start[k];
            atEnd = atEnd && values[k] == end[k];
            NumberPicker wheel = wheels[k];
            if (wheel == null)
                continue;
            String label = mOptions.centerLabel || mOptions.labels[k] == null ? "" : mOptions.labels[k];
            String[] shown = new String[high - low + 1];
            for (int v = low; v <= high; v++)
                shown[v - low] = (k == 0 ? String.valueOf(v) : String.format(Locale.US, "%02d", v)) + label;
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(high);
            wheel.setMinValue(low);
            wheel.setDisplayedValues(shown);
            wheel.setValue(values[k]);
            wheel.setWrapSelectorWheel(mOptions.cyclic);
        }
    }
}
