/*
 * Shows patrol records with their code, area, creation time and a state icon, and the holder's
 * assignment method does all the binding. Tapping a row opens PatrolInfoActivity with the record's
 * id as the "id" extra, using the context passed to the constructor.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.PatrolInfoActivity;
import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PatrolBean;
import com.solsaro.monitor.utils.TimeUtils;

import java.util.List;

//巡逻状态Adapter
public class PatroAdapter extends RecyclerView.Adapter<PatroAdapter.ViewHolder> {
    private List<PatrolBean> data;
    private Context mCxt;

    public PatroAdapter(List<PatrolBean> data, Context mCxt) {
        this.data = data;
        this.mCxt = mCxt;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mCxt).inflate(R.layout.state_prtrol_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.assignment(data.get(position), mCxt);
    }

    @Override
    public int getItemCount() {
        // Returns data.size(), so the list must be non-null.
        return data.size() > 0 ? data.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView numberTxtView, areaTxtView, dateTxtView;
        public ImageView stateImgView;
        public View layout_root;

        public ViewHolder(View itemView) {
            super(itemView);
            numberTxtView =  itemView.findViewById(R.id.numberTxtView);
            areaTxtView = itemView.findViewById(R.id.areaTxtView);
            dateTxtView = itemView.findViewById(R.id.dateTxtView);
            stateImgView =  itemView.findViewById(R.id.stateImgView);
            layout_root = itemView.findViewById(R.id.layout_root);
        }

        public void assignment(PatrolBean data, Context context) {
            // Cleared before the null check, so a null entry leaves the row with no click handler
            // and skips every text and icon update.
            layout_root.setTag(null);
            layout_root.setOnClickListener(null);
            if (data == null) {
                return;
            }
            numberTxtView.setText("编号：" + data.getCode());
            // A null area name prints as an empty label after the prefix instead of "null".
            areaTxtView.setText("区域：" + (data.getAreaname() == null ? "" : data.getAreaname()));
            // getCreated holds epoch seconds as text, which is scaled to milliseconds before
            // formatting; non-numeric text throws NumberFormatException.
            dateTxtView.setText("时间：" + TimeUtils.getyyyyMMddHHmmss(Long.valueOf(data.getCreated()) * 1000L));
            // The state text is parsed to an int: 1, 2 and 3 pick their own drawables, and any
            // other number, 0 included, keeps the default. For example, state "3" selects xj3 and
            // "7" keeps xj0. Non-numeric state throws.
            int stateImage = R.drawable.xj0;
            if (Integer.valueOf(data.getState()) == 1) {
                stateImage = R.drawable.xj1;
            } else if (Integer.valueOf(data.getState()) == 2) {
                stateImage = R.drawable.xj2;
            } else if (Integer.valueOf(data.getState()) == 3) {
                stateImage = R.drawable.xj3;
            }
            stateImgView.setImageDrawable(context.getResources().getDrawable(stateImage));
            layout_root.setTag(data);
            layout_root.setOnClickListener(v -> {
                // The record is read from the tag so that the intent carries the id of the row
                // currently bound to this view.
                PatrolBean patrol = (PatrolBean) v.getTag();
                Intent intent = new Intent(context, PatrolInfoActivity.class);
                intent.putExtra("id", patrol.getId());
                context.startActivity(intent);
            });
        }
    }
}
