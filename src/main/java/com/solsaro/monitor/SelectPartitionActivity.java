/*
 * Lists partitions fetched from a GraphQL endpoint and routes a tapped partition to one of three
 * screens. onCreate wires PartitionAdapter to the shared listVos list and loads every partition
 * with an empty name. A key returned from SearchActivity reloads the list filtered by that key.
 * getList posts the query with the stored CONTEXT_TOKEN. On success it refills listVos in place
 * and refreshes the adapter, so the adapter and the response handler share that one list. A
 * response carrying an "errors" field clears the token and restarts the task at LoginActivity.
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
import com.solsaro.monitor.adapter.PartitionAdapter;
import com.solsaro.monitor.bean.PartitionVo;
import com.solsaro.monitor.bean.TotalApp;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.utils.RxUtil;
import com.zhpan.idea.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SelectPartitionActivity extends RxAppCompatActivity implements View.OnClickListener {
    /**
     * Pairs the SearchActivity launch with onActivityResult. A reload happens only for this
     * request code together with SearchActivity.RESPONE_CODE.
     */
    public static final int REQUEST_CODE = 1001;

    private RecyclerView recyclearView;
    /**
     * Backing list handed to PartitionAdapter. getList changes it in place with clear and addAll
     * rather than replacing it, so the adapter keeps seeing the same instance.
     */
    private List<PartitionVo> listVos = new ArrayList();
    private PartitionAdapter mPartitionAdapter;
    /**
     * Made visible only when a load leaves listVos empty, and hidden otherwise.
     */
    private View empty_layout;
    /**
     * Both values are copied from the launching intent on each item tap and then forwarded to the
     * next screen.
     */
    private String units;
    private String param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.select_partition_activity);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.searchLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPartitionActivity.this, SearchActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        empty_layout = findViewById(R.id.empty_layout);
        recyclearView = findViewById(R.id.recyclearView);
        recyclearView.setLayoutManager(new LinearLayoutManager(this));
        mPartitionAdapter = new PartitionAdapter(this, listVos);
        recyclearView.setAdapter(mPartitionAdapter);
        mPartitionAdapter.setmOnItemClickListener(new PartitionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PartitionVo vo) {
                // The extras are read at tap time, not in onCreate. units picks the target: "ZHSJ"
                // opens DataListActivity with vo and param only, "SJLJ-2" opens SummaryActivity,
                // and any other value opens DataActivity. The last two targets also receive units.
                units = getIntent().getStringExtra("units");
                param = getIntent().getStringExtra("param");
                if (units.equals("ZHSJ")) {
                    Intent intent = new Intent(SelectPartitionActivity.this, DataListActivity.class);
                    intent.putExtra("vo", vo);
                    intent.putExtra("param", param);
                    startActivity(intent);
                } else if (units.equals("SJLJ-2")) {
                    Intent intent = new Intent(SelectPartitionActivity.this, SummaryActivity.class);
                    intent.putExtra("vo", vo);
                    intent.putExtra("units", units);
                    intent.putExtra("param", param);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SelectPartitionActivity.this, DataActivity.class);
                    intent.putExtra("vo", vo);
                    intent.putExtra("units", units);
                    intent.putExtra("param", param);
                    startActivity(intent);
                }
            }
        });
        // Initial load of page 1 with limit Integer.MAX_VALUE, which asks for every partition in
        // one page, and an empty name.
        getList(1, Integer.MAX_VALUE, "");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a SearchActivity result returned with RESPONE_CODE triggers a reload, re-fetched
        // from page 1 with the returned key. Every other result leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == SearchActivity.RESPONE_CODE) {
            String key = data.getStringExtra(SearchActivity.RESPONE_KEY);
            getList(1, Integer.MAX_VALUE, key);
        }
    }

    /**
     * Builds a GraphQL query string, wraps it as a JSON object with a single "query" field, and
     * posts it through getAreas. page and limit are inserted as raw numbers, so getList(1, 20,
     * "a") produces page:1, limit: 20 and name:"a".
     */
    private void getList(int page, int limit, String key) {
        Map<String, Object> map = new HashMap<>();
        // the search text is quoted and escaped so it stays a single GraphQL string literal
        String query = "{app_areas(input: {page:" + page + ", limit: " + limit + ", count: true, remark: \"100\", name:" + JSONObject.quote(key) + "}){size total data {id name}}}";
        map.put("query", query);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        // Gson serialises the map, which escapes the query's own quotes so the body stays valid
        // JSON.
        String json = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);
        // The stored token goes with the request. The io scheduler runs the call, and the result
        // is delivered on the main thread, where the adapter and empty_layout are touched.
        RetrofitHelper.getApiService().getAreas(requestBody, SPUtils.getString(SelectPartitionActivity.this, "CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper(SelectPartitionActivity.this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // string() consumes the body, so the text is read once here and then
                        // reparsed into a JSONObject for each check.
                        String result = responseBody.string();
                        // A top-level errors field is treated as an invalid session. The token is
                        // cleared and LoginActivity starts with NEW_TASK and CLEAR_TASK, which
                        // removes the existing back stack. The list is left unchanged.
                        if (new JSONObject(result).has("errors")) {
                            SPUtils.putString(SelectPartitionActivity.this, "CONTEXT_TOKEN", null);
                            Intent intent = new Intent(SelectPartitionActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                        String data = new JSONObject(result).getString("data");
                        // Cleared before parsing, so a reply with empty data or a null data array
                        // shows the empty state instead of stale rows.
                        listVos.clear();
                        if (!TextUtils.isEmpty(data)) {
                            String app_areas = new JSONObject(data).getString("app_areas");
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // builds PartitionVo items inside TotalApp rather than plain maps.
                            Type typeOfT = new TypeToken<TotalApp<PartitionVo>>() {
                            }.getType();
                            TotalApp<PartitionVo> totalApp = gson.fromJson(app_areas, typeOfT);
                            List<PartitionVo> datas = totalApp.getData();
                            if (datas != null) {
                                listVos.addAll(datas);
                            }
                        }
                        mPartitionAdapter.notifyDataSetChanged();
                        // The empty-state view is toggled after every successful load, including
                        // reloads from a search.
                        if (listVos.size() < 1) {
                            empty_layout.setVisibility(View.VISIBLE);
                        } else {
                            empty_layout.setVisibility(View.GONE);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request failures end here with a toast, and listVos keeps its previous
                        // contents.
                        ToastUtils.show("获取数据失败");
                    }
                });
    }
}
