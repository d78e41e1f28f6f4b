// Stand-in for the ImageViewer library (com.king.image.imageviewer), which no registry reachable
// here serves. Written from the app's calls only: loads a url or path through Glide.
package com.king.image.imageviewer.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
