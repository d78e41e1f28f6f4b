/*
 * Lists PartitionVo areas by name, and each row reports its PartitionVo to the OnItemClickListener
 * when tapped. The separator line under each row is hidden on the last row only.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PartitionVo;

import java.util.List;

//区域Adapter
public class PartitionAdapter extends RecyclerView.Adapter<PartitionAdapter.PartitionViewHolder> {

    private Context mContext;
    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    private List<PartitionVo> listVos;
    /**
     * Checked at click time, so taps do nothing until it is set.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public PartitionAdapter(Context mContext, List<PartitionVo> listVos) {
        this.mContext = mContext;
        this.listVos = listVos;
    }

    @Override
    public PartitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PartitionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_partition, parent, false));
    }

    @Override
    public void onBindViewHolder(PartitionViewHolder holder, int position) {
        PartitionVo vo = listVos.get(position);
        // Holders are recycled, so the old tag and listener are cleared first.
        holder.itemLayout.setTag(null);
        holder.itemLayout.setOnClickListener(null);
        // Visibility is set both ways because a recycled holder may once have been the last row.
        // For example, with 3 areas only position 2 hides the line; if a fourth area is added,
        // that holder shows the line again after rebinding.
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.itemLayout.setTag(vo);
        holder.nameTextView.setText(vo.getName());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The area comes from the tag, so it is the row currently bound rather than
                    // the one captured when the listener was made.
                    PartitionVo vo = (PartitionVo) view.getTag();
                    mOnItemClickListener.onItemClick(vo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listVos.size();
    }

    public static class PartitionViewHolder extends RecyclerView.ViewHolder {
        public View bottomLine, itemLayout;
        public TextView nameTextView;

        public PartitionViewHolder(View itemView) {
            super(itemView);
            bottomLine = itemView.findViewById(R.id.bottomLine);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            nameTextView = itemView.findViewById(R.id.nameTextView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PartitionVo vo);
    }
}
