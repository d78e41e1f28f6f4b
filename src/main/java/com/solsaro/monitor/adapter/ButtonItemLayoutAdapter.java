/*
 * Shows a list of function buttons, one per child entry, with an icon and a label picked by the
 * entry's id. One fixed id gets a second layout that adds a count badge, fed by setErrorTotal, and
 * every other id uses the plain button layout. getItemViewType picks the layout,
 * onCreateViewHolder inflates it and builds the matching holder, and onBindViewHolder fills it and
 * places the button left, center or right by its position. A click on a bound button passes its
 * child through onClick to the registered OnItemClickListener.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.BaseLinkResult;
import com.zhpan.idea.utils.DensityUtils;

import java.util.List;

public class ButtonItemLayoutAdapter extends RecyclerView.Adapter<ButtonItemLayoutAdapter.CustomerHolder> implements View.OnClickListener {
    private List<BaseLinkResult.Child> childList;
    private Context mContext;
    /**
     * Count shown on the badge of the type 2 item; a value of zero or less hides the badge.
     */
    private int errorTotal = 0;
    private OnItemClickListener onItemClickListener;

    public ButtonItemLayoutAdapter(Context mContext, List<BaseLinkResult.Child> childList) {
        this.mContext = mContext;
        this.childList = childList;
    }

    public int getErrorTotal() {
        return errorTotal;
    }

    /**
     * Rebinds every row, not just the badge row, so the new count shows at once.
     */
    public void setErrorTotal(int errorTotal) {
        this.errorTotal = errorTotal;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public CustomerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the plain button layout and any other type the badge layout;
        // CustomerHolder builds only the holder that matches the layout.
        return new CustomerHolder(LayoutInflater.from(mContext).inflate(viewType == 1 ? R.layout.item_button : R.layout.item_button_number, parent, false), viewType);
    }

    @Override
    public int getItemViewType(int position) {
        BaseLinkResult.Child child = childList.get(position);
        // This is the only id that gets type 2, so onBindViewHolder and CustomerHolder take the
        // badge path for this entry alone.
        if (child.getId().equals("63534d6201c1731d4816738a")) {//报警数据
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonItemLayoutAdapter.CustomerHolder holder, int position) {
        BaseLinkResult.Child child = childList.get(position);
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            // A recycled holder may still carry the previous child and listener, so both are
            // cleared before rebinding and set again at the end.
            holder.buttonHolder.rootLayout.setTag(null);
            holder.buttonHolder.rootLayout.setOnClickListener(null);
            Log.e("OP","435435435");
            // An id not listed below shows the child's name and no icon.
            if (child.getId().equals("600192c401c1730380983e46")) {//压力数据
                holder.buttonHolder.iconImage.setImageResource(R.mipmap.icon1);
                holder.buttonHolder.functionNameTextView.setText("压力数据");
            } else if (child.getId().equals("6001930501c1730380983e49")) {//流量数据
                holder.buttonHolder.iconImage.setImageResource(R.mipmap.icon5);
                holder.buttonHolder.functionNameTextView.setText("流量数据");
            } else if (child.getId().equals("6001931e01c1730380983e4a")) {//温度
                holder.buttonHolder.iconImage.setImageResource(R.mipmap.icon7);
                holder.buttonHolder.functionNameTextView.setText("温度");
            } else if (child.getId().equals("6001c08601c173207c2890a5")) {//累计流量
                holder.buttonHolder.iconImage.setImageResource(R.mipmap.icon6);
                holder.buttonHolder.functionNameTextView.setText("累计流量");
            } else if (child.getId().equals("6001c09901c173207c2890a6")) {//综合数据
                holder.buttonHolder.iconImage.setImageResource(R.mipmap.icon2);
                holder.buttonHolder.functionNameTextView.setText("综合数据");
            } else if (child.getId().equals("6001c0ba01c173207c2890ba")) {//日期汇总
                holder.buttonHolder.iconImage.setImageResource(R.mipmap.icon9);
                holder.buttonHolder.functionNameTextView.setText("日期汇总");
            }else if (child.getId().equals("601a144c01c1733468823205")) {//累计分析
                holder.buttonHolder.iconImage.setImageResource(R.mipmap.icon8);
                holder.buttonHolder.functionNameTextView.setText("累计分析");
            }else if (child.getId().equals("63534e3c01c1731d481682f0")) {//我的巡检
                holder.buttonHolder.iconImage.setImageResource(R.mipmap.icon10);
                holder.buttonHolder.functionNameTextView.setText("我的巡检");
            } else {
                // The image is cleared so a recycled row does not keep an icon from an earlier
                // entry.
                holder.buttonHolder.iconImage.setImageDrawable(null);
                holder.buttonHolder.functionNameTextView.setText(child.getName());
            }

            // Positions 0, 1, 2 give remainders 1, 2, 0, so buttons cycle left, center, right; for
            // example position 4 gives 5 % 3 = 2 and is centered.
            int lastIndex = (position+1) % 3;
            int gravity = Gravity.LEFT;
            if (lastIndex == 2) {
                gravity = Gravity.CENTER;
            } else if (lastIndex == 0) {
                gravity = Gravity.RIGHT;
            }
            holder.buttonHolder.rootLayout.setGravity(gravity);
            // The child rides on the view's tag so the shared onClick can tell which entry was
            // tapped.
            holder.buttonHolder.rootLayout.setTag(child);
            holder.buttonHolder.rootLayout.setOnClickListener(this);
        } else {
            // getItemViewType returns 2 only for this id, so this test holds for every row that
            // reaches this branch.
            if ("63534d6201c1731d4816738a".equals(child.getId())) {
                holder.numberButtonHolder.rootLayout.setTag(null);
                holder.numberButtonHolder.rootLayout.setOnClickListener(null);
                holder.numberButtonHolder.iconImage.setImageResource(R.mipmap.icon3);
                holder.numberButtonHolder.functionNameTextView.setText("报警数据");
                // An errorTotal of 150 shows "99+" and 7 shows "7"; at zero the badge turns
                // INVISIBLE, so it still keeps its space in the layout.
                if (errorTotal > 0) {
                    holder.numberButtonHolder.numberTextView.setVisibility(View.VISIBLE);
                    if (errorTotal > 99) {
                        holder.numberButtonHolder.numberTextView.setText("99+");
                    } else {
                        holder.numberButtonHolder.numberTextView.setText(String.valueOf(errorTotal));
                    }
                } else {
                    holder.numberButtonHolder.numberTextView.setVisibility(View.INVISIBLE);
                }
                // Badge params start as 15dp high with a 10dp top margin and a 40dp right margin;
                // the branches below change only the right margin.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(mContext, 15));
                lp.setMargins(0, DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 40), 0);

                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Same left, center, right cycle as type 1: remainder 2 centers the inner layout
                // and cuts the badge's right margin to 15dp, remainder 0 aligns it right with no
                // margin, and remainder 1 leaves the inner layout's params as they are.
                int lastIndex = (position+1) % 3;
                if (lastIndex == 2) {
                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.setMargins(0, DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 15), 0);
                    holder.numberButtonHolder.subRootLayout.setLayoutParams(lp1);
                } else if (lastIndex == 0) {
                    lp.setMargins(0, DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 0), 0);
                    lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    holder.numberButtonHolder.subRootLayout.setLayoutParams(lp1);
                }
                // In every case the badge is pinned to the parent's right edge, so the right
                // margin alone sets its distance from that edge.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.numberButtonHolder.numberTextView.setLayoutParams(lp);
                holder.numberButtonHolder.numberTextView.setMinHeight(DensityUtils.dp2px(mContext, 15));
                //设置链接标签
                holder.numberButtonHolder.rootLayout.setTag(child);
                holder.numberButtonHolder.rootLayout.setOnClickListener(this);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound.
        return childList == null ? 0 : childList.size();
    }

    @Override
    public void onClick(View v) {
        // Views with no tag, such as a row that is still being rebound, are ignored, and so are
        // taps while no listener is set.
        if (v.getTag() != null) {
            BaseLinkResult.Child child = (BaseLinkResult.Child) v.getTag();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(child);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseLinkResult.Child child);
    }

    /**
     * Only one of the two holder fields is set, chosen by the view type; the other stays null, and
     * onBindViewHolder reads just the one that matches the same type.
     */
    class CustomerHolder extends RecyclerView.ViewHolder {
        public NumberButtonHolder numberButtonHolder;
        public ButtonHolder buttonHolder;

        public CustomerHolder(@NonNull View itemView, int type) {
            super(itemView);
            if (type == 1) {
                buttonHolder = new ButtonHolder(itemView);
            } else {
                numberButtonHolder = new NumberButtonHolder(itemView);
            }

        }
    }

    /**
     * Looks up the views shared by both layouts: the clickable root, the icon and the label.
     */
    class ButtonHolder {
        LinearLayout rootLayout;
        ImageView iconImage;
        TextView functionNameTextView;

        public ButtonHolder(@NonNull View itemView) {
            rootLayout = itemView.findViewById(R.id.rootLayout);
            iconImage = itemView.findViewById(R.id.iconImage);
            functionNameTextView = itemView.findViewById(R.id.functionNameTextView);
        }
    }

    /**
     * Adds the badge text and the inner layout that only the badge layout contains, and reuses the
     * parent's lookups for the shared views.
     */
    class NumberButtonHolder extends ButtonHolder {
        TextView numberTextView;
        LinearLayout subRootLayout;

        public NumberButtonHolder(@NonNull View itemView) {
            super(itemView);
            numberTextView = itemView.findViewById(R.id.bjCountTextView);
            subRootLayout = itemView.findViewById(R.id.subRootLayout);
        }
    }
}
