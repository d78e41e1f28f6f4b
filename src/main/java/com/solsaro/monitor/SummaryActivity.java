/*
 * Shows summary figures for one partition over a chosen time span. The partition comes from the
 * launching intent, a pull-to-refresh list shows the rows, and two minute-precision pickers set
 * the start and end of the span. Each refresh or picker confirmation calls getList, which posts a
 * query built from startTime, endTime, the partition id and the intent's unit, together with the
 * stored token, then parses the rows into listVos, the same list the adapter displays. mPage and
 * beforePage decide whether a response replaces or extends the list, and they are rolled back on
 * failure; a reply with errors clears the token and restarts at the login screen.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.adapter.SummaryAdapter;
import com.solsaro.monitor.bean.PartitionVo;
import com.solsaro.monitor.bean.PressureVo;
import com.solsaro.monitor.bean.SummaryVo;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.solsaro.monitor.utils.TimeUtils;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SummaryActivity extends RxAppCompatActivity {

    private PartitionVo partitionVo;
    private TextView titleTextView;
    private RecyclerView recyclearView;
    private SummaryAdapter mDataAdapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    /**
     * This same instance is handed to the adapter, so the list is changed in place and every
     * change is followed by notifyDataSetChanged instead of being replaced.
     */
    private List<SummaryVo> listVos = new ArrayList<>();
    /**
     * getList decides from this field, not from its argument, whether a response replaces the list
     * (1) or is appended to it.
     */
    private int mPage = 1;
    /**
     * The last page that loaded, 1 at first. A failed request returns mPage to it.
     */
    private int beforePage = mPage;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    /**
     * Both bounds are in milliseconds; getList divides them by 1000 because the query takes
     * seconds.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Date copies of startTime and endTime, used only by the pickers to keep the end from falling
     * before the start.
     */
    private Date selectData = new Date();
    private Date selectEndData = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.summary_activity);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               onBackPressed();
           }
        });
        titleTextView = findViewById(R.id.titleTextView);
        // Must run after titleTextView is found, since it sets the title, and before any getList
        // call, which needs partitionVo for the area id.
        this.getVo();
        recyclearView = findViewById(R.id.recyclearView);
        recyclearView.setLayoutManager(new LinearLayoutManager(this));
        mDataAdapter = new SummaryAdapter(this,listVos);
        recyclearView.setAdapter(mDataAdapter);
        mDataAdapter.setmOnItemClickListener(new SummaryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PressureVo vo) {

            }
        });
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts at the first page, so the response clears listVos
                // before adding rows.
                mPage = 1;
                getList(mPage);
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
             mPage++;
             getList(mPage);
            }
        });
        startTimeTextView = findViewById(R.id.startTimeTextView);
        endTimeTextView = findViewById(R.id.endTimeTextView);
        // The default span is one day long and ends at the value TimeUtils.getDayStartMillis gives
        // for now: 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int before it
        // is subtracted from the long.
        endTime = TimeUtils.getDayStartMillis(new Date());
        startTime = endTime - (1 * 24 * 60 * 60 * 1000);
        startTimeTextView.setText( TimeUtils.getyyyyMMddHHmm(startTime));
        endTimeTextView.setText(TimeUtils.getyyyyMMddHHmm(endTime));
        // Keeps the Date copies equal to the new bounds so that the first picker checks compare
        // against the range shown on screen.
        selectData.setTime(startTime);
        selectEndData.setTime(endTime);
        // The range is set above, so the refresh started here queries it; load-more is then turned
        // off, which leaves only refresh and the pickers able to request data.
        mSmartRefreshLayout.autoRefresh();
        mSmartRefreshLayout.setEnableLoadMore(false);
        // Builds both pickers from the current startTime and endTime, so it has to follow their
        // setup and come before the click listeners that show the pickers.
        initTimePick();
        startTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDayTime.show();
            }
        });
        endTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDayTime.show();
            }
        });
    }

    /**
     * Created in initTimePick and null until it runs; the time text views only show them.
     */
    private  TimePickerView startDayTime;
    private  TimePickerView endDayTime;

    private void initTimePick() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);

        // The selectable range is ten years either way from now, widened to the first of January
        // and the last of December; the time of day stays that of now.
        Calendar minTime = Calendar.getInstance();
        Calendar maxTime = Calendar.getInstance();
        minTime.add(Calendar.YEAR, -10);
        minTime.set(Calendar.MONTH, Calendar.JANUARY);
        minTime.set(Calendar.DATE, 1);
        maxTime.add(Calendar.YEAR, 10);
        maxTime.set(Calendar.MONTH, Calendar.DECEMBER);
        maxTime.set(Calendar.DATE, 31);

        startDayTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The choice is cut to the start of its minute before the comparison; before() is
                // strict, so a start equal to the end is accepted.
                if(selectEndData.before(new Date(TimeUtils.getMinuteStartMillis(date)))){
                    ToastUtils.show("结束时间不能早于开始时间");
                    return;
                }
                selectData.setTime(TimeUtils.getMinuteStartMillis(date));
                startTimeTextView.setText( TimeUtils.getyyyyMMddHHmm(TimeUtils.getMinuteStartMillis(selectData)));
                // startTime is taken from the cut Date, so the request and the label use the same
                // minute-aligned value.
                startTime = selectData.getTime();
                getList(0);
            }

        })
                .setType(new boolean[]{true, true, true, true, true, false})//年月日时分秒 的显示与否
                .setCancelText("取消")
                .setSubmitText("确认")
                .setContentTextSize(20)
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#F26A3C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#224061"))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setTextColorCenter(Color.BLACK)
                .setTextColorOut(0xFFC2C2C2)
                .setDate(startCalendar)// 初始选中时间
                .setRangDate(minTime,maxTime)//起始终止年月日设定
                .setLabel("年","月","日","时","分","秒")//各列单位
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
        endDayTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Mirrors the start picker: an end earlier than selectData is rejected, and an end
                // equal to it is accepted.
                Date newDate = new Date(TimeUtils.getMinuteStartMillis(date));
                if(newDate.before(selectData)){
                    ToastUtils.show("结束时间不能早于开始时间");
                    return;
                }
                selectEndData.setTime(TimeUtils.getMinuteStartMillis(date));
                endTime = selectEndData.getTime();
                endTimeTextView.setText( TimeUtils.getyyyyMMddHHmm(TimeUtils.getMinuteStartMillis(selectEndData)));
                getList(0);
            }

        })
                .setType(new boolean[]{true, true, true, true, true, false})//年月日时分秒 的显示与否
                .setCancelText("取消")
                .setSubmitText("确认")
                .setContentTextSize(20)
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#F26A3C"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#224061"))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setTextColorCenter(Color.BLACK)
                .setTextColorOut(0xFFC2C2C2)
                .setDate(endCalendar)// 初始选中时间
                .setRangDate(minTime,maxTime)//起始终止年月日设定
                .setLabel("年","月","日","时","分","秒")//各列单位
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
    }

    //按所选时间段查询分区的汇总数据
    private void getList(int page){
        Map<String, String> paramsMap =  new HashMap<>();
        // If the intent has no "param" extra, string concatenation writes null into the query as
        // the text null.
        String unit = getIntent().getStringExtra("param");
        // The bounds are sent as whole seconds: startTime 90,000 ms becomes begin: 90. The
        // partition id and the unit go inside quoted strings, and the rows ask for name,
        // start_value, end_value and dif_value.
        paramsMap.put("query","{interval_hours(input: {begin: "+(String.valueOf(startTime/1000))+", end: "+(String.valueOf(endTime/1000))+", areas: [\""+(partitionVo.getId())+"\"], unit: \""+(unit)+"\"}) {data {name start_value end_value dif_value}}}");
        // Gson wraps the query string as {"query": "..."} and escapes its inner quotes for the
        // JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(paramsMap));
        // The token saved under CONTEXT_TOKEN goes with each request; results are observed on the
        // main thread because both callbacks update the list and the refresh layout.
        RetrofitHelper.getApiService().getPressure(body, SPUtils.getString(this, "CONTEXT_TOKEN")).compose(RxUtil.rxSchedulerHelper(this,true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String jsonStr = responseBody.string();
                        // Any errors key counts as an auth failure: the token is cleared, and
                        // NEW_TASK with CLEAR_TASK drops this screen's task so back cannot return
                        // here.
                        if (new JSONObject(jsonStr).has("errors")) {//出错时清除token并回到登录页
                            SPUtils.putString(SummaryActivity.this, "CONTEXT_TOKEN", null);
                            Intent intent = new Intent(SummaryActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                        // On the first page old rows are dropped before new ones are added;
                        // otherwise the rows are appended and only the load-more spinner is
                        // stopped.
                        if(mPage == 1){
                            listVos.clear();
                            mSmartRefreshLayout.finishRefresh();
                        }else{
                            mSmartRefreshLayout.finishLoadMore();
                        }
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String dataStr = jsonObject.getString("data");
                        // An empty data string keeps the current rows and returns mPage to the
                        // last page that loaded.
                        if(TextUtils.isEmpty(dataStr)){
                            mPage = beforePage;
                        }else{
                            JSONObject dataObject = new JSONObject(dataStr);
                            JSONObject intervalHours = dataObject.getJSONObject("interval_hours");
                            String rowsStr = intervalHours.getString("data");
                            // The rows live at data.interval_hours.data; when Gson gives null,
                            // nothing is appended, but beforePage still moves on to mPage.
                            List<SummaryVo> tmplistVos = new Gson().fromJson(rowsStr, new TypeToken<List<SummaryVo>>(){}.getType());
                            if(tmplistVos != null)listVos.addAll(tmplistVos);
                            beforePage = mPage;
                        }
                        mDataAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("获取数据失败");
                        if(mPage == 1){
                            mSmartRefreshLayout.finishRefresh();
                        }else{
                            mSmartRefreshLayout.finishLoadMore();
                        }
                        // A failed call also puts mPage back to beforePage, so the next load-more
                        // asks for the same page again.
                        mPage = beforePage;
                    }
                });
    }


    private void getVo(){
        // Expects a serializable PartitionVo under "vo"; getList later reads its id.
        partitionVo = (PartitionVo) getIntent().getSerializableExtra("vo");
        titleTextView.setText("日期汇总详情");
    }
}
