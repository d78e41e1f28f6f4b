/*
 * Shows the stations of one area, newest id first, 15 per page, each with its sensors, and opens a
 * chart when a sensor is tapped. onCreate sets a fixed title, reads the area through getVo and
 * binds the shared list to a DataListAdapter. It wires refresh and load-more to call getList.
 * getList posts a stations query for the area, sends the user to login when the response has
 * errors, and otherwise replaces or extends the list and enables load-more only while rows remain.
 * mPage and beforePage let a failed load retry the same page.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.adapter.DataChildAdapter;
import com.solsaro.monitor.adapter.DataListAdapter;
import com.solsaro.monitor.bean.PartitionVo;
import com.solsaro.monitor.bean.PressureListVo;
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

public class DataListActivity extends RxAppCompatActivity {
    TextView titleTextView;
    private PartitionVo partitionVo;
    private RecyclerView recyclearView;
    /**
     * The adapter is built on this instance; getList clears and appends to it and then calls
     * notifyDataSetChanged.
     */
    private List<PressureListVo> listVos=new ArrayList<>();
    private DataListAdapter mDadaAdapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Current page, starting at 1; beforePage is the last page that returned data and is restored
     * on failure.
     */
    private int mPage=1;
    private int beforePage=mPage;
    private String units;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.data_list);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTextView=findViewById(R.id.titleTextView);
        titleTextView.setText("详细数据");
        // Must run before the first getList, since the query reads partitionVo's id.
        getVo();
        recyclearView=findViewById(R.id.recyclearView);
        recyclearView.setLayoutManager(new LinearLayoutManager(this));
        mDadaAdapter=new DataListAdapter(this,listVos);
        recyclearView.setAdapter(mDadaAdapter);
        // The callback receives a single sensor, not a station, and opens the chart keyed by that
        // sensor's id, with its name as the label and its unit string.
        mDadaAdapter.setmOnItemClickListener(new DataChildAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PressureListVo.Sensor sensor) {
                Intent intent=new Intent(DataListActivity.this,ChartActivity.class);
                intent.putExtra("vo",sensor.getId());
                intent.putExtra("units",sensor.getName());
                intent.putExtra("unit",sensor.getO_unit().getUnit());
                startActivity(intent);
            }
        });
        mSmartRefreshLayout=findViewById(R.id.mSmartRefreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, so the response handler clears the list before
                // adding stations.
                mPage=1;
                getList(mPage);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advanced before the request and rolled back to beforePage if the load fails.
                mPage++;
                getList(mPage);
            }
        });
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Requests one page of stations; the handlers read mPage, which callers set to page first, to
     * choose between replacing and appending.
     */
    private void getList(int page) {
        Map<String, String> map = new HashMap<>();
        getIntent().getStringExtra("param");
        // Orders by id descending, filters by the area id and nests each station's sensors with
        // time, value and unit, which the child rows and chart extras use.
        map.put("query", "{stations(input: {page: " + page + ", limit: 15, count: true, orders: [\"-id\"], areas: [\"" + partitionVo.getId() + "\"]}) {size total data {id name sensors {id name time value o_unit{ unit }}}}}");
        RetrofitHelper.getApiService().getPressure(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)),SPUtils.getString(this,"CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper(this,true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String resultString = responseBody.string();
                        JSONObject jsonObject = new JSONObject(resultString);
                        // An errors key is taken as a lost session: the token is cleared and login
                        // starts in a new task with this one cleared.
                        if(jsonObject.has("errors")){
                            SPUtils.putString(DataListActivity.this,"CONTEXT_TOKEN",null);
                            startActivity(new Intent(DataListActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }else {
                            // Page 1 replaces the stations and stops the refresh spinner; later
                            // pages append and stop the load-more spinner.
                            if(mPage==1){
                                listVos.clear();
                                mSmartRefreshLayout.finishRefresh();
                            }else {
                                mSmartRefreshLayout.finishLoadMore();
                            }
                            String data = jsonObject.getString("data");
                            // Empty data keeps the current rows and restores mPage so the same
                            // page can be requested again.
                            if(!TextUtils.isEmpty(data)){
                                JSONObject object = new JSONObject(data);
                                String stations = object.getString("stations");
                                TotalApp<PressureListVo> totalApp = new Gson().fromJson(stations, new TypeToken<TotalApp<PressureListVo>>() {
                                }.getType());
                                List<PressureListVo> pageItems = totalApp.getData();
                                if(pageItems!=null){
                                    listVos.addAll(pageItems);
                                }
                                beforePage = mPage;
                                // Example: page 1 with size 9 and total 9 gives 9 + 0 = 9, so
                                // load-more turns off; with total 20 it stays on.
                                if (totalApp.getTotal() == totalApp.getSize() + (page - 1) * 15) {
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadMore(true);
                                }
                            }else {
                                DataListActivity.this.mPage = beforePage;
                            }
                            mDadaAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a request or parse failure, stop the running spinner and restore the
                        // last page that loaded.
                        ToastUtils.show("获取数据失败");
                        if (mPage == 1) {
                            mSmartRefreshLayout.finishRefresh();
                        } else {
                            mSmartRefreshLayout.finishLoadMore();
                        }
                        DataListActivity.this.mPage = beforePage;
                    }
                });
    }

    private void getVo() {
        // Both extras come from the screen that opened this one; partitionVo must be present
        // before the first query.
        partitionVo= (PartitionVo) getIntent().getSerializableExtra("vo");
        units=getIntent().getStringExtra("units");

    }
}
