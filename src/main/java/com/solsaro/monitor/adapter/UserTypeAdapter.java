/*
 * Shows a list of user types, each with an image and a name, and highlights the row whose id
 * equals currentTypeId with a border and a different text colour. The adapter itself is the click
 * listener for every row. On a click it reads the tapped UserType from the row tag. It clears the
 * stored selected_company preference when the previously stored user_type differs, marks the
 * tapped type as current and rebinds, then reports the id to the SelectedUserTypeListener.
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
import com.solsaro.monitor.bean.UserType;
import com.solsaro.monitor.utils.SPUtils;
import com.shehuan.niv.NiceImageView;

import java.util.List;

public class UserTypeAdapter extends RecyclerView.Adapter<UserTypeAdapter.UserTypeHolder> implements View.OnClickListener {

    private Context mContext;
    private List<UserType> dataList;
    private String currentTypeId;
    private SelectedUserTypeListener mSelectedUserTypeListener;

    public UserTypeAdapter(Context context, List<UserType> dataList,String typeId){
        this.mContext = context;
        this.dataList = dataList;
        this.currentTypeId = typeId;
    }

    public void setSelectedUserTypeListener(SelectedUserTypeListener listener) {
        this.mSelectedUserTypeListener = listener;
    }

    @NonNull
    @Override
    public UserTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserTypeHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_type,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserTypeHolder holder, int position) {
        UserType bean = dataList.get(position);
        holder.itemView.setOnClickListener(null);
        holder.itemView.setTag(null);
        // Two fixed ids get their own images and every other id gets the white drawable. getId()
        // must not be null, because equals is called on it.
        if(bean.getId().equals("5fb388fe14588d5c5ce5f405")){
            holder.userImg.setImageResource(R.drawable.rq_img01);
        }else if(bean.getId().equals("5fb3890314588d5c5ce5f406")){
            holder.userImg.setImageResource(R.drawable.rw_img01);
        }else{
            holder.userImg.setImageResource(R.drawable.white);
        }

        holder.typeName.setText(bean.getName() + "用户");

        // An empty or null currentTypeId highlights no row. Every branch sets both border and
        // colour because recycled holders may still carry an earlier highlight.
        if(!TextUtils.isEmpty(currentTypeId)){
            if(bean.getId().equals(currentTypeId)){
                holder.userImg.setBorderWidth(1);
                holder.typeName.setTextColor(Color.parseColor("#f26a3c"));
            }else{
                holder.userImg.setBorderWidth(0);
                holder.typeName.setTextColor(Color.parseColor("#3c3c3c"));
            }
        }else{
            holder.userImg.setBorderWidth(0);
            holder.typeName.setTextColor(Color.parseColor("#3c3c3c"));
        }
        // The tag carries the bound UserType so that the single shared onClick can tell which row
        // was tapped.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(bean);
    }

    public void setCurrentTypeId(String currentTypeId) {
        this.currentTypeId = currentTypeId;
        // Rebinds every row so the previously selected row loses its highlight.
        notifyDataSetChanged();
    }

    public String getCurrentTypeId() {
        return currentTypeId;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        // A view without a tag has not been bound, so the click is ignored.
        if(v.getTag() != null){
            UserType type = (UserType)v.getTag();
            final String id = type.getId();
            // The company choice is dropped only when a non-empty stored user_type differs from
            // the tapped id. This class reads user_type but does not write it.
            String oldTypeId = SPUtils.getString(mContext, "user_type");
            if(TextUtils.isEmpty(oldTypeId)){
                // 之前未选中用户类型,不清空
            }else{
                // 之前选中用户类型
                if(oldTypeId.equals(id)){
                    // 相同用户类型,不清空
                }else{
                    // 不同用户类型,清空
                    SPUtils.putString(mContext,"selected_company",null);
                }
            }
            setCurrentTypeId(id);

            // The listener runs after the highlight is updated, so getCurrentTypeId() already
            // returns the new id when it is called.
            if(mSelectedUserTypeListener != null)
                mSelectedUserTypeListener.selected(id);
        }
    }

    class UserTypeHolder extends RecyclerView.ViewHolder{
        TextView typeName;
        NiceImageView userImg;
        /**
         * Refers to the same view as the inherited itemView field.
         */
        View itemView;
        public UserTypeHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            userImg = itemView.findViewById(R.id.imageUser);
            typeName = itemView.findViewById(R.id.nameTextView);
        }
    }

    public interface SelectedUserTypeListener {
        public void selected(String typeId);
    }
}
