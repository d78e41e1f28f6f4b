/*
 * Lists companies and marks the one picked last. The choice is kept in SPUtils under
 * "selected_company" as Gson JSON. Each bind reads and parses that value and shows the check image
 * only when its id equals the row's id. A tap writes the tapped company there, redraws every row
 * and then tells the OnSelectedCpmpanyListener.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.Company;
import com.solsaro.monitor.utils.SPUtils;

import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyHolder> {
    private List<Company> dataList;
    private Context mContext;
    private OnSelectedCpmpanyListener onSelectedCpmpanyListener;
    private Company selectedCompany;

    public void setOnSelectedCpmpanyListener(OnSelectedCpmpanyListener onSelectedCpmpanyListener) {
        this.onSelectedCpmpanyListener = onSelectedCpmpanyListener;
    }

    public CompanyAdapter(Context mContext, List<Company> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public CompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CompanyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_compony, parent, false));
    }

    @Override
    public void onBindViewHolder(CompanyHolder holder, int position) {
        Company company = dataList.get(position);
        holder.nameTextView.setText(company.getName());

        // The stored choice is read on every bind, so the check mark follows whatever was saved
        // most recently, including by other code.
        String selectedJson = SPUtils.getString(mContext, "selected_company");
        // With nothing stored, no row is marked; GONE also removes the image's space from the row.
        if (!TextUtils.isEmpty(selectedJson)) {
            Company selectedCompany = new Gson().fromJson(selectedJson, Company.class);
            if (selectedCompany.getId().equals(company.getId())) {
                holder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImage.setVisibility(View.GONE);
            }
        } else {
            holder.selectedImage.setVisibility(View.GONE);
        }

        holder.nameTextView.setTag(company);
        holder.nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Company tag = (Company) v.getTag();
                // The choice is saved before notifyDataSetChanged because the rebinds that follow
                // read it back to place the check mark.
                SPUtils.putString(mContext, "selected_company", new Gson().toJson(tag));

                notifyDataSetChanged();

                if (onSelectedCpmpanyListener != null) {
                    onSelectedCpmpanyListener.onSelected(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnSelectedCpmpanyListener {
        void onSelected(Company company);
    }

    class CompanyHolder extends RecyclerView.ViewHolder {
        private View selectedImage;
        private TextView nameTextView;

        public CompanyHolder(View itemView) {
            super(itemView);
            selectedImage = itemView.findViewById(R.id.selectedImage);
            nameTextView = itemView.findViewById(R.id.nameTextView);
        }
    }
}
