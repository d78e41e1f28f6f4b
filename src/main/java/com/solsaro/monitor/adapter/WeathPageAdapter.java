/*
 * Provides one ViewPager page per daily forecast, building a WeathFragment from that day's
 * sunrise/sunset, humidity, precipitation and pressure as text.
 */
package com.solsaro.monitor.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.solsaro.monitor.bean.BasicBean;
import com.solsaro.monitor.fragment.WeathFragment;
import com.qweather.sdk.bean.weather.WeatherDailyBean;

import java.util.List;

public class WeathPageAdapter extends FragmentPagerAdapter {

    private List<WeatherDailyBean.DailyBean> datas;

    public WeathPageAdapter(FragmentManager fm, List<WeatherDailyBean.DailyBean> datas) {
        // Only the visible page's fragment is resumed; the other pages stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int pos) {
        WeatherDailyBean.DailyBean item = datas.get(pos);
        // Each value is joined to its unit as text, so a humidity of 80 becomes "80%".
        BasicBean basicBean = new BasicBean(item.getSunrise() +"/"+item.getSunset(), item.getHumidity()+"%", item.getPrecip()+"mm", item.getPressure()+"hpa");
        return WeathFragment.newInstance(basicBean);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags fragments by this id. A bean with a different hash gets a
        // fresh fragment from getItem, while an equal id reuses the fragment already held.
        return datas.get(position).hashCode();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every page re-instantiate on notifyDataSetChanged, which is when the
        // ids above decide between reuse and getItem.
        return PagerAdapter.POSITION_NONE;
    }
}
