/*
 * Binds one station's sensors to rows showing sensor name, reading time and value; DataListAdapter
 * nests it inside its rows. A reading older than 24 hours switches all three texts to the #c4c4c4
 * colour, while newer readings and readings with no time get the normal colours. The value text is
 * the raw value plus its unit, unless the unit is a 0:/1: label map, in which case a 0 or 1 value
 * shows the matching label. Row taps pass the bound sensor to the OnItemClickListener.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PressureListVo;
import com.solsaro.monitor.utils.TimeUtils;

import java.util.Date;
import java.util.List;

/**
 * 监测数据查询的子Adapter
 */
public class DataChildAdapter extends RecyclerView.Adapter<DataChildAdapter.DataViewHolder> {

    private Context mContext;
    /**
     * May be null, because DataListAdapter passes a station's sensor list straight through;
     * getItemCount then reports zero rows.
     */
    private List<PressureListVo.Sensor> vos;
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public DataChildAdapter(Context mContext, List<PressureListVo.Sensor> vos) {
        this.mContext = mContext;
        this.vos = vos;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataViewHolder(LayoutInflater.from(mContext).inflate(R.layout.child_data_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        final PressureListVo.Sensor vo = vos.get(position);

        // time holds epoch seconds as text. The age in hours is now minus the reading time in
        // milliseconds, divided by 1000 and by 3600. For example, a reading 90,000 seconds old
        // gives 25 hours and is dimmed, while exactly 24 hours is not above 24 and keeps the
        // normal colours.
        if (!TextUtils.isEmpty(vo.getTime())) {
            long timeLong = Long.valueOf(vo.getTime()) * 1000;
            Date dBegin = new Date();
            double hour = (dBegin.getTime() - timeLong) * 1.0 / 1000 / 3600;

            if (hour > 24) {
                holder.siteName.setTextColor(Color.parseColor("#c4c4c4"));
                holder.timeTextView.setTextColor(Color.parseColor("#c4c4c4"));
                holder.valueTextView.setTextColor(Color.parseColor("#c4c4c4"));
            } else {
                holder.siteName.setTextColor(Color.parseColor("#224061"));
                holder.timeTextView.setTextColor(Color.parseColor("#224061"));
                holder.valueTextView.setTextColor(Color.parseColor("#f26a3c"));
            }
        } else {
            // Every branch sets all three colours, so a recycled row never keeps the dimmed look
            // of a sensor that was bound to it before.
            holder.siteName.setTextColor(Color.parseColor("#224061"));
            holder.timeTextView.setTextColor(Color.parseColor("#224061"));
            holder.valueTextView.setTextColor(Color.parseColor("#f26a3c"));
        }


        // Cleared first because holders are reused across sensors.
        holder.layout.setOnClickListener(null);
        holder.layout.setTag(null);

        holder.siteName.setText(vo.getName());
        if (TextUtils.isEmpty(vo.getTime())) {
            holder.timeTextView.setText("");
        } else {
            holder.timeTextView.setText(TimeUtils.getyyyyMMddHHmmss(Long.valueOf(vo.getTime()) * 1000L));
        }
        // The default text is empty when there is no value, and otherwise the value, a space and
        // the unit. For example, "12" with unit "m" gives "12 m", and with an empty unit it gives
        // "12 " with a trailing space. The unit object is dereferenced even when the value is
        // empty, so it must be non-null.
        String value = TextUtils.isEmpty(vo.getValue()) ? "" : vo.getValue()+" "+(TextUtils.isEmpty(vo.getO_unit().getUnit()) ? "" : vo.getO_unit().getUnit());


        //处理并显示数据
        if (!TextUtils.isEmpty(vo.getO_unit().getUnit())) {
            // A unit containing both "0:" and "1:" is read as a label map, where each label runs
            // up to the next "#" or the end. For example, unit "0:off#1:on#" or "0:off#1:on" with
            // value "1" displays "on". Values other than "0" and "1" keep the default text.
            if (vo.getO_unit().getUnit().contains("0:") && vo.getO_unit().getUnit().contains("1:")) {
                // Appending "#" makes the indexOf search for "#" always find a terminator, which
                // is how a final label with no "#" of its own still ends at the string's end.
                String unitLabels = vo.getO_unit().getUnit() + "#";
                if (!TextUtils.isEmpty(vo.getValue())) {
                    if (vo.getValue().equals("0")) {
                        // The label starts two characters after "0:" and stops at the first "#"
                        // after that marker; the "1:" branch does the same for "1:".
                        value = unitLabels.substring(unitLabels.indexOf("0:") + 2, unitLabels.indexOf("#", unitLabels.indexOf("0:")));
                    } else if (vo.getValue().equals("1")) {
                        value = unitLabels.substring(unitLabels.indexOf("1:") + 2, unitLabels.indexOf("#", unitLabels.indexOf("1:")));
                    }
                }
            }
        }
        holder.valueTextView.setText(value);
        holder.layout.setTag(vo);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read from the tag so the callback receives the sensor currently bound to this
                // view.
                PressureListVo.Sensor vo = (PressureListVo.Sensor) view.getTag();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(vo);
                }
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
        private TextView valueTextView;
        private View layout;

        public DataViewHolder(View itemView) {
            super(itemView);

            siteName = itemView.findViewById(R.id.siteName);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            valueTextView = itemView.findViewById(R.id.valueTextView);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PressureListVo.Sensor sensor);
    }
}
