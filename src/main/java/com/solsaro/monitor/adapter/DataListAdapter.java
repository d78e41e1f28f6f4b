/*
 * Binds stations (PressureListVo) to collapsible rows. Each row shows the station name and the
 * time of its first sensor, and hosts a nested list of all its sensors through DataChildAdapter.
 * The expanded flag lives in each PressureListVo through isShow; tapping either the name or the
 * row layout flips it and rebinds all rows. Sensor taps inside the nested lists go to the
 * DataChildAdapter.OnItemClickListener given here, which is handed to each child adapter at bind
 * time.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PressureListVo;
import com.solsaro.monitor.utils.TimeUtils;

import java.util.Date;
import java.util.List;

/**
 * 查询项目单个Item的Adapter
 */
public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.DataViewHolder> {

    private Context mContext;
    private List<PressureListVo> vos;
    /**
     * Copied into child adapters when rows bind, so it must be set before binding, or be followed
     * by a rebind, to reach rows already on screen.
     */
    private DataChildAdapter.OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(DataChildAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public DataListAdapter(Context mContext, List<PressureListVo> vos) {
        this.mContext = mContext;
        this.vos = vos;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataViewHolder(LayoutInflater.from(mContext).inflate(R.layout.column_data_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder( DataViewHolder holder, int position) {
        PressureListVo vo = vos.get(position);
        // Recycled holders still carry the previous station's tag and listener.
        holder.siteName.setOnClickListener(null);
        holder.siteName.setTag(null);


        holder.siteName.setText(vo.getName());
        // Only the first sensor decides the header's time and colours: a reading older than 24
        // hours shows #c4c4c4, and otherwise the normal colour applies. The age is computed as in
        // DataChildAdapter; for example, a time 90,000 seconds ago gives 25 hours.
        if (vo.getSensors() != null && vo.getSensors().size() > 0) {
            PressureListVo.Sensor sensor = vo.getSensors().get(0);
            if (!TextUtils.isEmpty(sensor.getTime())) {
                long timeLong = Long.valueOf(sensor.getTime()) * 1000;
                Date dBegin = new Date();
                double hour = (dBegin.getTime() - timeLong) * 1.0 / 1000 / 3600;
                holder.timeTextView.setText(TimeUtils.getyyyyMMddHHmmss(Long.valueOf(sensor.getTime()) * 1000L));
                if (hour > 24) {
                    holder.siteName.setTextColor(Color.parseColor("#c4c4c4"));
                    holder.timeTextView.setTextColor(Color.parseColor("#c4c4c4"));
                } else {
                    holder.siteName.setTextColor(Color.parseColor("#224061"));
                    holder.timeTextView.setTextColor(Color.parseColor("#224061"));
                }
            } else {
                // With no usable time the text is blanked, because a recycled row could still show
                // another station's time.
                holder.siteName.setTextColor(Color.parseColor("#224061"));
                holder.timeTextView.setTextColor(Color.parseColor("#224061"));
                holder.timeTextView.setText("");
            }
        } else {
            holder.siteName.setTextColor(Color.parseColor("#224061"));
            holder.timeTextView.setTextColor(Color.parseColor("#224061"));
            holder.timeTextView.setText("");
        }

        // A fresh layout manager and child adapter are built on each bind, so the nested list
        // reflects the current station's sensors; DataChildAdapter accepts a null sensor list.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        DataChildAdapter dataChildAdapter = new DataChildAdapter(mContext, vo.getSensors());
        dataChildAdapter.setmOnItemClickListener(mOnItemClickListener);
        holder.recyclerView.setAdapter(dataChildAdapter);
        // Collapsed rows use GONE so that the nested list takes no space.
        if (vo.isShow()) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(R.mipmap.icon_up01);
        } else {
            holder.arrowImage.setImageResource(R.mipmap.icon_down01);
            holder.recyclerView.setVisibility(View.GONE);
        }

        holder.siteName.setTag(vo);
        holder.siteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the bound station through its tag, then rebinds every row, which
                // rebuilds the nested lists and re-applies visibility and the arrow image.
                PressureListVo vo = (PressureListVo) view.getTag();
                vo.setShow(!vo.isShow());
                notifyDataSetChanged();
            }
        });

        holder.layout.setTag(vo);
        // The whole row toggles the same flag as the name, so both tap targets behave alike.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PressureListVo vo = (PressureListVo) view.getTag();
                vo.setShow(!vo.isShow());
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (vos != null) {
            return vos.size();
        }
        return 0;
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {

        private TextView siteName;
        private TextView timeTextView;
        private ImageView arrowImage;
        private RecyclerView recyclerView;
        private View layout;

        public DataViewHolder(View itemView) {
            super(itemView);

            siteName = itemView.findViewById(R.id.siteName);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            arrowImage = itemView.findViewById(R.id.arrowImage);
            recyclerView = itemView.findViewById(R.id.recyclearView);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
