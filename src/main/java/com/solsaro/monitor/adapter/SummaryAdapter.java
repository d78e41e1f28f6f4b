/*
 * Fills a table with one row for each SummaryVo, showing its name and its start, end and
 * difference values. Each value is parsed as a number and shown with two decimals, or left blank
 * when it is empty. Text colors are set once, when each row holder is created. A click listener
 * can be stored with its setter.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PressureVo;
import com.solsaro.monitor.bean.SummaryVo;

import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.DataViewHolder> {
    private Context mContext;
    private List<SummaryVo> vos;
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public SummaryAdapter(Context context, List<SummaryVo> datas) {
        this.mContext = context;
        this.vos = datas;
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.column_summary, parent, false);
        DataViewHolder dataViewHolder = new DataViewHolder(view);
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        SummaryVo summaryVo = vos.get(position);
        holder.siteNameTextView.setText(summaryVo.getName());

        // null or empty text gives a blank cell; any other text must parse as a double or
        // NumberFormatException is thrown. For example "3.14159" is shown as "3.14". The format
        // uses the default locale, so the decimal separator follows the device settings.
        if (TextUtils.isEmpty(summaryVo.getStart_value())) {
            holder.timeTitleTextView.setText("");
        } else {
            holder.timeTitleTextView.setText(String.format("%.2f", Double.parseDouble(summaryVo.getStart_value())));
        }

        if (TextUtils.isEmpty(summaryVo.getEnd_value())) {
            holder.endTtimeTitleTextView.setText("");
        } else {
            holder.endTtimeTitleTextView.setText(String.format("%.2f", Double.parseDouble(summaryVo.getEnd_value())));
        }

        // The difference value follows the same rule as the start and end values: blank when
        // empty, otherwise two decimals.
        if (!TextUtils.isEmpty(summaryVo.getDif_value())) {
            double val = Double.parseDouble(summaryVo.getDif_value());
            holder.valueTitleTextView.setText(String.format("%.2f", val));
        } else {
            holder.valueTitleTextView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Unlike the add, photo and problem adapters, this one has no null check, so it must be
        // given a non-null list.
        return vos.size();
    }

    public static class DataViewHolder extends RecyclerView.ViewHolder {
        private TextView siteNameTextView;
        private TextView timeTitleTextView;
        private TextView valueTitleTextView;
        private TextView endTtimeTitleTextView;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
            siteNameTextView = itemView.findViewById(R.id.siteNameTextView);
            // The end value uses a different color from the other three columns; since colors are
            // set only here, binds never change them.
            siteNameTextView.setTextColor(Color.parseColor("#224061"));
            timeTitleTextView = itemView.findViewById(R.id.timeTitleTextView);
            timeTitleTextView.setTextColor(Color.parseColor("#224061"));
            endTtimeTitleTextView = itemView.findViewById(R.id.endTtimeTitleTextView);
            endTtimeTitleTextView.setTextColor(Color.parseColor("#f26a3c"));
            valueTitleTextView = itemView.findViewById(R.id.valueTitleTextView);
            valueTitleTextView.setTextColor(Color.parseColor("#224061"));
        }
    }

    /**
     * The callback takes a PressureVo, not the SummaryVo items this adapter shows.
     */
    public interface OnItemClickListener {
        void onItemClick(PressureVo item);
    }
}
