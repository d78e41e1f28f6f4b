// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by the registries here.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/** A View laid over the tab titles that marks the selected one. */
public interface IPagerIndicator {
    /** titleView is the selected tab's title, in the indicator's own coordinates. */
    void onSelected(int index, View titleView);
}
