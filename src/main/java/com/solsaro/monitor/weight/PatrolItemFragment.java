/*
 * Shows a paged, pull-to-refresh list of patrol records fetched from the server, optionally
 * filtered by state and keyword. The nested ViewHolder wires the layout, adapter and refresh
 * widget, then calls autoRefresh, which reaches requestDate through RefreshListener;
 * refresh(String) starts a new search without a gesture. Every path shares currentPage and the
 * data list the adapter displays, so requestDate either replaces or extends that list depending on
 * the page. setArguments needs a non-null Bundle, and onCreateView must have run before any
 * response arrives because the callbacks use viewHolder.
 */
package com.solsaro.monitor.weight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.LoginActivity;
import com.solsaro.monitor.R;
import com.solsaro.monitor.adapter.PatroAdapter;
import com.solsaro.monitor.bean.PatrolBean;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle3.components.support.RxFragment;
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

import org.json.JSONObject;

public class PatrolItemFragment extends RxFragment {

    /**
     * Built in onCreateView; both response callbacks read it, so it must exist before the first
     * reply is handled.
     */
    private ViewHolder viewHolder;
    /**
     * State filter from the "type" argument; -1 sends no "state" field, and any other value is
     * sent as is.
     */
    private int type = 0;
    /**
     * Shared with the adapter by reference, so clearing or appending here changes what the list
     * shows once notifyDataSetChanged runs.
     */
    private List<PatrolBean> data = new ArrayList<>();
    /**
     * One-based page number: pull-down resets it to 1, load-more increments it before requesting,
     * and a failed request steps it back.
     */
    private int currentPage = 1;
    /**
     * Sent as "limit" on every request.
     */
    private final int PAGE_SIZE = 10;
    private String keyWord = "";
    private Context mContext;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Null arguments are rejected outright; missing keys fall back to type 0 and an empty
        // keyword.
        if (args == null) {
            throw new RuntimeException("fragment 参数为空");
        }
        int type = args.getInt("type", 0);
        String keyWord = args.getString("searchKeyWord", "");
        this.type = type;
        this.keyWord = keyWord;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for inflation, preference access, toasts and starting the login screen in
        // requestDate.
        this.mContext = context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates from the attach context rather than the inflater passed in.
        LayoutInflater mInflader = LayoutInflater.from(mContext);

        View view = mInflader.inflate(R.layout.frg_prtrol_item, container, false);

        // Turns widget gestures into page changes: pull-down goes back to page 1 so the reply
        // replaces the list, load-more moves to the next page so the reply is appended.
        viewHolder = new ViewHolder(view, mContext, data, new RefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                requestDate(refreshLayout);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                currentPage++;
                requestDate(refreshLayout);
            }

        });

        return view;
    }


    /**
     * Starts a fresh search from page 1; with a null layout no indicator is finished, which fits
     * calls made without a gesture.
     */
    public void refresh(String keyWord) {
        this.keyWord = keyWord;
        currentPage = 1;
        requestDate(null);
    }

    /**
     * Holds the list layout's views and forwards widget events to the fragment's RefreshListener.
     */
    class ViewHolder {
        public View empty_layout;
        public SmartRefreshLayout mSmartRefreshLayout;
        public RecyclerView recyclearView;
        private PatroAdapter mDataAdapter;

        public void notifyDataSetChanged() {
            mDataAdapter.notifyDataSetChanged();
        }

        public ViewHolder(View view, Context context, List<PatrolBean> data, final RefreshListener listener) {
            mSmartRefreshLayout = view.findViewById(R.id.mSmartRefreshLayout);
            recyclearView = view.findViewById(R.id.recyclearView);
            empty_layout = view.findViewById(R.id.empty_layout);


            recyclearView.setLayoutManager(new LinearLayoutManager(context));


            mDataAdapter = new PatroAdapter(data, context);
            recyclearView.setAdapter(mDataAdapter);


            mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // A null listener makes gestures do nothing instead of failing.
                    if (listener != null)
                        listener.onRefresh(refreshLayout);
                }
            });
            mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    if (listener != null)
                        listener.onLoadMore(refreshLayout);
                }
            });
            // Triggers the first load: the widget fires onRefresh, which resets to page 1 and
            // calls requestDate.
            mSmartRefreshLayout.autoRefresh();

        }
    }

    interface RefreshListener {
        void onRefresh(RefreshLayout refreshlayout);

        void onLoadMore(RefreshLayout refreshlayout);

    }

    /**
     * Posts page, limit, keyword and the optional state as a JSON body with the stored token, and
     * handles the reply on the main thread. When a layout is given, its indicators are finished on
     * both the success and error paths.
     */
    public void requestDate(RefreshLayout refreshLayout) {
        Map map = new HashMap();
        map.put("page", currentPage);
        map.put("limit", PAGE_SIZE);
        map.put("keyword", keyWord);
        // For example type 2 on the first page sends page 1, limit 10, an empty keyword and state
        // 2; type -1 sends the same without state.
        if (type != -1) {
            map.put("state", type);
        }

        RetrofitHelper.getApiService()
                .listTouInspection(SPUtils.getString(mContext, "CONTEXT_TOKEN"), RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                               @Override
                               public void accept(ResponseBody responseBody) throws Exception {
                                   // Finished before parsing, so the spinner stops whatever the
                                   // body contains.
                                   if (refreshLayout != null) {
                                       refreshLayout.finishRefresh();
                                       refreshLayout.finishLoadMore();
                                   }

                                   // A response body can be read only once, so it is kept as a
                                   // string and re-parsed for each field.
                                   String resultString = responseBody.string();
                                   // An "errors" key is treated as an invalid session: the stored
                                   // token is cleared and login opens as a new task with the back
                                   // stack cleared, and nothing else in the reply is used.
                                   if (new JSONObject(resultString).has("errors")) {

                                       SPUtils.putString(mContext, "CONTEXT_TOKEN", null);
                                       Intent intent = new Intent(mContext, LoginActivity.class);
                                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                       startActivity(intent);
                                       return;
                                   }


                                   // A reply without "returnCode" makes getString throw, which
                                   // ends up in the error consumer below.
                                   String returnCode = new JSONObject(resultString).getString("returnCode");
                                   if (returnCode != null && returnCode.equals("0000")) {
                                       List<PatrolBean> list = new Gson().fromJson(new JSONObject(resultString).getString("data"), new TypeToken<List<PatrolBean>>() {
                                       }.getType());

                                       // Page 1 replaces the list and later pages append; e.g.
                                       // page 3 returning 4 rows after 20 shown leaves 24 rows.
                                       if (currentPage == 1) {
                                           data.clear();
                                       }

                                       data.addAll(list);

                                       viewHolder.notifyDataSetChanged();

                                       // The empty view appears only when no rows are held after
                                       // the merge.
                                       if (data.size() < 1) {
                                           viewHolder.empty_layout.setVisibility(View.VISIBLE);
                                       } else {
                                           viewHolder.empty_layout.setVisibility(View.GONE);
                                       }

                                   } else {
                                       // On a non-success code the rows already held are kept,
                                       // and a load-more asks for the same page next time.
                                       ToastUtils.toast(mContext, "获取数据失败");
                                       if (currentPage > 1) currentPage--;

                                       if (data.size() < 1) {
                                           viewHolder.empty_layout.setVisibility(View.VISIBLE);
                                       } else {
                                           viewHolder.empty_layout.setVisibility(View.GONE);
                                       }

                                   }

                               }
                           }

                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network and parsing failures land here; the page is stepped back
                                // as in the non-success branch, so a failed load of page 3 leaves
                                // currentPage at 2 and the next load-more asks for page 3 again.
                                Log.e("OP", String.valueOf(throwable.getMessage()));
                                ToastUtils.toast(mContext, "获取数据失败");
                                if (currentPage > 1) currentPage--;

                                if (data.size() < 1) {
                                    viewHolder.empty_layout.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.empty_layout.setVisibility(View.GONE);
                                }

                                if (refreshLayout != null) {
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                }


                            }
                        });
    }

}
