/*
 * Lets the user pick a city and hands it back to the caller. On create it fills a three-column
 * grid from QWeather's top-city query. It shows a current-location row only when the launching
 * intent carries a "basic" CityBasic. Each change to the search text runs a QWeather city lookup.
 * Query replies are posted to the handler, which refills the lists in place and redraws them
 * through message codes. A tap on the current row, a grid cell or a search result ends the same
 * way: result code 101 with the chosen CityBasic under "basic", then finish.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.adapter.CityAdapter;
import com.solsaro.monitor.adapter.CityResultAdapter;
import com.solsaro.monitor.bean.CityBasic;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.solsaro.monitor.weight.SpaceItemDecoration;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.view.QWeather;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class CityActivity extends RxAppCompatActivity {
    private RecyclerView recyclearView;
    /**
     * Backing list handed to CityAdapter in onCreate; getCityList clears and refills this same
     * object, so the adapter sees the new cities without being rebuilt.
     */
    private List<CityBasic> cityBasics = new ArrayList<>();
    private List<CityBasic> searchCityBasics = new ArrayList<>();
    private CityAdapter mCityAdapter;
    private CityResultAdapter mCityResultAdapter;
    private EditText searchEditText;
    /**
     * Panel holding the current row and the top-city grid. It is shown while the trimmed search
     * text is empty and hidden while results are shown, so the two never appear together.
     */
    private View currentLayout;
    private RecyclerView resultRecycleView;
    /**
     * Created with the activity, so its callback runs on that thread's looper. The QWeather
     * listeners post their work here, so the lists and adapters are touched on that thread only:
     * 1004 redraws the top-city grid, 1006 redraws the search results and 1005 redraws them with
     * a no-match toast.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1004) {
                mCityAdapter.notifyDataSetChanged();
            }
            if (message.what == 1006) {
                mCityResultAdapter.notifyDataSetChanged();
            } else if (message.what == 1005) {
                mCityResultAdapter.notifyDataSetChanged();
                ToastUtils.show("没有相关城市");
            }
            // Returning false lets dispatchMessage go on to Handler.handleMessage, which this
            // callback-built Handler leaves as the empty default, so nothing further happens.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_city);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.cancleTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclearView = findViewById(R.id.recyclearView);
        // Three cities per row, with an 8 dp gap that dip2px converts to pixels for the screen
        // density.
        recyclearView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclearView.addItemDecoration(new SpaceItemDecoration(UIUtil.dip2px(this, 8)));
        mCityAdapter = new CityAdapter(this, cityBasics);
        recyclearView.setAdapter(mCityAdapter);
        // Only starts the query; the cities arrive later through a posted runnable, which runs
        // after onCreate returns. By then the grid's click listener below is already set.
        getCityList();
        // Without this extra the GPS row is hidden, and only the grid and the search can choose a
        // city.
        if (getIntent().getSerializableExtra("basic") != null) {
            findViewById(R.id.gpsLayout).setVisibility(View.VISIBLE);
            TextView currentTextView = findViewById(R.id.currentTextView);
            CityBasic currentCity = (CityBasic) getIntent().getSerializableExtra("basic");
            currentTextView.setText(currentCity.getLocation());
            findViewById(R.id.itemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // currentCity is effectively final, so the listener can capture it and return
                    // the city the activity was launched with.
                    intent.putExtra("basic", currentCity);
                    // Every pick path uses 101, while the cancel text view only calls finish and
                    // leaves the default canceled result. The caller can therefore tell a choice
                    // from a dismissal.
                    setResult(101, intent);
                    finish();
                }
            });
        } else {
            findViewById(R.id.gpsLayout).setVisibility(View.GONE);
        }
        mCityAdapter.setItemClickListener(new CityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CityBasic cityBasic) {
                Intent intent = new Intent();
                intent.putExtra("basic", cityBasic);
                setResult(101, intent);
                finish();
            }
        });
        searchEditText = findViewById(R.id.searchEditText);
        currentLayout = findViewById(R.id.currentLayout);
        resultRecycleView = findViewById(R.id.resultRecycleView);
        resultRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mCityResultAdapter = new CityResultAdapter(this, searchCityBasics);
        resultRecycleView.setAdapter(mCityResultAdapter);
        mCityResultAdapter.setItemClickListener(new CityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(CityBasic cityBasic) {
                Intent intent = new Intent();
                intent.putExtra("basic", cityBasic);
                setResult(101, intent);
                finish();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Whitespace-only input counts as empty. For example, "  " trims to "", so the
                // results are cleared and hidden and the grid panel returns without any query.
                if (TextUtils.isEmpty(s.trim())) {
                    searchCityBasics.clear();
                    mCityResultAdapter.notifyDataSetChanged();
                    resultRecycleView.setVisibility(View.GONE);
                    currentLayout.setVisibility(View.VISIBLE);
                }else{
                    resultRecycleView.setVisibility(View.VISIBLE);
                    currentLayout.setVisibility(View.GONE);
                    // A lookup runs on every edit. Only the response for the text now in the box
                    // fills the list.
                    findCityList(s.trim());
                }
            }
        });

    }

    private void getCityList() {
        QWeather.getGeoTopCity(this, 20, Range.CN, Lang.ZH_HANS, new QWeather.OnResultGeoListener() {
            @Override
            public void onError(Throwable throwable) {
                // Errors are only logged, and the grid keeps whatever it had, which is empty on
                // first load. String.valueOf turns a null message into "null" instead of throwing.
                Log.e("WEATH", String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onSuccess(GeoBean geoBean) {
                // A non-OK code is also ignored, which leaves the grid unchanged.
                if (geoBean.getCode().equals(Code.OK)) {
                    List<GeoBean.LocationBean> locationBean = geoBean.getLocationBean();
                    handler.post(() -> {
                        cityBasics.clear();
                        for (GeoBean.LocationBean basicBean : locationBean) {
                            cityBasics.add(new CityBasic(basicBean.getId(), basicBean.getName(), basicBean.getAdm2(), basicBean.getAdm1(), basicBean.getCountry(), basicBean.getLat(), basicBean.getLon(), basicBean.getTz()));
                        }
                        // dispatchMessage handles the message at once on the current thread. The
                        // post has already put this code on the handler's looper, so the redraw
                        // follows the refill without a second queue trip.
                        handler.dispatchMessage(handler.obtainMessage(1004));
                    });
                }
            }
        });
    }

    /**
     * 查询搜索结果
     */
    private void findCityList(String location) {
        // searchCityBasics is cleared and refilled, never reassigned, because it is the list the
        // result adapter was built with. Each reply is handled on the main thread, and dropped
        // when the box no longer holds this location.
        QWeather.getGeoCityLookup(CityActivity.this, location, new QWeather.OnResultGeoListener() {
            @Override
            public void onError(Throwable throwable) {
                Log.e("WEATH", String.valueOf(throwable.getMessage()));
                handler.post(() -> {
                    // On failure a current search has its old results wiped and redrawn through
                    // 1006. No toast appears, unlike a non-OK reply.
                    if (!location.equals(searchEditText.getText().toString().trim())) return;
                    searchCityBasics.clear();
                    handler.dispatchMessage(handler.obtainMessage(1006));
                });
            }

            @Override
            public void onSuccess(GeoBean geoBean) {
                handler.post(() -> {
                    // For example, typing "be" then "bei" sends two lookups. If the reply for "be"
                    // arrives last, "be" no longer equals "bei" and that reply is skipped, so the
                    // "bei" results stay.
                    if (!location.equals(searchEditText.getText().toString().trim())) return;
                    searchCityBasics.clear();
                    if (geoBean.getCode().equals(Code.OK)) {
                        // Rows are built in a separate list and appended in a single addAll after
                        // the clear.
                        List<CityBasic> basicList = new ArrayList<>();
                        for (GeoBean.LocationBean locationBean : geoBean.getLocationBean()) {
                            basicList.add(new CityBasic(locationBean.getId(), locationBean.getName(), locationBean.getAdm2(), locationBean.getAdm1(),
                                    locationBean.getCountry(), locationBean.getLat(), locationBean.getLon(), locationBean.getTz()));
                        }
                        searchCityBasics.addAll(basicList);
                        handler.dispatchMessage(handler.obtainMessage(1006));
                    } else {
                        // Any non-OK code, including no match, redraws the emptied results and
                        // shows the toast.
                        handler.dispatchMessage(handler.obtainMessage(1005));
                    }
                });
            }
        });
    }

}
