/*
 * Shows the user's picked photos in a grid, followed by a trailing "add" tile while there are
 * fewer than 9 photos. View type 2 is the add tile and type 1 is a photo; getItemCount and
 * getItemViewType must agree on where the add tile sits. Taps on the add tile or a photo's close
 * icon go to PhotoClickListener, so the caller owns the list and must change it and notify the
 * adapter. Tapping a photo opens ImageViewer over every photo's URL, starting at the tapped one.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PhotoBean;
import com.king.image.imageviewer.ImageViewer;
import com.king.image.imageviewer.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHoder> {
    private Context mCxt;
    private List<PhotoBean> dataList;
    private PhotoClickListener photoClickListener;

    public PhotoAdapter(Context mCxt, List<PhotoBean> dataList, PhotoClickListener photoClickListener) {
        this.mCxt = mCxt;
        this.dataList = dataList;
        this.photoClickListener = photoClickListener;
    }

    @NonNull
    @Override
    public ViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHoder viewHoder = new ViewHoder(LayoutInflater.from(mCxt).inflate(R.layout.photo_item, parent, false));
        return viewHoder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHoder hoder, int position) {
        int type = getItemViewType(position);
        // Holders are recycled between the add tile and photo tiles, so the previous click handler
        // and position tag are cleared before this bind sets new ones.
        hoder.imgView.setOnClickListener(null);
        hoder.imgView.setTag(null);
        // Type 2 is the slot at index size when the list has fewer than 9 items, or the only slot
        // when the list is null or empty.
        if (type == 2) {
            hoder.imgView.setImageDrawable(mCxt.getResources().getDrawable(R.mipmap.icon_add_photo));
            hoder.closeImg.setVisibility(View.GONE);
            hoder.imgView.setOnClickListener(view -> {
                photoClickListener.addPhoto();
            });
        } else {
            // The thumbnail is loaded from getPath, while the viewer below is given the getUrl
            // values.
            Glide.with(mCxt).load(dataList.get(position).getPath()).into(hoder.imgView);
            hoder.closeImg.setVisibility(View.VISIBLE);
            hoder.closeImg.setOnClickListener(view -> {
                // The bean is looked up from the bound position when the icon is tapped; the
                // listener decides how the list changes.
                photoClickListener.remove(dataList.get(position));
            });
            hoder.imgView.setTag(position);
            hoder.imgView.setOnClickListener(view -> {
                List<String> urlList = new ArrayList<>();
                for (PhotoBean bean : dataList) {
                    urlList.add(bean.getUrl());
                }
                // The tag holds the bound position, so pos equals position here; the second
                // selection call sets the starting index the viewer uses.
                int pos = (int) view.getTag();
                // start casts mCxt, so the adapter must be built with an AppCompatActivity context
                // or the tap throws ClassCastException.
                ImageViewer.load(urlList)
                        //index
                        .selection(position)
                        //indicator
                        .indicator(true)
                        //select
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
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 photos positions 0 to 2 are type 1 and position 3 is type 2; with 9
        // photos every position is type 1 and no add tile shows.
        if (dataList != null && dataList.size() != 0) {
            if (dataList.size() < 9) {
                if (dataList.size() == position) {
                    return 2;
                }
            }
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // For example, 3 photos give 4 slots, 9 photos give 9 slots, and a null list gives 1 slot,
        // which is just the add tile.
        if (dataList != null) {
            if (dataList.size() < 9) {
                return dataList.size() + 1;
            } else {
                return dataList.size();
            }
        } else {
            return 1;
        }
    }

    class ViewHoder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgView;
        private AppCompatImageView closeImg;

        public ViewHoder(View view) {
            super(view);
            imgView = view.findViewById(R.id.imgView);
            closeImg = view.findViewById(R.id.closeImg);
        }
    }

    /**
     * remove gets the bean whose close icon was tapped, and addPhoto is called with no arguments.
     */
    public interface PhotoClickListener {
        void remove(PhotoBean photoBean);

        void addPhoto();
    }
}
