// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registries here.
package com.github.mikephil.charting.components;

/** The chart's description; it has no text of its own here, so only its enabled flag counts. */
public class Description extends ComponentBase {
}
