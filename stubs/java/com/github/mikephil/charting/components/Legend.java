// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registries here.
package com.github.mikephil.charting.components;

/** The legend: each data set's label, after a colour square unless the form is NONE. */
public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE, SQUARE
    }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}
