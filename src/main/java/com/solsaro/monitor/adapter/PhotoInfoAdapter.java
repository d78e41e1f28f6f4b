/*
 * Shows a problem's photos as read-only tiles loaded by URL with Glide. Tapping a tile opens
 * ImageViewer over all the list's URLs, starting at the tapped index. ProblemAdapter creates one
 * of these for each problem card it binds.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PatrolBean;
import com.king.image.imageviewer.ImageViewer;
import com.king.image.imageviewer.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoInfoAdapter extends RecyclerView.Adapter<PhotoInfoAdapter.ViewHoder> {
    private Context mCxt;
    private List<PatrolBean.Problempicx> dataList;
    private RecyclerView container;

    public PhotoInfoAdapter(Context mCxt, List<PatrolBean.Problempicx> dataList, RecyclerView container) {
        this.mCxt = mCxt;
        this.dataList = dataList;
        this.container = container;
    }

    @NonNull
    @Override
    public ViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHoder viewHoder = new ViewHoder(LayoutInflater.from(mCxt).inflate(R.layout.photo_item_info, parent, false));
        return viewHoder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoder hoder, int position) {
        PatrolBean.Problempicx problempicx = dataList.get(position);
        Log.e("OPL", "url---" + problempicx.getUrl());
        Glide.with(mCxt).load(problempicx.getUrl()).into(hoder.imgView);
        // The position is kept in the tag and read back in the click handler.
        hoder.imgView.setTag(position);
        hoder.imgView.setOnClickListener(view -> {
            // The URL list is rebuilt on each tap, so it reflects the list's contents at the
            // moment of the tap.
            List<String> urlList = new ArrayList<>();
            for (PatrolBean.Problempicx bean : dataList) {
                urlList.add(bean.getUrl());
            }
            int pos = (int)view.getTag();
            // start casts mCxt, so the adapter needs an AppCompatActivity context, or tapping a
            // photo throws ClassCastException.
            ImageViewer.load(urlList)
                    //index
                    .selection(position)
                    //indicator
                    .indicator(true)
                    .selection(pos)
                    //imageLoader
                    .imageLoader(new GlideImageLoader())
                    .theme(R.style.ImageViewerTheme)
                    //screen orientation
                    .orientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    // start
                    .start((AppCompatActivity) mCxt);
        });
    }

    @Override
    public int getItemCount() {
        // A problem with no photo list shows an empty grid instead of failing.
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    class ViewHoder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgView;
        private AppCompatImageView closeImg;

        public ViewHoder(View view) {
            super(view);
            imgView = view.findViewById(R.id.imgView);
            closeImg = view.findViewById(R.id.closeImg);
            // The close icon is hidden once, when the holder is created; binds never show it, so
            // it stays hidden for the holder's whole life.
            closeImg.setVisibility(View.GONE);
        }
    }
}
