/*
 * Shows city search results with the same binding and click handling as CityAdapter, but inflates
 * a different row layout and finds the text view by another id. It takes CityAdapter's listener
 * type, so one listener can serve both lists. The list can be swapped through its setter.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.CityBasic;

import java.util.List;

public class CityResultAdapter extends RecyclerView.Adapter<CityResultAdapter.CityResultViewHolder> {
    private Context mContext;
    private List<CityBasic> cityBasics;
    /**
     * Typed as CityAdapter's listener rather than the interface declared below, so
     * setItemClickListener only accepts that type.
     */
    private CityAdapter.ItemClickListener itemClickListener;

    public CityResultAdapter(Context mContext, List<CityBasic> cityBasics) {
        this.mContext = mContext;
        this.cityBasics = cityBasics;
    }

    public void setItemClickListener(CityAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public List<CityBasic> getCityBasics() {
        return cityBasics;
    }

    /**
     * Swapping the list does not refresh the rows on its own; they change only after the caller
     * notifies the adapter.
     */
    public void setCityBasics(List<CityBasic> cityBasics) {
        this.cityBasics = cityBasics;
    }

    @Override
    public CityResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CityResultViewHolder(LayoutInflater.from(mContext).inflate(R.layout.result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CityResultViewHolder holder, int position) {
        // Tag and listener are cleared before rebinding so a recycled row drops the old city
        // first.
        holder.item_city_text.setTag(null);
        holder.item_city_text.setOnClickListener(null);
        holder.item_city_text.setText(cityBasics.get(position).getLocation());
        holder.item_city_text.setTag(cityBasics.get(position));
        holder.item_city_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    class CityResultViewHolder extends RecyclerView.ViewHolder {
        public TextView item_city_text;

        public CityResultViewHolder(View itemView) {
            super(itemView);
            // The result layout names its text view nameTextView, unlike item_city in CityAdapter.
            item_city_text = itemView.findViewById(R.id.nameTextView);
        }
    }

    public interface ItemClickListener {
        public void onItemClick(CityBasic cityBasic);
    }
}
