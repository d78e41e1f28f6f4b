/*
 * Shows station readings as rows with the station name, the reading time and the value. With units
 * "SJLJ-1" only the left-aligned name is shown; otherwise the name is centered and the time and
 * value are visible. Rows whose reading is more than 24 hours old are drawn in a faded colour. A
 * tap passes the row's PressureVo to the registered listener.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PressureVo;
import com.solsaro.monitor.utils.TimeUtils;

import java.util.Date;
import java.util.List;

/**
 * Function: 数据列表
 */
public class DataAdapter extends RecyclerView.Adapter<DataAdapter.DataViewHolder> {
    private Context mContext;
    private List<PressureVo> vos;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Unit code fixed at construction; "SJLJ-1" selects the name-only layout for every row.
     */
    private String units;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public DataAdapter(Context mContext, List<PressureVo> vos, String units) {
        this.mContext = mContext;
        this.vos = vos;
        this.units = units;
    }


    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataViewHolder(LayoutInflater.from(mContext).inflate(R.layout.column_data_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        PressureVo pressureVo = vos.get(position);
        // Listener and tag are cleared first so a recycled row does not fire for its old reading.
        holder.layout.setOnClickListener(null);
        holder.layout.setTag(null);
        holder.siteName.setText(pressureVo.getO_station().getName());
        if (units.equals("SJLJ-1")) {
            holder.siteName.setGravity(Gravity.LEFT);
            holder.timeTextView.setVisibility(View.GONE);
            holder.valueTextView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(pressureVo.getTime())) {
                // The time is stored in seconds, so it is scaled to milliseconds before it is
                // compared with the clock.
                long newTime = Long.valueOf(pressureVo.getTime()) * 1000;
                double diff = new Date().getTime() - newTime;

                //超过24小时用灰色字体
                if (diff * 1.0 / 3600000 > 24) {
                    holder.siteName.setTextColor(Color.parseColor("#c4c4c4"));
                    holder.timeTextView.setTextColor(Color.parseColor("#c4c4c4"));
                    holder.valueTextView.setTextColor(Color.parseColor("#c4c4c4"));
                } else {
                    holder.siteName.setTextColor(Color.parseColor("#224061"));
                    holder.timeTextView.setTextColor(Color.parseColor("#224061"));
                    holder.valueTextView.setTextColor(Color.parseColor("#f26a3c"));
                }
            } else {
                // A row with no time counts as fresh and gets the normal colours.
                holder.siteName.setTextColor(Color.parseColor("#224061"));
                holder.timeTextView.setTextColor(Color.parseColor("#224061"));
                holder.valueTextView.setTextColor(Color.parseColor("#f26a3c"));
            }
            holder.siteName.setGravity(Gravity.CENTER);
            holder.timeTextView.setVisibility(View.VISIBLE);
            holder.valueTextView.setVisibility(View.VISIBLE);
        }


        // The time text is filled even in name-only mode, where it stays hidden.
        if (TextUtils.isEmpty(pressureVo.getTime())) {
            holder.timeTextView.setText("");
        } else {
            holder.timeTextView.setText(TimeUtils.getyyyyMMddHHmmss(Long.valueOf(pressureVo.getTime()) * 1000));
        }
        if (!TextUtils.isEmpty(pressureVo.getValue())) {
            // A value string such as "3.14159" shows as "3.14"; String.format uses the default
            // locale, so some locales show a comma.
            double value = Double.parseDouble(pressureVo.getValue());
            holder.valueTextView.setText(String.format("%.2f", value));
        } else {
            holder.valueTextView.setText("");
        }

        // The reading is read back from the tag on click, so the listener gets the object the row
        // was last bound to.
        holder.layout.setTag(pressureVo);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PressureVo pressureVo = (PressureVo) view.getTag();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(pressureVo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return vos.size();
    }

    /**
     * Static holder that looks up the three text views and the clickable row layout once per
     * inflated row.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private TextView siteName, timeTextView, valueTextView;
        private View layout;

        public DataViewHolder(View view) {
            super(view);

            siteName = view.findViewById(R.id.siteName);
            timeTextView = view.findViewById(R.id.timeTextView);
            valueTextView = view.findViewById(R.id.valueTextView);
            layout = view.findViewById(R.id.layout);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PressureVo pressureVo);
    }
}
