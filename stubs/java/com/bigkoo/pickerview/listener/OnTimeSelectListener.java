// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by the registries here.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The confirmed date; v is null (the picker is shown without a view of origin). */
    void onTimeSelect(Date date, View v);
}
