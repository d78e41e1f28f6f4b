// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by the registries here.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * The adapter's titles side by side (sharing the width equally in adjust mode), with its
 * indicator drawn over them. The selected tab gets onSelected, every other one onDeselected.
 */
public class CommonNavigator extends FrameLayout {
    /**
     * Lays out one title per adapter entry and adds the adapter's indicator as an overlay; on
     * selection the chosen title gets onSelected and every other one onDeselected.
     * notifyDataSetChanged rebuilds both and reselects the old position clamped to the new count,
     * so a count of 0 selects nothing. Scroll events call onLeave and onEnter on the two titles
     * involved.
     */
    private final LinearLayout mTitleContainer;
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator mIndicator;
    private boolean mAdjustMode;
    private int mSelected;

    public CommonNavigator(Context context) {
        super(context);
        mTitleContainer = new LinearLayout(context);
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        notifyDataSetChanged();
    }

    /** Builds the titles and the indicator again from the adapter. */
    public void notifyDataSetChanged() {
        mTitleContainer.removeAllViews();
        if (mIndicator != null)
            removeView((View) mIndicator);
        mIndicator = null;
        if (mAdapter == null)
            return;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) mAdapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams lp = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTitleContainer.addView(title, lp);
        }
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator != null)
            addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (count > 0)
            onPageSelected(Math.min(mSelected, count - 1));
    }

    public void onPageSelected(int position) {
        int count = mTitleContainer.getChildCount();
        if (position < 0 || position >= count)
            return;
        mSelected = position;
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == position)
                title.onSelected(i, count);
            else
                title.onDeselected(i, count);
        }
        if (mIndicator != null)
            mIndicator.onSelected(position, mTitleContainer.getChildAt(position));
    }

    /** While the pager moves from page position to the next one, that one is left and the next entered. */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = mTitleContainer.getChildCount();
        if (positionOffset <= 0f || position + 1 >= count)
            return;
        boolean leftToRight = position == mSelected;
        IPagerTitleView leaving = (IPagerTitleView) mTitleContainer.getChildAt(leftToRight ? position : position + 1);
        IPagerTitleView entering = (IPagerTitleView) mTitleContainer.getChildAt(leftToRight ? position + 1 : position);
        float percent = leftToRight ? positionOffset : 1f - positionOffset;
        leaving.onLeave(leftToRight ? position : position + 1, count, percent, leftToRight);
        entering.onEnter(leftToRight ? position + 1 : position, count, percent, leftToRight);
    }
}
