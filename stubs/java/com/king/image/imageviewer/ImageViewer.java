// Stand-in for the ImageViewer library (com.king.image.imageviewer), which no registry reachable
// here serves. Written from the app's calls only: start(activity) shows a full-screen dialog in the
// given theme with a ViewPager of the images from the selected one and, when the indicator is on,
// "n/total" under them. A tap on an image or back closes it. The dialog keeps the activity's
// orientation; the orientation setting is accepted and not applied.
package com.king.image.imageviewer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.king.image.imageviewer.loader.ImageLoader;

import java.util.List;

public class ImageViewer {

    private final List<String> images;
    private int selection;
    private boolean indicator;
    private ImageLoader imageLoader;
    private int theme;

    private ImageViewer(List<String> images) {
        this.images = images;
    }

    public static ImageViewer load(List<String> images) {
        return new ImageViewer(images);
    }

    public ImageViewer selection(int selection) {
        this.selection = selection;
        return this;
    }

    public ImageViewer indicator(boolean indicator) {
        this.indicator = indicator;
        return this;
    }

    public ImageViewer imageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewer theme(int theme) {
        this.theme = theme;
        return this;
    }

    public ImageViewer orientation(int orientation) {
        return this;
    }

    /**
     * Shows a plain Dialog over the calling activity, while the ImageViewer library's start opens
     * its own viewer activity.
     */
    public void start(Activity activity) {
        final int start = Math.max(0, Math.min(selection, images.size() - 1));
        final Dialog dialog = new Dialog(activity, theme);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> dialog.dismiss());
                if (imageLoader != null) {
                    imageLoader.loadImage(imageView, images.get(position));
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        if (indicator) {
            final TextView indicatorView = new TextView(activity);
            indicatorView.setTextColor(Color.WHITE);
            indicatorView.setTextSize(16);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = (int) (40 * activity.getResources().getDisplayMetrics().density);
            root.addView(indicatorView, lp);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicatorView.setText((position + 1) + "/" + images.size());
                }
            });
            indicatorView.setText((start + 1) + "/" + images.size());
        }
        pager.setCurrentItem(start, false);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.show();
    }
}
