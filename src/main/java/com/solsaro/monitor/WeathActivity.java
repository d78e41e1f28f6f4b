/*
 * Shows a seven-day weather forecast for a city, either one reported by LocationService or one
 * picked in CityActivity. Each city name goes through a QWeather geo lookup; the first match's id
 * is used to fetch daily forecasts into forecastBases. That one list backs both the tab navigator
 * and the WeathPageAdapter pages. Selecting a tab fills the header views with that day's icon,
 * description, temperatures, wind and UV index. Results reach the views through handler: message
 * 1002 sets the title, and 1003 refreshes both adapters after the list changes. The service is
 * bound in onCreate, and location starts only once the binder arrives.
 */
package com.solsaro.monitor;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solsaro.monitor.adapter.WeathPageAdapter;
import com.solsaro.monitor.bean.CityBasic;
import com.solsaro.monitor.services.LocationService;
import com.solsaro.monitor.utils.DateUtils;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.solsaro.monitor.utils.ToastUtils;
import com.solsaro.monitor.utils.UriUtils;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.view.QWeather;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class WeathActivity extends RxAppCompatActivity {


    /**
     * The white color filter set in onCreate stays on this view, so every day icon set later in
     * onSelected is drawn white.
     */
    private ImageView weathImage;
    private TextView weathTextView;
    /**
     * Shows the selected day's wind direction, wind scale and UV index.
     */
    private TextView kqTextView;
    /**
     * Shows the selected day's maximum and minimum temperature.
     */
    private TextView wdTextView;
    private ViewPager view_pager;
    private WeathPageAdapter adapter;
    /**
     * Only ever changed in place with clear and addAll and never reassigned, so the navigator
     * adapter and WeathPageAdapter keep reading the same instance.
     */
    private List<WeatherDailyBean.DailyBean> forecastBases = new ArrayList<>();
    private TextView titleTextView;
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;
    /**
     * Holds the first city resolved by a geo lookup and is passed to CityActivity; later lookups
     * do not replace it.
     */
    CityBasic basicCity;




    /**
     * Created while the activity is constructed, so it uses the main thread's looper, and its
     * callback can touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1002) {
                String cityName = (String) msg.obj;
                titleTextView.setText(cityName);
            } else if (msg.what == 1003) {
                commonNavigator.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
            // Returning false lets Handler.handleMessage run too; it is not overridden here, so
            // nothing further happens.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setContentView(R.layout.activity_weath);

        this.findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        weathImage = this.findViewById(R.id.weathImage);
        // The tint applies to whatever image is set later, not only the current one.
        weathImage.setColorFilter(Color.WHITE);

        weathTextView = this.findViewById(R.id.weathTextView);
        kqTextView = this.findViewById(R.id.kqTextView);
        wdTextView = this.findViewById(R.id.wdTextView);
        view_pager = findViewById(R.id.view_pager);

        titleTextView = findViewById(R.id.titleTextView);
        // This must come after view_pager is assigned, because initMagicIndicator sets the pager's
        // adapter and binds the indicator to it.
        initMagicIndicator();

        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeathActivity.this, CityActivity.class);
                if (basicCity!=null) {
                    intent.putExtra("basic", basicCity);
                }
                // Request code 100 is matched in onActivityResult, which also requires result code
                // 101.
                startActivityForResult(intent, 100);
            }
        });
        Intent intent = new Intent(this, LocationService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; locating starts only after
        // onServiceConnected supplies the binder.
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binder is set only in onServiceConnected, so it is still null if the activity is
        // destroyed before the connection completes.
        if (locationServiceBinder != null) {
            locationServiceBinder.stopLocaltion();
        }
        unbindService(connection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a CityActivity result with code 101 is handled; any other request or result is
        // ignored.
        if (requestCode==100 && resultCode==101){
            CityBasic basic = (CityBasic) data.getSerializableExtra("basic");
            titleTextView.setText(basic.getLocation());
            QWeather.getGeoCityLookup(WeathActivity.this, basic.getLocation(), new QWeather.OnResultGeoListener() {
                @Override
                public void onError(Throwable e) {
                    Log.e("geo", "天气获取错误");

                }

                @Override
                public void onSuccess(GeoBean geoBean) {
                    Log.i("HeWeather", "geo---" + geoBean.getCode());
                    // Only an OK code continues; the title then becomes the first match's name
                    // instead of the typed location.
                    if (geoBean.getCode().equals(Code.OK)) {
                        //先判断返回的status，再做下一步操作
                        GeoBean.LocationBean location = geoBean.getLocationBean().get(0);

                        // An already set basicCity is kept, so picking another city leaves the
                        // value passed to CityActivity unchanged.
                        if (basicCity == null) {
                            basicCity = new CityBasic(location.getId(), location.getName(), location.getAdm2(), location.getAdm1(), location.getCountry(), location.getLat(), location.getLon(), location.getTz());
                        }
                        // Goes through handler so the title is set on the main thread, whatever
                        // thread runs this callback.
                        Message message = handler.obtainMessage();
                        message.what = 1002;
                        message.obj = location.getName();
                        handler.sendMessage(message);

                        getWeathListNew(geoBean.getLocationBean().get(0).getId());

                    }
                }
            });

        }

    }

    /**
     * 梦幻指示器初始化
     */
    private void initMagicIndicator() {
        magicIndicator = findViewById(R.id.magic_indicator);
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // getCount, not the data, decides how many tabs exist, so an empty list gives no
                // tabs and getTitleView is never asked for an index.
                return forecastBases == null ? 0 : forecastBases.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView simplePagerTitleView = new CommonPagerTitleView(context);
                simplePagerTitleView.setContentView(R.layout.tab_item);
                TextView weekDatTextView = simplePagerTitleView.findViewById(R.id.weekDatTextView);
                TextView dateTextView = simplePagerTitleView.findViewById(R.id.dateTextView);

                // Tab index equals list position, because getCount returns the list size.
                WeatherDailyBean.DailyBean forecastBase = forecastBases.get(index);
                weekDatTextView.setText(DateUtils.getToday(forecastBase.getFxDate()));
                dateTextView.setText(DateUtils.getMMdd(forecastBase.getFxDate()));
                simplePagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        weekDatTextView.setTextColor(Color.WHITE);
                        dateTextView.setTextColor(Color.WHITE);
                        WeatherDailyBean.DailyBean selectedDay = forecastBases.get(index);
                        // The drawable name is built from the icon code, e.g. iconDay "100" gives
                        // "icon_100d", and resolved through UriUtils.
                        weathImage.setImageResource(UriUtils.getResource(WeathActivity.this, "icon_" + selectedDay.getIconDay() + "d"));
                        weathTextView.setText(selectedDay.getTextDay());
                        // Example: tempMax "28" and tempMin "19" display as "28/19°".
                        wdTextView.setText(selectedDay.getTempMax() + "/" + selectedDay.getTempMin() + "°");
                        kqTextView.setText(selectedDay.getWindDirDay() + "：" + selectedDay.getWindScaleDay() + "级 | 紫外线强度：" + selectedDay.getUvIndex());

                    }

                    @Override
                    public void onDeselected(final int index, int totalCount) {
                        // Unselected tabs return to this lighter tint, and onSelected restores
                        // white.
                        weekDatTextView.setTextColor(Color.parseColor("#FFEEE9"));
                        dateTextView.setTextColor(Color.parseColor("#FFEEE9"));

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }
                });

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The navigator is told directly so the tab highlight moves, and the pager
                        // is moved to the matching page.
                        commonNavigator.onPageSelected(index);
                        view_pager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.WHITE);
                // MODE_EXACTLY draws the line at the fixed 35dp width set below instead of the
                // tab's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(WeathActivity.this, 35));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // The pager adapter gets the same list as the navigator, so one update and two notify
        // calls keep tabs and pages in step.
        adapter = new WeathPageAdapter(getSupportFragmentManager(), forecastBases);
        view_pager.setAdapter(adapter);
        // Binding forwards pager scrolls and selections to the indicator, so swiping pages also
        // changes the selected tab.
        ViewPagerHelper.bind(magicIndicator, view_pager);
    }

    /**
     * 获取7天天气
     */
    final void getWeathListNew(String cityId) {
        // The city id comes from a geo lookup; the result replaces the forecast list only when the
        // code is OK.
        QWeather.getWeather7D(this, cityId, new QWeather.OnResultWeatherDailyListener() {
            @Override
            public void onError(Throwable e) {
                Log.e("weath", "获取最近天气失败");
            }

            @Override
            public void onSuccess(WeatherDailyBean weatherDailyBean) {
                Log.e("weath", "weatherDailyBean.getCode()" + weatherDailyBean.getCode());
                if (weatherDailyBean.getCode().equals(Code.OK)) {
                    List<WeatherDailyBean.DailyBean> dailyList = weatherDailyBean.getDaily();
                    // The list is cleared even when getDaily is null, so an OK response without
                    // days empties the tabs. The adapters read it on the main thread, so it is
                    // refilled there and refreshed in the same step.
                    handler.post(() -> {
                        forecastBases.clear();
                        if (dailyList != null)
                            forecastBases.addAll(dailyList);
                        Message message = handler.obtainMessage();
                        message.what = 1003;
                        // dispatchMessage runs the callback at once instead of queueing a message,
                        // so the adapters are notified in the same runnable that changed the list.
                        handler.dispatchMessage(message);
                    });
                } else {
                    // On a non-OK code the current list and tabs are kept unchanged, and only a
                    // toast is shown.
                    Log.e("OP", weatherDailyBean.getCode() + "");
                    ToastUtils.toast(WeathActivity.this, "获取数据失败");
                }
            }
        });
    }

    /**
     * Set in onServiceConnected and read by onDestroy to stop locating.
     */
    private LocationService.LocationServiceBinder locationServiceBinder;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationServiceBinder = (LocationService.LocationServiceBinder) service;
            // Each city name the service reports triggers a geo lookup and then a forecast fetch,
            // following the same path as a city picked in CityActivity.
            locationServiceBinder.setCityListener(cityName -> {
                QWeather.getGeoCityLookup(WeathActivity.this, cityName, new QWeather.OnResultGeoListener() {
                    @Override
                    public void onError(Throwable e) {
                        Log.e("geo", "天气获取错误");

                    }

                    @Override
                    public void onSuccess(GeoBean geoBean) {
                        Log.i("HeWeather", "geo---" + geoBean.getCode());
                        if (geoBean.getCode().equals(Code.OK)) {
                            //先判断返回的status，再做下一步操作
                            GeoBean.LocationBean location = geoBean.getLocationBean().get(0);

                            // Only the first resolved city is stored; later reports still update
                            // the title and the forecast.
                            if (basicCity==null) {
                                basicCity = new CityBasic(location.getId(), location.getName(), location.getAdm2(), location.getAdm1(), location.getCountry(), location.getLat(), location.getLon(), location.getTz());
                            }
                            Message message = handler.obtainMessage();
                            message.what = 1002;
                            message.obj = location.getName();
                            handler.sendMessage(message);

                            getWeathListNew(geoBean.getLocationBean().get(0).getId());

                        }
                    }
                });

            });
            // The listener is registered before locating starts, so it is in place for any city
            // reported after the start.
            locationServiceBinder.startLocalTionForNotId();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

}
