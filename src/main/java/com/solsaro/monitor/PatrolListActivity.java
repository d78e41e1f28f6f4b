/*
 * Builds five patrol-list pages, one per state filter, each with a matching tab in a hand-made tab
 * row, and keeps the tab highlight and the ViewPager position in step. The search box pushes its
 * keyword into every page through refreshPages, whether or not the page has a view yet. The add
 * button chains two requests: createInspection fetches the inspection areas, and create posts a
 * new patrol for the first of them, refreshing all pages on success. A reply with "errors" sends
 * the user to login again; a returnCode other than "0000" shows the server's message.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.solsaro.monitor.utils.ToastUtils;
import com.solsaro.monitor.weight.PatrolItemFragment;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.utils.RxUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My patrols: one PatrolItemFragment page per state (-1 for all), a keyword search over every
 * page, and a button that creates a patrol for the user's current inspection area.
 */
public class PatrolListActivity extends RxAppCompatActivity {

    /**
     * TYPES and TITLES are read by the same index and must stay the same length; -1 is the
     * all-states filter.
     */
    private static final int[] TYPES = {-1, 0, 1, 2, 3};
    private static final String[] TITLES = {"全部", "未开始", "巡查中", "暂停中", "已完成"};

    private ViewPager viewPager;
    private EditText searchEditText;
    /**
     * Both lists are filled in the onCreate loop, so index i of each matches TYPES[i].
     */
    private List<TextView> tabList = new ArrayList<>();
    private List<PatrolItemFragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.activity_patrol_list);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createInspection();
            }
        });
        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action triggers a refresh; returning true consumes it,
                // and other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refreshPages();
                    return true;
                }
                return false;
            }
        });

        LinearLayout tabLayout = findViewById(R.id.tabLayout);
        for (int i = 0; i < TYPES.length; i++) {
            PatrolItemFragment fragment = new PatrolItemFragment();
            // Each page starts with its state and an empty keyword.
            fragment.setArguments(arguments(TYPES[i], ""));
            fragmentList.add(fragment);

            TextView tab = new TextView(this);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            // Padding is in pixels, not dp.
            tab.setPadding(0, 24, 0, 24);
            // Copied into a final local so the click listener captures this loop's index.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewPager is assigned after this loop, but the listener reads the field only
                    // at click time, when it is already set.
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the five tabs.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tabList.add(tab);
        }

        viewPager = findViewById(R.id.viewPager);
        // Every page stays created, so a search can refresh each of them.
        viewPager.setOffscreenPageLimit(TYPES.length - 1);
        // getItem hands out the fragments built above instead of making new ones; with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the selected page is resumed, and the others
        // stay created but paused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Highlights the first tab to match the pager's initial page, since onPageSelected does
        // not fire for it.
        selectTab(0);
    }

    private static Bundle arguments(int type, String keyWord) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("searchKeyWord", keyWord);
        return bundle;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabList.size(); i++) {
            // The selected tab is blue and the rest are grey.
            tabList.get(i).setTextColor(i == position ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
        }
    }

    /**
     * A page whose view is not made yet only takes the keyword; it loads with it when created.
     */
    private void refreshPages() {
        // The keyword is trimmed; an empty box sends an empty keyword, which clears the previous
        // filter.
        String keyWord = searchEditText.getText().toString().trim();
        for (int i = 0; i < fragmentList.size(); i++) {
            PatrolItemFragment fragment = fragmentList.get(i);
            if (fragment.getView() != null) {
                fragment.refresh(keyWord);
            } else {
                // setArguments replaces the whole bundle, so the page's type is written again
                // along with the new keyword.
                fragment.setArguments(arguments(TYPES[i], keyWord));
            }
        }
    }

    /**
     * Asks for the user's current inspection area, then creates a patrol for the first one.
     */
    private void createInspection() {
        RetrofitHelper.getApiService()
                .listInspectionArea(SPUtils.getString(this, "CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        if (jsonObject.has("errors")) {
                            LoginActivity.loginAgain(PatrolListActivity.this);
                            return;
                        }
                        // optString yields an empty string when returnCode is missing, which also
                        // counts as failure.
                        if (!"0000".equals(jsonObject.optString("returnCode"))) {
                            // This screen uses the app's own ToastUtils.toast with a context, not
                            // the context-free helper of the other screens.
                            ToastUtils.toast(PatrolListActivity.this, jsonObject.optString("returnMessage", "获取巡检区域失败"));
                            return;
                        }
                        JSONArray areas = jsonObject.optJSONArray("data");
                        // Missing, non-array or empty data all end here, and no patrol is created.
                        if (areas == null || areas.length() < 1) {
                            ToastUtils.toast(PatrolListActivity.this, "当前没有巡检区域");
                            return;
                        }
                        // Only the first area is used, even when several come back.
                        JSONObject area = areas.getJSONObject(0);
                        Map<String, Object> map = new HashMap<>();
                        // optString turns a missing id or name into an empty string rather than
                        // failing.
                        map.put("areaid", area.optString("id"));
                        map.put("areaname", area.optString("name"));
                        create(map);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.toast(PatrolListActivity.this, "获取巡检区域失败");
                    }
                });
    }

    private void create(Map<String, Object> map) {
        // Posts the area map as JSON, e.g. {"areaid":"a1","areaname":"North"}, together with the
        // stored token.
        RetrofitHelper.getApiService()
                .createTouInspection(SPUtils.getString(this, "CONTEXT_TOKEN"),
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        if (jsonObject.has("errors")) {
                            LoginActivity.loginAgain(PatrolListActivity.this);
                            return;
                        }
                        if ("0000".equals(jsonObject.optString("returnCode"))) {
                            ToastUtils.toast(PatrolListActivity.this, "创建巡检成功");
                            // All pages reload with the current search text, so the new patrol
                            // appears on every page it matches.
                            refreshPages();
                        } else {
                            ToastUtils.toast(PatrolListActivity.this, jsonObject.optString("returnMessage", "创建巡检失败"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.toast(PatrolListActivity.this, "创建巡检失败");
                    }
                });
    }
}
