/*
 * Lets the user pick a company and returns it to the caller. onCreate requests up to 1000
 * companies for the stored user_type and appends them to allCompanyList. A text watcher filters
 * that master list by name into adapterCompanyList, the list CompanyAdapter displays. Tapping a
 * company puts it in the result intent under "selected_company" with result code 1001 and finishes
 * the activity. The request is sent as multipart form parts built by generateRequestBody. An
 * errors field in the reply sends the user back to login.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.adapter.CompanyAdapter;
import com.solsaro.monitor.bean.Company;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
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
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SelectedCompanyActivity extends RxAppCompatActivity {

    private SmartRefreshLayout mSmartRefreshLayout;
    private View clearContent;
    private EditText searchEditText;
    private RecyclerView recyclearView;
    private CompanyAdapter mCompanyAdapter;
    /**
     * Master copy filled by searchCompanyList. The text filter only reads from it.
     */
    private List<Company> allCompanyList=new ArrayList<>();
    /**
     * List owned by the adapter. Filtering clears and refills this instance in place, so the
     * adapter reference stays valid.
     */
    private List<Company> adapterCompanyList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.act_selected_company);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        clearContent = findViewById(R.id.clearContent);
        clearContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged with an empty string, which restores
                // the full list.
                searchEditText.setText("");
            }
        });
        searchEditText=findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text keeps companies whose name contains the text as a case-sensitive
                // substring, so "Co" matches "Acme Co" but "co" does not. Empty text restores
                // every loaded company.
                if(s.toString().length()>0){
                    clearContent.setVisibility(View.VISIBLE);
                    List<Company> searchList=new ArrayList<>();
                    for(Company company:allCompanyList){
                        if(company.getName().contains(s.toString())){
                            searchList.add(company);
                        }
                    }
                    // The matches are collected in a separate list first and then copied into the
                    // adapter's list.
                    adapterCompanyList.clear();
                    adapterCompanyList.addAll(searchList);
                    mCompanyAdapter.notifyDataSetChanged();
                }else{
                    adapterCompanyList.clear();
                    adapterCompanyList.addAll(allCompanyList);
                    mCompanyAdapter.notifyDataSetChanged();
                }
            }
        });
        recyclearView = findViewById(R.id.recyclearView);
        recyclearView = findViewById(R.id.recyclearView);
        recyclearView.setLayoutManager(new LinearLayoutManager(this));
        mCompanyAdapter = new CompanyAdapter(this, adapterCompanyList);
        recyclearView.setAdapter(mCompanyAdapter);
        mCompanyAdapter.setOnSelectedCpmpanyListener(new CompanyAdapter.OnSelectedCpmpanyListener() {
            @Override
            public void onSelected(Company company) {
               // The caller receives the chosen Company in the extra "selected_company" together
               // with result code 1001.
               Intent intent=new Intent();
               intent.putExtra("selected_company",company);
               setResult(1001,intent);
               finish();
            }
        });
        // Loads once with an empty name. Later narrowing happens locally in the text watcher, not
        // through new requests.
        searchCompanyList("");
    }

    /**
     * Turns each string entry into a multipart/form-data RequestBody under the same key. A null
     * value becomes an empty part, so a map holding "name" → null yields a "name" part with empty
     * content. The method is static and uses no activity state.
     */
    static Map<String, RequestBody> generateRequestBody(Map<String, String> requestMap) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        Set<String> keys = requestMap.keySet();
        for (String key : keys) {
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), requestMap.get(key) == null ? "" : requestMap.get(key));
            requestBodyMap.put(key, requestBody);
        }
        return requestBodyMap;
    }

    private void searchCompanyList(String key) {
        final Map<String, String> map = new HashMap<>();
        map.put("name", key);
        map.put("page", "1");
        // Page 1 with limit 1000, so at most 1000 companies are requested and the local filter can
        // only search those.
        map.put("limit", "1000");
        map.put("count", "true");
        // typeid comes from the stored user_type preference.
        map.put("typeid", SPUtils.getString(this, "user_type"));
        RetrofitHelper.getApiService().getCompanys(generateRequestBody(map))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String result = responseBody.string();
                        // Same session handling as elsewhere: the token is cleared and
                        // LoginActivity replaces the whole task.
                        if (new JSONObject(result).has("errors")) {
                            SPUtils.putString(SelectedCompanyActivity.this, "CONTEXT_TOKEN", null);
                            Intent intent = new Intent(SelectedCompanyActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                        // Only code 0 counts as success, and its "response" field is decoded as a
                        // JSON array of Company. Any other code, or an empty or empty-array
                        // response, leaves both lists untouched and shows no message.
                        if (new JSONObject(result).has("code") && new JSONObject(result).optInt("code") == 0) {
                            String response = new JSONObject(result).optString("response");
                            if (!TextUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Company>>() {
                                }.getType();
                                List<Company> companyList = gson.fromJson(response, type);
                                if (companyList != null&&companyList.size()>0) {
                                    // New companies are appended to both lists, so the unfiltered
                                    // view shows them immediately.
                                    allCompanyList.addAll(companyList);
                                    adapterCompanyList.addAll(companyList);
                                    mCompanyAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("获取数据失败");
                    }
                });
    }
}
