/*
 * Shows one patrol inspection record, picked by the "id" intent extra, and lets the user move it
 * through its states. requestDate fetches the record, stores it in mBean and hands it to
 * refreshLayout. refreshLayout fills the text fields and the problem list, shows only the start,
 * pause, continue and stop buttons that fit the state, and starts or stops LocationService to
 * match that state. Button taps go through updateState, which posts the new state and, on success,
 * refetches the record and drives the service. The EventBus string "update.patrolinfo.action" also
 * triggers a refetch, but it is only received between onStart and onStop.
 */
package com.solsaro.monitor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.adapter.ProblemAdapter;
import com.solsaro.monitor.bean.PatrolBean;
import com.solsaro.monitor.dialog.AddInspectionDialog;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.services.LocationService;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.solsaro.monitor.utils.TimeUtils;
import com.solsaro.monitor.utils.ToastUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.utils.BaseDialogFragment;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PatrolInfoActivity extends RxAppCompatActivity {

    private ProblemAdapter problemAdapter;

    private AddInspectionDialog inspectionDialog;

    /**
     * Backing list shared with problemAdapter. refreshLayout clears and refills it in place, so
     * the adapter always sees the same list object.
     */
    private List<PatrolBean.Problem> problemList = new ArrayList<>();

    /**
     * Record id used for fetching, as the id in every state update, and by the add-inspection
     * dialog.
     */
    private String infoId = "";

    private RecyclerView recyclerLayoutView;

    private View iddImgView;

    private TextView dateTxtView, areTxtView, createUser, startTxtView, endTxtView;

    /**
     * Last record fetched by requestDate. It is null until the first successful fetch, which is
     * why updateState checks it before reading its code.
     */
    private PatrolBean mBean;

    //按钮操作按钮布局
    private View bottomLayout;
    /**
     * The four action buttons inside bottomLayout. refreshLayout shows only the ones valid for the
     * current state.
     */
    private View start_layout, pause_layout, continue_layout, stop_layout;
    private View spance_line;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.act_patrol_info);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getStringExtra returns null when the extra is absent, which replaces the empty default,
        // and that null is then passed on to the requests and the dialog.
        infoId = getIntent().getStringExtra("id");

        iddImgView = findViewById(R.id.iddImgView);
        // Each tap builds a fresh dialog bound to this record id. The field only keeps the most
        // recent one.
        iddImgView.setOnClickListener(v->{
            inspectionDialog = new AddInspectionDialog(BaseDialogFragment.DialogPosition.CENTER90,false,infoId);
            inspectionDialog.show(getSupportFragmentManager(), "inspection");
        });



        areTxtView = findViewById(R.id.value1);
        dateTxtView = findViewById(R.id.value3);
        startTxtView = findViewById(R.id.value4);
        endTxtView = findViewById(R.id.value5);
        createUser = findViewById(R.id.value2);

        bottomLayout = findViewById(R.id.bottomLayout);
        start_layout = findViewById(R.id.start_layout);
        pause_layout = findViewById(R.id.pause_layout);
        continue_layout = findViewById(R.id.continue_layout);
        stop_layout = findViewById(R.id.stop_layout);

        spance_line = findViewById(R.id.spance_line);


        recyclerLayoutView = findViewById(R.id.recyclerLayoutView);
        recyclerLayoutView.setLayoutManager(new LinearLayoutManager(this));
        problemAdapter = new ProblemAdapter(problemList, this);
        recyclerLayoutView.setAdapter(problemAdapter);
        // The fetch starts after the adapter is attached, so refreshLayout can notify it when the
        // data arrives.
        requestDate(infoId);


        // State codes sent to the server are 1 to start or resume, 2 to pause and 3 to stop. Start
        // and continue both send 1 and differ only in which record state shows them.
        start_layout.setOnClickListener(v->{
            updateState(1);

        });

        pause_layout.setOnClickListener(v->{
            updateState(2);
        });

        continue_layout.setOnClickListener(v->{
            updateState(1);
        });

        stop_layout.setOnClickListener(v->{
            updateState(3);
        });


    }

    /**
     * Delivered on the main thread as requested. Any other string posted on the bus is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if(event.equals("update.patrolinfo.action")){
            requestDate(infoId);
        }
    }

    /**
     * Registration is paired with onStop, so refresh events posted while this screen is stopped
     * are not delivered to it.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Overload taking the patrol code. The inner call passes an Intent, so it resolves to
     * Context.startService rather than calling itself. The intent carries the play state and the
     * code under UPLOAD_ID_KEY.
     */
    private void startService(String code){
        Intent serviceIntent = new Intent(this, LocationService.class);
        serviceIntent.putExtra(LocationService.LOCAL_STATE_KEY, LocationService.LOCAL_STATE_PLAY);
        serviceIntent.putExtra(LocationService.UPLOAD_ID_KEY, code);
        startService(serviceIntent);//启动服务
    }

    /**
     * Stopping also goes through startService: the service receives an intent whose state extra is
     * LOCAL_STATE_STOP and has to act on it itself.
     */
    private void stopService(){
        Intent serviceIntent = new Intent(this, LocationService.class);
        serviceIntent.putExtra(LocationService.LOCAL_STATE_KEY, LocationService.LOCAL_STATE_STOP);
        startService(serviceIntent);//启动服务
    }


    /**
     * Posts {"id": infoId, "state": state} as a JSON body along with the stored token. If the
     * response has an "errors" key, the token is cleared and LoginActivity opens as a new task
     * with the old task cleared. Otherwise a returnCode of "0000" refetches the record and sends
     * the matching service intent, and any other code shows returnMessage.
     */
    private void updateState(int state){
        Map<String,Object> map = new HashMap<>();
        map.put("id",infoId);
        map.put("state",state);
        RetrofitHelper.getApiService()
                .updateTouInspection(SPUtils.getString(this, "CONTEXT_TOKEN"),
                        RequestBody.create(
                                MediaType.parse("application/json; charset=utf-8"),
                                new Gson().toJson(map)))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String jsonStr = responseBody.string();
                        if (new JSONObject(jsonStr).has("errors")) {
                            SPUtils.putString(PatrolInfoActivity.this, "CONTEXT_TOKEN", null);
                            startActivity(new Intent(PatrolInfoActivity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            return;
                        }
                        String retCode = new JSONObject(jsonStr).getString("returnCode");
                        String returnMessage = new JSONObject(jsonStr).getString("returnMessage");
                        if (retCode != null && retCode.equals("0000")) {

                            // The refetch runs refreshLayout, which sends its own start or stop
                            // intent based on the server's new state, so the service may receive
                            // the same command twice.
                            requestDate(infoId);

                            if(state == 1){
                                // Without a fetched record there is no code to pass, so no start
                                // intent is sent here; the refetch above can still start the
                                // service.
                                if(mBean != null)
                                startService(mBean.getCode());
                            }else if(state == 2 || state == 3){
                                stopService();
                            }

                        }else{
                            ToastUtils.toast(PatrolInfoActivity.this, returnMessage != null ? returnMessage : "操作失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.toast(PatrolInfoActivity.this, "操作失败");
                    }
                });
    }

    /**
     * Applies one record to the screen and drives the location service from its state field, so
     * every refetch restarts or stops tracking to match the server.
     */
    private void refreshLayout(PatrolBean bean){
        List<PatrolBean.Problem> data = bean.getProblem();
        problemList.clear();
        if(data != null) {
            problemList.addAll(data);
        }
        problemAdapter.notifyDataSetChanged();

        areTxtView.setText(bean.getAreaname() == null ? "" : bean.getAreaname());
        // Times arrive as strings of seconds and are multiplied to milliseconds for formatting, so
        // "90" becomes 90000. Empty begin and finish times are shown blank rather than parsed.
        dateTxtView.setText(TimeUtils.getyyyyMMddHHmmss(Long.valueOf(bean.getCreated()) * 1000L));
        startTxtView.setText(TextUtils.isEmpty(bean.getBegintime()) ? "" : TimeUtils.getyyyyMMddHHmmss(Long.valueOf(bean.getBegintime()) * 1000L));
        endTxtView.setText(TextUtils.isEmpty(bean.getFinishtime()) ? "" : TimeUtils.getyyyyMMddHHmmss(Long.valueOf(bean.getFinishtime()) * 1000L));
        createUser.setText(bean.getUsername());

        // State "1" is the only state that starts the service and shows the add-inspection button.
        if(bean.getState().equals("1")){
            startService(bean.getCode());
            iddImgView.setVisibility(View.VISIBLE);
        }else{
            iddImgView.setVisibility(View.GONE);
        }

        // State "3" hides every action and stops the service. For states 0, 1 and 2, exactly one
        // block below sets the buttons; any other value leaves the previous visibility unchanged.
        if(!bean.getState().equals("3")){
            bottomLayout.setVisibility(View.VISIBLE);
            //未开始巡查
            if(bean.getState().equals("0")){
                // State 0 offers only start, with the separator line hidden.
                spance_line.setVisibility(View.GONE);
                stop_layout.setVisibility(View.GONE);
                continue_layout.setVisibility(View.GONE);
                pause_layout.setVisibility(View.GONE);
                start_layout.setVisibility(View.VISIBLE);
            }
            //巡查中
            if(bean.getState().equals("1")){
                // State 1 offers pause and stop.
                spance_line.setVisibility(View.VISIBLE);
                stop_layout.setVisibility(View.VISIBLE);
                continue_layout.setVisibility(View.GONE);
                pause_layout.setVisibility(View.VISIBLE);
                start_layout.setVisibility(View.GONE);
            }
            //暂停中
            if(bean.getState().equals("2")){
                // State 2 offers continue and stop and sends a stop intent, so tracking does not
                // run while paused.
                stopService();
                spance_line.setVisibility(View.VISIBLE);
                stop_layout.setVisibility(View.VISIBLE);
                continue_layout.setVisibility(View.VISIBLE);
                pause_layout.setVisibility(View.GONE);
                start_layout.setVisibility(View.GONE);
            }
        }else{
            bottomLayout.setVisibility(View.GONE);
            stopService();
        }

    }

    /**
     * Requests page 1 with limit 1, filtered by Id, and takes the first element of the "data"
     * array as the record. The "errors" check and the login redirect work the same way as in
     * updateState. On "0000" the record becomes mBean and is rendered; any other code, or a
     * request failure, shows a failure toast.
     */
    public void requestDate(String id) {
        Map<String,Object> map = new HashMap<>();
        map.put("page",1);
        map.put("limit",1);
        map.put("keyword","");
        map.put("Id",id);
        RetrofitHelper.getApiService()
                .listTouInspection(SPUtils.getString(this, "CONTEXT_TOKEN"),
                        RequestBody.create(
                                MediaType.parse("application/json; charset=utf-8"),
                                new Gson().toJson(map)))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String jsonStr = responseBody.string();
                        if (new JSONObject(jsonStr).has("errors")) {
                            SPUtils.putString(PatrolInfoActivity.this, "CONTEXT_TOKEN", null);
                            startActivity(new Intent(PatrolInfoActivity.this,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            return;
                        }
                        String retCode = new JSONObject(jsonStr).getString("returnCode");
                        if (retCode != null && retCode.equals("0000")) {
                            List<PatrolBean> data = new Gson()
                                    .fromJson(new JSONObject(jsonStr).getString("data"),
                                            new TypeToken<List<PatrolBean>>() {
                                            }.getType());
                            PatrolBean bean = data.get(0);
                            mBean = bean;
                            refreshLayout(bean);
                        }else{
                            ToastUtils.toast(PatrolInfoActivity.this, "获取数据失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // String.valueOf turns a null message into "null", so the log call always
                        // gets text.
                        Log.e("OP",String.valueOf(throwable.getMessage()));
                        ToastUtils.toast(PatrolInfoActivity.this, "获取数据失败");
                    }
                });
    }

}
