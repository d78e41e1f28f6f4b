/*
 * Binds a list of AlarmVo alarm records to expandable rows showing station, area, source, alarm
 * type, value and the first time. Each row's expanded state lives in its AlarmVo through isShow,
 * so it survives view recycling and is shared with whoever owns the list. Tapping the arrow flips
 * that flag and rebinds every row. Tapping the row body hands the record to the
 * OnItemClickListener set by the caller.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.AlarmVo;
import com.solsaro.monitor.utils.TimeUtils;
import com.zhpan.idea.utils.DensityUtils;

import java.util.List;

/**
 * 报警查询列表
 */
public class DataBJAdapter extends RecyclerView.Adapter<DataBJAdapter.DataViewHolder> {

    private Context mContext;
    /**
     * Held by reference: the caller's list supplies the rows and the item count, and expand
     * toggles write back into its elements. It must be non-null, since getItemCount reads its size
     * directly.
     */
    private List<AlarmVo> vos;
    /**
     * Optional, and row-body taps do nothing while it is null. It is read at click time, so
     * setting it after binding still takes effect.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public DataBJAdapter(Context mContext, List<AlarmVo> vos) {
        this.mContext = mContext;
        this.vos = vos;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataViewHolder(LayoutInflater.from(mContext).inflate(R.layout.column_data_bj_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        final AlarmVo vo = vos.get(position);
        // Holders are recycled, so the previous row's listeners and tags are cleared before this
        // row's are installed.
        holder.layoutClick.setOnClickListener(null);
        holder.layoutClick.setTag(null);
        holder.openImageView.setOnClickListener(null);
        holder.openImageView.setTag(null);

        // The sensor, its source and that source's station must all be non-null here, as must the
        // station's area for the area text; any null link throws during binding.
        holder.siteName.setText(vo.getSensor().getO_source().getO_station().getName());
        // getFirst holds epoch seconds as text, which is parsed and scaled to milliseconds; for
        // example "1000" becomes 1,000,000 ms. Non-numeric text throws NumberFormatException.
        holder.timeTextView.setText(TimeUtils.getyyyyMMddHHmmss(Long.valueOf(vo.getFirst()) * 1000L));
        holder.valueTextView.setText(vo.getFvalue());
        holder.areaName.setText(vo.getSensor().getO_source().getO_station().getO_area().getName());
        holder.cgName.setText(vo.getSensor().getO_source().getName());
        holder.typeNameTextView.setText(vo.getO_alarm().getName());
        holder.valueTextView.setText(vo.getFvalue());


        //处理并显示数据
        holder.valueTextView.setText(vo.getFvalue());

        holder.layoutClick.setTag(vo);
        // Expanded rows wrap their content. Collapsed rows are clipped to a fixed 53 dp height,
        // converted to pixels for this screen, so only the top of the item layout shows.
        if (vo.isShow()) {
            holder.openImageView.setImageResource(R.mipmap.icon_up01);
            holder.layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            holder.openImageView.setImageResource(R.mipmap.icon_down01);
            holder.layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext,53)));
        }
        holder.layoutClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record comes from the view's tag rather than the bind-time local, so it is
                // the row currently bound to this recycled view.
                AlarmVo vo = (AlarmVo) view.getTag();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(vo);
                }
            }
        });
        holder.openImageView.setTag(vo);
        holder.openImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmVo vo = (AlarmVo) view.getTag();
                // Mutates the shared AlarmVo and redraws all rows, and onBindViewHolder then
                // re-applies the arrow image and the row height.
                vo.setShow(!vo.isShow());
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        return vos.size();
    }


    public static class DataViewHolder extends RecyclerView.ViewHolder {


        private TextView siteName;
        private TextView timeTextView;
        private TextView typeNameTextView;
        private TextView areaName;

        private TextView cgName;
        private TextView valueTextView;
        private ImageView openImageView;
        private LinearLayout layout;
        private View layoutClick;

        public DataViewHolder(View itemView) {
            super(itemView);

            siteName = itemView.findViewById(R.id.siteName);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            valueTextView = itemView.findViewById(R.id.valueTextView);
            areaName = itemView.findViewById(R.id.areaName);
            cgName = itemView.findViewById(R.id.cgName);
            typeNameTextView = itemView.findViewById(R.id.typeNameTextView);

            layout = itemView.findViewById(R.id.layout);
            openImageView = itemView.findViewById(R.id.openImageView);
            layoutClick = itemView.findViewById(R.id.layoutClick);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(AlarmVo vo);
    }

}
