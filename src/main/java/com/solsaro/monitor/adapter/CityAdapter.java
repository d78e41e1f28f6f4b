/*
 * Lists city entries by location name, one text row per CityBasic. Each bind stores the entry on
 * the row's tag and attaches a listener that reads that tag when tapped and passes the entry to
 * the ItemClickListener, if one is set.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.CityBasic;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    private Context mContext;
    private List<CityBasic> cityBasics;
    /**
     * Receives the tapped city; while it is null, taps do nothing.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CityAdapter(Context mContext, List<CityBasic> cityBasics) {
        this.mContext = mContext;
        this.cityBasics = cityBasics;
    }


    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        // Clearing first keeps a recycled row from briefly holding the previous city's tag and
        // listener.
        holder.item_city_text.setTag(null);
        holder.item_city_text.setOnClickListener(null);
        holder.item_city_text.setText(cityBasics.get(position).getLocation());
        holder.item_city_text.setTag(cityBasics.get(position));
        holder.item_city_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read from the tag at click time, not captured at bind time, so it
                // always matches what the row now shows.
                CityBasic cityBasic = (CityBasic) v.getTag();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(cityBasic);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return cityBasics == null ? 0 : cityBasics.size();
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView item_city_text;

        public CityViewHolder(View itemView) {
            super(itemView);
            item_city_text = itemView.findViewById(R.id.item_city_text);
        }
    }

    public interface ItemClickListener {
        public void onItemClick(CityBasic cityBasic);
    }
}
