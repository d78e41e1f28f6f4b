/*
 * Shows a paged list of alarm events, 15 per page, with the same refresh and load-more scheme as
 * the sensor list screens. onCreate binds the shared list to a DataBJAdapter and wires
 * pull-to-refresh to restart at page 1 and load-more to advance mPage. It then starts a refresh,
 * and each of those paths calls getList. getList posts a query for events with recover 0, sends
 * the user to login when the response has errors, and otherwise replaces or extends the list and
 * decides whether another page exists.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.adapter.DataBJAdapter;
import com.solsaro.monitor.bean.AlarmVo;
import com.solsaro.monitor.bean.PartitionVo;
import com.solsaro.monitor.bean.TotalApp;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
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

public class DataBJActivity extends RxAppCompatActivity {
    private PartitionVo partitionVo;
    private RecyclerView recyclearView;
    /**
     * The adapter is built on this instance; getList clears and appends to it and then calls
     * notifyDataSetChanged.
     */
    private List<AlarmVo> listVos=new ArrayList<>();
    private DataBJAdapter mDadaAdapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Current page, starting at 1. beforePage is the last page that returned data, and failures
     * copy it back so the next load-more retries the page that failed.
     */
    private int mPage=1;
    private int beforePage=mPage;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.data_bj_activity);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getVo();
        recyclearView=findViewById(R.id.recyclearView);
        recyclearView.setLayoutManager(new LinearLayoutManager(this));
        mDadaAdapter=new DataBJAdapter(this,listVos);
        recyclearView.setAdapter(mDadaAdapter);
        mDadaAdapter.setmOnItemClickListener(new DataBJAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AlarmVo vo) {

            }
        });
        mSmartRefreshLayout=findViewById(R.id.mSmartRefreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, which makes the response handler clear the list
                // first.
                mPage=1;
                getList(mPage);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advanced before the request; rolled back to beforePage if the load fails.
                mPage++;
                getList(mPage);
            }
        });
        // Fires the refresh listener, so page 1 loads when the screen opens.
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Requests one page of events; the handlers read mPage, which callers set to page beforehand,
     * to tell a refresh from a load-more.
     */
    private void getList(int page) {
        Map<String, String> map = new HashMap<>();
        getIntent().getStringExtra("param");
        // The query carries no area filter; for each event it asks for the source, station and
        // area names nested under sensor, plus the alarm name.
        map.put("query", "{alarm_events(input: {page: " + page + ", limit: 15, count: true, recover: 0}) {size total data {oid first fvalue  sensor {o_source {name o_station {name o_area { name}}}} o_alarm {name} }}}");
        RetrofitHelper.getApiService().getPressure(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)),SPUtils.getString(this,"CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper(this,true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String resultString = responseBody.string();
                        JSONObject jsonObject = new JSONObject(resultString);
                        // An errors key in the response clears the stored token and starts login
                        // in a new task with the old task cleared.
                        if(jsonObject.has("errors")){
                            SPUtils.putString(DataBJActivity.this,"CONTEXT_TOKEN",null);
                            startActivity(new Intent(DataBJActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }else {
                            // Page 1 replaces the rows and stops the refresh spinner; later pages
                            // append and stop the load-more spinner.
                            if(mPage==1){
                                listVos.clear();
                                mSmartRefreshLayout.finishRefresh();
                            }else {
                                mSmartRefreshLayout.finishLoadMore();
                            }
                            String data = jsonObject.getString("data");
                            // A missing or empty data value keeps the current rows and restores
                            // mPage so the page is asked for again.
                            if(!TextUtils.isEmpty(data)){
                                JSONObject object = new JSONObject(data);
                                String alarmEvents = object.getString("alarm_events");
                                TotalApp<AlarmVo> totalApp = new Gson().fromJson(alarmEvents, new TypeToken<TotalApp<AlarmVo>>() {
                                }.getType());
                                List<AlarmVo> pageItems = totalApp.getData();
                                if(pageItems!=null){
                                    listVos.addAll(pageItems);
                                }
                                beforePage = mPage;
                                // Load-more stays on until total equals this page's size plus 15
                                // per earlier page. Example: page 3 with size 7 and total 37 gives
                                // 7 + 30 = 37, so it turns off.
                                if (totalApp.getTotal() == totalApp.getSize() + (page - 1) * 15) {
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadMore(true);
                                }
                            }else {
                                DataBJActivity.this.mPage = beforePage;
                            }
                            mDadaAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any request or parse failure, stop the running spinner and fall back
                        // to the last page that loaded.
                        ToastUtils.show("获取数据失败");
                        if (mPage == 1) {
                            mSmartRefreshLayout.finishRefresh();
                        } else {
                            mSmartRefreshLayout.finishLoadMore();
                        }
                        DataBJActivity.this.mPage = beforePage;
                    }
                });
    }

    private void getVo() {
        partitionVo= (PartitionVo) getIntent().getSerializableExtra("vo");
    }
}
