// Stand-in for the ImageViewer library (com.king.image.imageviewer), which no registry reachable
// here serves. Written from the app's calls only: how ImageViewer puts one image into a view.
package com.king.image.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}
