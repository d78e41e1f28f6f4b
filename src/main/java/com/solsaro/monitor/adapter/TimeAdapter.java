/*
 * Fills a RecyclerView table from a list of chart items: row 0 is a title row showing the unit,
 * the next n rows show one item each, and the three rows after them show the maximum, minimum and
 * average of the item values and flux values. Display options live in fields. setTimeType and
 * setSelectDate rebind every row through notifyDataSetChanged. isShowFlux is fixed at
 * construction, and each holder reads it when created to show or hide the flux column.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.ChartData;
import com.solsaro.monitor.utils.TimeUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {
    private Context mContext;
    /**
     * The adapter keeps this list reference and reads it at bind time. Entries whose value or flux
     * string is empty are skipped by the statistics rows.
     */
    private List<ChartData.ChartItem> listDatas;
    private OnItemClickListener mOnItemClickListener;
    public static final int TITLE_TYPE = 0;
    public static final int CONTENT_TYPE = 1;
    public static  int TYPE_DAY = 1;
    public static  int TYPE_MONTH = 2;
    public static  int TYPE_YEAR = 3;
    /**
     * Chooses how each data row's time is formatted in onBindViewHolder; only TYPE_DAY and
     * TYPE_MONTH have a branch there.
     */
    private int timeType = TYPE_DAY;
    private String unitStr;
    private boolean isShowFlux; //是否显示流量
    private Date selectDate;

    public void setSelectDate(Date selectDate) {
        this.selectDate = selectDate;
        notifyDataSetChanged();
    }

    public TimeAdapter(Context mContext, List<ChartData.ChartItem> listDatas,String unitStr,boolean isShowFlux) {
        this.mContext = mContext;
        this.listDatas = listDatas;
        this.unitStr = unitStr;
        this.isShowFlux = isShowFlux;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    //设置时间类型
    public void setTimeType(int timeType) {
        this.timeType = timeType;
        // Rebinds all rows so every time cell is formatted again under the new type.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 根据不同布局加载不同布局视图模版
        if(viewType == TITLE_TYPE){
            return new TimeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.time_title, parent, false),TITLE_TYPE,isShowFlux);
        }else{
            return new TimeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.time_content, parent, false),CONTENT_TYPE,isShowFlux);
        }
    }

    /**
     * Returns the largest parsed entry among non-empty strings, reading flux strings when isFlux
     * is set. The running max starts at the minimum, so it is 0 when every entry is empty.
     */
    private float getMaxValue(boolean isFlux){
        float max = getMinValue(isFlux);
        if(!isFlux){
            for(int i = 0; i < listDatas.size(); i++){
                if(!TextUtils.isEmpty(listDatas.get(i).getValue())){
                    if(new BigDecimal(listDatas.get(i).getValue()).floatValue() > max){
                        max =  new BigDecimal(listDatas.get(i).getValue()).floatValue();
                    }
                }
            }
        }else{
            for(int i = 0; i < listDatas.size(); i++){
                if(!TextUtils.isEmpty(listDatas.get(i).getFlux())){
                    if(new BigDecimal(listDatas.get(i).getFlux()).floatValue() > max){
                        max =  new BigDecimal(listDatas.get(i).getFlux()).floatValue();
                    }
                }
            }
        }
        return max;
    }

    /**
     * Seeds min from the first non-empty string, then keeps the smaller of each later parsed
     * entry, and returns 0 when no entry is non-empty. getMaxValue starts from this result, so the
     * maximum it reports is never below the minimum. Example: entries "3", "", "1.2", "5" give
     * 1.2.
     */
    private float getMinValue(boolean isFlux){
        float min = 0;
        if(!isFlux){
            // isFirst records that min has been seeded; without the seeding step min would stay 0,
            // and an all-positive list would report 0 instead of its smallest entry.
            boolean isFirst = false;
            for(int i = 0; i < listDatas.size(); i++){
                if(!TextUtils.isEmpty(listDatas.get(i).getValue())){
                    if(!isFirst){
                        // new BigDecimal throws NumberFormatException for a non-empty string that
                        // is not a number, and the exception propagates out of binding.
                        min =  new BigDecimal(listDatas.get(i).getValue()).floatValue();
                        isFirst = true;
                    }
                    if(new BigDecimal(listDatas.get(i).getValue()).floatValue() < min){
                        min =  new BigDecimal(listDatas.get(i).getValue()).floatValue();
                    }
                }
            }
        }else{
            boolean isFirst = false;
            for(int i = 0; i < listDatas.size(); i++){
                if(!TextUtils.isEmpty(listDatas.get(i).getFlux())){
                    if(!isFirst){
                        min =  new BigDecimal(listDatas.get(i).getFlux()).floatValue();
                        isFirst = true;
                    }
                    if(new BigDecimal(listDatas.get(i).getFlux()).floatValue() < min){
                        min =  new BigDecimal(listDatas.get(i).getFlux()).floatValue();
                    }
                }
            }
        }
        return min;
    }

    /**
     * Averages only the non-empty entries as floats. Example: "1.5", "" and "2.5" sum to 4.0 over
     * a count of 2, giving 2.0.
     */
    private float getAverageValue(boolean isFlux){
        float sum = 0;
        int count = 0;
        if(!isFlux){
            for(int i = 0; i < listDatas.size(); i++){
                if(!TextUtils.isEmpty(listDatas.get(i).getValue())){
                    sum = sum + new BigDecimal(listDatas.get(i).getValue()).floatValue();
                    count++;
                }
            }
        }else{
            for(int i = 0; i < listDatas.size(); i++){
                if(!TextUtils.isEmpty(listDatas.get(i).getFlux())){
                    sum = sum + new BigDecimal(listDatas.get(i).getFlux()).floatValue();
                    count++;
                }
            }
        }
        // With no non-empty entries this returns 0 instead of computing the float 0/0, which would
        // be NaN.
        if(count == 0)
            return 0;
        return sum / count;
    }

    /**
     * Position maps onto the table: 0 is the title, 1..n read listDatas.get(position - 1), n+1 is
     * the maximum, n+2 the minimum and n+3 the average. Example with n = 24: position 24 shows the
     * last item, 25 the maximum, 26 the minimum and 27 the average. The two halves of the outer if
     * differ only in which TextView each number goes to.
     */
    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        if(!isShowFlux){
            if(getItemViewType(position) == CONTENT_TYPE){
                //最后三项为最大值、最小值、平均值
                if(position <= listDatas.size()){
                    //普通数据
                    ChartData.ChartItem info = listDatas.get(position - 1);
                    if(timeType == TYPE_DAY){
                        // The factor 1000L makes the product a long before TimeUtils formats it.
                        // For TYPE_YEAR neither branch runs, so no time text is set here.
                        holder.timeTextView.setText(TimeUtils.getHHmm(info.getTime() * 1000L));
                    }else if(timeType == TYPE_MONTH){
                        holder.timeTextView.setText(TimeUtils.getDayOfMonth(info.getTime() * 1000L) + "日");
                    }
                    String valueStr = "";
                    if(!TextUtils.isEmpty(info.getValue())){
                        // The stored string is parsed and printed with two decimals, so "12.3"
                        // shows as 12.30.
                        double value = Double.parseDouble(info.getValue());
                        valueStr = String.format("%.2f",value);
                        holder.valueTextView.setText(valueStr);
                    }else{
                        // The text is cleared explicitly because holders are recycled; otherwise
                        // an empty entry would keep the number of the row bound before it.
                        holder.valueTextView.setText("");
                    }

                    String fluxStr =  "";
                    if(!TextUtils.isEmpty(info.getFlux())){
                        double flux = Double.parseDouble(info.getFlux());
                        fluxStr = String.format("%.2f",flux);
                        holder.fluxTextView.setText(fluxStr);
                    }else{
                        holder.fluxTextView.setText("");
                    }
                }else{
                    // position - 1 == n is the first summary row. Each summary cell scans the
                    // whole list again, and getMaxValue also runs a full getMinValue pass, so
                    // binding these rows costs time in proportion to the list length.
                    if(position -1 == listDatas.size()){
                        holder.timeTextView.setText("最大值");
                        holder.valueTextView.setText(String.format("%.2f",getMaxValue(false)));
                        holder.fluxTextView.setText(String.format("%.2f",getMaxValue(true)));
                    }else if(position -2 == listDatas.size()){
                        holder.valueTextView.setText(String.format("%.2f",getMinValue(false)));
                        holder.fluxTextView.setText(String.format("%.2f",getMinValue(true)));
                        holder.timeTextView.setText("最小值");
                    }else{
                        holder.timeTextView.setText("平均值");
                        holder.valueTextView.setText(String.format("%.2f",getAverageValue(false)));
                        holder.fluxTextView.setText(String.format("%.2f",getAverageValue(true)));
                    }
                }
            }else{
                // The title row binds only the unit label; the title holder has no time or value
                // views.
                holder.unitTextView.setText(unitStr);
            }
        }else{
            //兼容流量值
            if(getItemViewType(position) == CONTENT_TYPE){
                //最后三项为最大值、最小值、平均值
                if(position <= listDatas.size()){
                    //普通数据
                    ChartData.ChartItem info = listDatas.get(position - 1);
                    if(timeType == TYPE_DAY){
                        holder.timeTextView.setText(TimeUtils.getHHmm(info.getTime() * 1000L));
                    }else if(timeType == TYPE_MONTH){
                        holder.timeTextView.setText(TimeUtils.getDayOfMonth(info.getTime() * 1000L) + "日");
                    }
                    String valueStr = "";
                    if(!TextUtils.isEmpty(info.getValue())){
                        double value = Double.parseDouble(info.getValue());
                        valueStr = String.format("%.2f",value);
                        // With flux shown, the value string goes into fluxTextView and the flux
                        // string into valueTextView, the other way round from the branch above.
                        // The summary rows below follow the same arrangement.
                        holder.fluxTextView.setText(valueStr);
                    }else{
                        holder.fluxTextView.setText("");
                    }

                    String fluxStr =  "";
                    if(!TextUtils.isEmpty(info.getFlux())){
                        double flux = Double.parseDouble(info.getFlux());
                        fluxStr = String.format("%.2f",flux);
                        holder.valueTextView.setText(fluxStr);
                    }else{
                        holder.valueTextView.setText("");
                    }
                }else{
                    if(position -1 == listDatas.size()){
                        holder.timeTextView.setText("最大值");
                        holder.fluxTextView.setText(String.format("%.2f",getMaxValue(false)));
                        holder.valueTextView.setText(String.format("%.2f",getMaxValue(true)));
                    }else if(position -2 == listDatas.size()){
                        holder.fluxTextView.setText(String.format("%.2f",getMinValue(false)));
                        holder.valueTextView.setText(String.format("%.2f",getMinValue(true)));
                        holder.timeTextView.setText("最小值");
                    }else{
                        holder.timeTextView.setText("平均值");
                        holder.fluxTextView.setText(String.format("%.2f",getAverageValue(false)));
                        holder.valueTextView.setText(String.format("%.2f",getAverageValue(true)));
                    }
                }
            }else{
                holder.unitTextView.setText(unitStr);
            }
        }

    }

    @Override
    public int getItemCount() {
        // One title row plus three summary rows are added to the data. An empty list therefore
        // still yields 4 rows, and every statistic in them prints 0.00.
        return listDatas.size() + 1 + 3;
    }

    @Override
    public int getItemViewType(int position) {
        //第一个返回type=0
        if (position == 0) {
            // Only position 0 is a title. The summary rows reuse the content layout and are told
            // apart by position in onBindViewHolder.
            return TITLE_TYPE;
        }
        return CONTENT_TYPE;
    }

    /**
     * Looks up only the views of its own row type, so a content holder leaves the title fields
     * null and a title holder leaves the content fields null. onBindViewHolder uses each set only
     * for the matching view type.
     */
    public static class TimeViewHolder extends RecyclerView.ViewHolder{
        public TextView timeTitleTextView,fluxTitleTextView,unitTextView;
        public TextView timeTextView,valueTextView,fluxTextView;

        public TimeViewHolder(@NonNull View itemView,int type,boolean isShowFlux) {
            super(itemView);
            if(type == CONTENT_TYPE){
                valueTextView = itemView.findViewById(R.id.valueTextView);
                timeTextView = itemView.findViewById(R.id.timeTextView);
                fluxTextView = itemView.findViewById(R.id.fluxTextView);
                // GONE rather than INVISIBLE makes the flux column take no space when flux is off.
                // The title row applies the same rule to its flux header.
                if(isShowFlux){
                    fluxTextView.setVisibility(View.VISIBLE);
                }else {
                    fluxTextView.setVisibility(View.GONE);
                }
            }else{
                timeTitleTextView = itemView.findViewById(R.id.timeTitleTextView);
                unitTextView = itemView.findViewById(R.id.unitTextView);
                fluxTitleTextView = itemView.findViewById(R.id.fluxTitleTextView);
                if(isShowFlux){
                    fluxTitleTextView.setVisibility(View.VISIBLE);
                }else {
                    fluxTitleTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick();
    }

}
