/*
 * Shows a paged list of sensor readings for one area, filtered by the unit code in the launching
 * intent, and opens a chart for a tapped reading. onCreate reads the extras through getVo, binds
 * the shared list to a DataAdapter, and wires pull-to-refresh and load-more so each calls getList
 * with the page to fetch. getList posts a query for 15 sensors per page. On the main thread it
 * either sends the user to login when the response has errors, or replaces or extends the list and
 * decides whether more pages remain. mPage and beforePage let a failed load fall back to the last
 * page that arrived.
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
import com.solsaro.monitor.adapter.DataAdapter;
import com.solsaro.monitor.bean.PartitionVo;
import com.solsaro.monitor.bean.PressureVo;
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

public class DataActivity extends RxAppCompatActivity {
    private TextView titleTextView,valueTitleTextView,timeTitleTextView;
    private PartitionVo partitionVo;
    private RecyclerView recyclearView;
    /**
     * Passed to DataAdapter at creation; getList clears and appends to this same instance and then
     * calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    private List<PressureVo> listVos=new ArrayList<>();
    private DataAdapter mDataAdapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Page requested most recently, starting at 1. beforePage holds the last page whose response
     * carried data, and the failure paths copy it back. Example: after page 2 loaded, load-more
     * sets mPage to 3; if that request fails, mPage returns to 2 and the next load-more asks for 3
     * again.
     */
    private int mPage=1;
    private int beforePage=mPage;
    /**
     * Unit code from the intent. It selects the titles in getVo, goes to the adapter, picks the
     * query shape in getList and sets the chart labels on item click; those paths call equals on
     * it, so the intent must supply it.
     */
    private String units;
    private String param;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.data_activity);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTextView=findViewById(R.id.titleTextView);
        valueTitleTextView=findViewById(R.id.valueTitleTextView);
        timeTitleTextView=findViewById(R.id.timeTitleTextView);
        // Must run after the three title views are found, since it sets their text, and before the
        // adapter is built, since it fills units.
        getVo();
        recyclearView=findViewById(R.id.recyclearView);
        recyclearView.setLayoutManager(new LinearLayoutManager(this));
        mDataAdapter=new DataAdapter(this,listVos,units);
        recyclearView.setAdapter(mDataAdapter);
        mDataAdapter.setmOnItemClickListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PressureVo vo) {
                Intent intent=new Intent(DataActivity.this,ChartActivity.class);
                intent.putExtra("vo",vo.getId());
                String unit="";
                String valueName="";
                // Maps the unit code to a label and unit string for the chart screen; an unlisted
                // code leaves both empty and still passes the sensor id.
                if(units.equals("YL")){
                    valueName="压力";
                    unit="Mpa";
                }else if(units.equals("SSLL")){
                    valueName="标况流量";
                    unit="T/h";
                }else if(units.equals("WD")){
                    valueName="温度";
                    unit="℃";
                }else if(units.equals("SJLJ")){
                    valueName="累计流量";
                    unit="T";
                }else if(units.equals("SJLJ-1")){
                    valueName="累计使用";
                    // For this code the chart is keyed by the station id, which replaces the
                    // sensor id put above; that is why getList asks for o_station id only for
                    // SJLJ-1.
                    intent.putExtra("vo",vo.getO_station().getId());
                    unit="T";
                }
                String param = getIntent().getStringExtra("param");
                intent.putExtra("units",valueName);
                intent.putExtra("unit",unit);
                intent.putExtra("param",param);
                startActivity(intent);
            }
        });
        mSmartRefreshLayout=findViewById(R.id.mSmartRefreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, which makes the response handler clear the list
                // before adding rows.
                mPage=1;
                getList(mPage);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advances before the request; the handlers roll it back to beforePage if nothing
                // arrives.
                mPage++;
                getList(mPage);
            }
        });
        mSmartRefreshLayout.autoRefresh();
    }

    /**
     * Fetches one page and applies it on the main thread. The handlers choose between refresh and
     * load-more from mPage, so callers set mPage to page first.
     */
    private void getList(int page) {
        param = getIntent().getStringExtra("param");
        Map<String, String> map = new HashMap<>();
        if(units.equals("SJLJ-1")){
            map.put("query","{sensors(query: {page: " + page + ", limit: 15, count: true, areas: [\"" + partitionVo.getId() + "\"], units: [\"" + param + "\"]}) {size   total   data { id  name  time value  o_station {id,name} o_unit{ unit }}}}");
        }else {
            map.put("query","{sensors(query: {page: " + page + ", limit: 15, count: true, areas: [\"" + partitionVo.getId() + "\"], units: [\"" + param + "\"]}) {size   total   data { id  name  time value  o_station {name} o_unit{ unit }}}}");
        }
        // Gson turns the query map into a JSON body, sent with the token stored under
        // CONTEXT_TOKEN; observeOn puts the callbacks on the main thread, where they touch views.
        RetrofitHelper.getApiService().getPressure(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)),SPUtils.getString(this,"CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper(this,true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String resultString = responseBody.string();
                        JSONObject jsonObject = new JSONObject(resultString);
                        // A top-level errors key is treated as a lost session: the token is
                        // cleared and login starts in a fresh task with this one cleared, so back
                        // does not return here.
                        if(jsonObject.has("errors")){
                            SPUtils.putString(DataActivity.this,"CONTEXT_TOKEN",null);
                            startActivity(new Intent(DataActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }else {
                            // Page 1 replaces the list and ends the refresh spinner; later pages
                            // append and end the load-more spinner.
                            if(mPage==1){
                                listVos.clear();
                                mSmartRefreshLayout.finishRefresh();
                            }else {
                                mSmartRefreshLayout.finishLoadMore();
                            }
                            String data = jsonObject.getString("data");
                            // Empty data leaves the rows unchanged and rolls mPage back so the
                            // same page can be requested again.
                            if(!TextUtils.isEmpty(data)){
                                JSONObject object = new JSONObject(data);
                                String sensors = object.getString("sensors");
                                TotalApp<PressureVo> totalApp = new Gson().fromJson(sensors, new TypeToken<TotalApp<PressureVo>>() {
                                }.getType());
                                List<PressureVo> pageItems = totalApp.getData();
                                if(pageItems!=null){
                                    listVos.addAll(pageItems);
                                }
                                beforePage = mPage;
                                // More pages remain unless total equals this page's size plus 15
                                // for each earlier page. Example: page 2 with size 15 and total 30
                                // gives 15 + 15 = 30, so load-more turns off; with total 40 it
                                // stays on.
                                if (totalApp.getTotal() == totalApp.getSize() + (page - 1) * 15) {
                                    mSmartRefreshLayout.setEnableLoadMore(false);
                                } else {
                                    mSmartRefreshLayout.setEnableLoadMore(true);
                                }
                            }else {
                                DataActivity.this.mPage = beforePage;
                            }
                            mDataAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("获取数据失败");
                        // Network or parse failure: ends whichever spinner is running and restores
                        // mPage so a retry asks for the failed page.
                        if (mPage == 1) {
                            mSmartRefreshLayout.finishRefresh();
                        } else {
                            mSmartRefreshLayout.finishLoadMore();
                        }
                        DataActivity.this.mPage = beforePage;
                    }
                });
    }

    /**
     * Reads the area and unit code, then sets the screen and value-column titles for the known
     * codes; other codes keep the layout's titles.
     */
    private void getVo() {
        partitionVo= (PartitionVo) getIntent().getSerializableExtra("vo");
        units=getIntent().getStringExtra("units");
        if(units.equals("YL")){
            titleTextView.setText("压力实时数据");
            valueTitleTextView.setText("当前值(Mpa)");
        }else if(units.equals("SSLL")){
            titleTextView.setText("流量实时数据");
            valueTitleTextView.setText("当前值(T/h)");
        }else if(units.equals("WD")){
            titleTextView.setText("温度实时数据");
            valueTitleTextView.setText("当前值(℃)");
        }else if(units.equals("SJLJ")){
            titleTextView.setText("累计流量实时数据");
            valueTitleTextView.setText("当前值(T)");
        }else if(units.equals("SJLJ-1")){
            titleTextView.setText("累计使用");
            // SJLJ-1 rows have no value or time column headers.
            valueTitleTextView.setVisibility(View.GONE);
            timeTitleTextView.setVisibility(View.GONE);
        }
    }
}
