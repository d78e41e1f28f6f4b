// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by the registries here.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What TimePickerBuilder collects for TimePickerView. Sizes are in sp. */
public class PickerOptions {
    public final Context context;
    public final OnTimeSelectListener timeSelectListener;
    /** Which wheels show: year, month, day, hour, minute, second. */
    public boolean[] type = {true, true, true, false, false, false};
    public String cancelText = "取消";
    public String submitText = "确定";
    public String titleText = "";
    public int contentTextSize = 18;
    public int titleSize = 18;
    public int titleColor = Color.BLACK;
    public int submitColor = Color.BLUE;
    public int cancelColor = Color.BLUE;
    public int titleBgColor = Color.WHITE;
    public int bgColor = Color.WHITE;
    public int textColorCenter = Color.BLACK;
    public int textColorOut = Color.GRAY;
    public boolean outSideCancelable = true;
    public boolean cyclic;
    /** true: the label stands once beside a wheel; false: every item carries it. */
    public boolean centerLabel = true;
    /** false: the picker sits at the bottom of the screen; true: centred. */
    public boolean isDialog;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String[] labels = new String[6];

    public PickerOptions(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }
}
