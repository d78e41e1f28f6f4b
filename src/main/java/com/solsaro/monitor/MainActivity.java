/*
 * Shows the selected company's name, a weather entry and a three-column grid of function buttons
 * loaded from the server. onCreate reads the company from shared preferences. If one is present,
 * getBaseLink fills childList, and on success it chains getAlarmCount to push the open-alarm total
 * into the adapter. A tapped button goes through open, which maps the button's id to a target
 * screen. Any reply carrying "errors" is treated as a lost session and sends the user back to
 * login.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.adapter.ButtonItemLayoutAdapter;
import com.solsaro.monitor.bean.BaseLinkResult;
import com.solsaro.monitor.bean.Company;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.net.common.BasicResponse;
import com.zhpan.idea.utils.RxUtil;
import com.zhpan.idea.utils.ToastUtils;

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

import org.json.JSONObject;

/**
 * Function grid of the selected company. Each button opens its screen by the child's id, with
 * the unit code as "units" and the child's param as "param".
 */
public class MainActivity extends RxAppCompatActivity {

    private ButtonItemLayoutAdapter mAdapter;
    /**
     * Shared with the adapter: getBaseLink clears and refills this same list in place and then
     * notifies the adapter, rather than swapping in a new list.
     */
    private List<BaseLinkResult.Child> childList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        TextView titleTextView = findViewById(R.id.titleTextView);
        Company company = null;
        String selectedJson = SPUtils.getString(this, "selected_company");
        // Without a stored company the title keeps its layout text and no request is made, so the
        // grid stays empty.
        if (!TextUtils.isEmpty(selectedJson)) {
            company = new Gson().fromJson(selectedJson, Company.class);
            titleTextView.setText(company.getName());
        }
        findViewById(R.id.weathLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WeathActivity.class));
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three buttons per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ButtonItemLayoutAdapter(this, childList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ButtonItemLayoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseLinkResult.Child child) {
                open(child);
            }
        });
        // Runs last, after mAdapter exists, because the success path writes into childList and
        // calls mAdapter.
        if (company != null) {
            getBaseLink(company.getId());
        }
    }

    /**
     * The seven data codes go through the area list, which forwards ZHSJ and SJLJ-2 to their own
     * screens and the rest to DataActivity.
     */
    private void open(BaseLinkResult.Child child) {
        // units stays null for any id not listed below, and then the tap does nothing.
        String units = null;
        String id = child.getId();
        if (id.equals("600192c401c1730380983e46")) {//压力数据
            units = "YL";
        } else if (id.equals("6001930501c1730380983e49")) {//流量数据
            units = "SSLL";
        } else if (id.equals("6001931e01c1730380983e4a")) {//温度
            units = "WD";
        } else if (id.equals("6001c08601c173207c2890a5")) {//累计流量
            units = "SJLJ";
        } else if (id.equals("601a144c01c1733468823205")) {//累计分析
            units = "SJLJ-1";
        } else if (id.equals("6001c09901c173207c2890a6")) {//综合数据
            units = "ZHSJ";
        } else if (id.equals("6001c0ba01c173207c2890ba")) {//日期汇总
            units = "SJLJ-2";
        } else if (id.equals("63534d6201c1731d4816738a")) {//报警数据
            // The alarm and patrol buttons open their screens directly and return early, skipping
            // the area list; only the alarm screen receives the param.
            Intent intent = new Intent(this, DataBJActivity.class);
            intent.putExtra("param", child.getParam());
            startActivity(intent);
            return;
        } else if (id.equals("63534e3c01c1731d481682f0")) {//我的巡检
            startActivity(new Intent(this, PatrolListActivity.class));
            return;
        }
        // For example, the pressure id sets units to "YL", so the area list opens with units "YL"
        // and the child's param.
        if (units != null) {
            Intent intent = new Intent(this, SelectPartitionActivity.class);
            intent.putExtra("units", units);
            intent.putExtra("param", child.getParam());
            startActivity(intent);
        }
    }

    /**
     * Sends the company id as the multipart part "baseid", then asks for the alarm count.
     */
    private void getBaseLink(String companyId) {
        Map<String, String> map = new HashMap<>();
        map.put("baseid", companyId);
        RetrofitHelper.getApiService().getBaseLink(SelectedCompanyActivity.generateRequestBody(map))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // The body is read once into result, because a ResponseBody can be
                        // consumed only once; the same string is then parsed twice.
                        String result = responseBody.string();
                        // An "errors" key ends the session: login restarts and the list is left
                        // untouched.
                        if (new JSONObject(result).has("errors")) {
                            LoginActivity.loginAgain(MainActivity.this);
                            return;
                        }
                        BasicResponse<BaseLinkResult> basicResponse = new Gson().fromJson(result,
                                new TypeToken<BasicResponse<BaseLinkResult>>() {
                                }.getType());
                        // Success needs code 0 and a response; a null children list leaves the
                        // grid empty but still counts as success.
                        if (basicResponse.getCode() == 0 && basicResponse.getResponse() != null) {
                            childList.clear();
                            if (basicResponse.getResponse().getChildren() != null) {
                                childList.addAll(basicResponse.getResponse().getChildren());
                            }
                            mAdapter.notifyDataSetChanged();
                            // The alarm count is fetched only after the grid is filled, so
                            // setErrorTotal reaches an adapter that already holds the buttons.
                            getAlarmCount();
                        } else {
                            // Any other code shows the server's message.
                            ToastUtils.show(basicResponse.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("获取数据失败");
                    }
                });
    }

    /**
     * Same alarm_events query as DataBJActivity, one row a page, only its total is read.
     */
    private void getAlarmCount() {
        Map<String, String> map = new HashMap<>();
        // page 1 with limit 1 keeps the reply to at most one row, since only total is needed.
        map.put("query", "{alarm_events(input: {page: 1, limit: 1, count: true, recover: 0}) {size total}}");
        // Unlike getBaseLink, this call also sends the stored token.
        RetrofitHelper.getApiService().hotline(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)), SPUtils.getString(this, "CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper(this, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        if (jsonObject.has("errors")) {
                            LoginActivity.loginAgain(MainActivity.this);
                            return;
                        }
                        // optInt gives 0 when total is absent; a missing data or alarm_events
                        // object throws and ends in the error toast instead.
                        mAdapter.setErrorTotal(jsonObject.getJSONObject("data").getJSONObject("alarm_events").optInt("total"));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("获取报警数量失败");
                    }
                });
    }
}
