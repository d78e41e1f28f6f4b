/*
 * Runs the Baidu LocationClient inside a daemon-style work service and, while an inspection code
 * is held in id, posts every accepted fix to upMovetrack. startWork builds the client and
 * notification, then requestDate asks the server for the current inspection and starts tracking
 * when one comes back. Later intents to shouldStopService start or stop tracking according to
 * LOCAL_STATE_KEY. Bound clients use LocationServiceBinder to start location without an id or to
 * wait for the city. All start and stop paths share the localtionIsRuning flag, and the latest fix
 * is published through public static fields.
 */
package com.solsaro.monitor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.MainActivity;
import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PatrolBean;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NotificationUtils;
import com.solsaro.monitor.utils.SPUtils;
import com.xdandroid.hellodaemon.AbsWorkService;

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

public class LocationService extends AbsWorkService {
    /**
     * Foreground notification id used when tracking an inspection, and the id cancelled in
     * onServiceKilled; the binder start path uses 1 instead.
     */
    private int foregroundNotficationId = 10015585;
    private Notification mNotification;
    private LocationClient mClient;
    /**
     * Coordinates of the latest accepted fix, readable without binding; they stay 0.0 until the
     * first fix arrives.
     */
    public static double staticLatitude = 0.0;
    public static double staticLongitude = 0.0;
    private MyLocationListener myLocationListener;
    /**
     * Set to true on the first accepted fix and never reset in this class.
     */
    public static boolean isLocatgionSucess = false;
    public static final String UPLOAD_ID_KEY = "upload_id";
    /**
     * Callbacks waiting for the first city; the list is emptied once they have been called.
     */
    private List<OnCityiListener> cityiListeners = new ArrayList<>();
    public static final String LOCAL_STATE_KEY = "local_state";
    public static final String LOCAL_STATE_PLAY = "local_state_play";
    public static final String LOCAL_STATE_STOP = "local_state_stop";
    private LocationServiceBinder mLocationServiceBinder = new LocationServiceBinder(this);
    /**
     * City from the latest accepted fix; it is null until then.
     */
    private String city;

    /**
     * If a city is already known, the callback runs at once on the caller's thread; otherwise it
     * is queued and fires on the next accepted fix.
     */
    private void addCityListener(OnCityiListener onCityiListener) {
        if (TextUtils.isEmpty(city)) {
            cityiListeners.add(onCityiListener);
        } else {
            onCityiListener.city(city);
        }

    }


    public interface OnCityiListener {
        void city(String city);
    }


    /**
     * Lets bound clients drive location without an intent; every method forwards to the service it
     * wraps.
     */
    public class LocationServiceBinder extends Binder {
        private LocationService service;

        public LocationServiceBinder(LocationService service) {
            this.service = service;
        }

        /**
         * Stops only while no inspection id is set, so a bound client cannot end an active
         * inspection's tracking.
         */
        public void stopLocaltion() {
            service.stopLocaltionForNotId();
        }

        public void startLocalTionForNotId() {
            service.startLocalTionForNotId();
        }

        public void setCityListener(OnCityiListener onCityiListener) {
            service.addCityListener(onCityiListener);
        }


    }


    /**
     * Must run before either start method, since both do nothing while mClient is null.
     */
    private void initLocationOption() {

// 定位初始化

        mClient = new LocationClient(this);


        myLocationListener = new MyLocationListener();

        mClient.registerLocationListener(myLocationListener);


        LocationClientOption option = new LocationClientOption();

        option.setScanSpan(10000);

// 可选，设置发起定位请求的间隔，int类型，单位ms

// 如果设置为0，则代表单次定位，即仅定位一次，默认为0



        option.setCoorType("BD09ll");

// 可选，设置返回经纬度坐标类型，默认gcj02

// gcj02：国测局坐标；

// bd09ll：百度经纬度坐标；

// bd09：百度墨卡托坐标；



        option.setOpenGps(true); // gps


        option.setIsNeedAddress(true);


        option.setNeedDeviceDirect(true);

        mClient.setLocOption(option);
    }



    /**
     * Receives each periodic fix on the interval set in initLocationOption.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            int errorCode = location.getLocType();
            Log.e("OPL", "errorCode" + errorCode);
            // Only these two location types count as success; any other result leaves the city,
            // coordinates and upload untouched.
            if (errorCode == 61 || errorCode == 161) {
                city = location.getCity();
                Log.e("OPL", "location.getCity()" + location.getCity());
                // Queued listeners get the new city once and are then cleared, so later fixes only
                // refresh the city field.
                if (cityiListeners != null && cityiListeners.size() > 0) {
                    for (OnCityiListener listener : cityiListeners) {
                        listener.city(location.getCity());
                    }
                    cityiListeners.clear();
                }
                isLocatgionSucess = true;
                staticLatitude = location.getLatitude();
                staticLongitude = location.getLongitude();
                double latitude = location.getLatitude();

                double longitude = location.getLongitude();

                Log.e("OPL", "errorCode" + errorCode + "--------");

                Log.e("OPL", "latitude" + latitude + "--------");

                Log.e("OPL", "longitude" + longitude + "--------");
                Log.e("OPL", "getSpeed" + location.getSpeed() + "--------");
                Log.e("OPL", "getDirection" + location.getDirection() + "--------");


                // Fixes are sent only while an inspection id is set; otherwise they just update
                // the static fields.
                if (!TextUtils.isEmpty(id)) {
                    Log.e("OPL", "上报上报" + longitude + "--------");
                    // The stored token is passed as-is as the Authorization header.
                    String token = SPUtils.getString(LocationService.this, "CONTEXT_TOKEN");
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", id);
                    map.put("longitude", longitude);
                    map.put("latitude", latitude);
                    map.put("speed", location.getSpeed());
                    map.put("dire", location.getDirection());
                    // Time is sent in whole seconds: 12345678 ms becomes 12345.
                    map.put("time", System.currentTimeMillis() / 1000);
                    // Subscribes and observes on the io scheduler because the result is only
                    // logged and no UI is touched.
                    RetrofitHelper.getApiService().upMovetrack(token, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map))).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody responseBody) throws Exception {
                            String resultString = responseBody.string();

                            // "0000" means success. A body without returnCode makes getString
                            // throw, and RxJava then passes that error to the error consumer
                            // below.
                            String tcode = new JSONObject(resultString).getString("returnCode");
                            if (tcode != null && tcode.equals("0000")) {
                                Log.e("OPL", "上传成功");
                            } else {
                                Log.e("OPL", "上传失败");
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e("OPL", "上传失败");
                        }
                    });
                }
            }


        }
    }

    /**
     * Shared by all four start and stop methods, so the client starts once however many callers
     * ask.
     */
    private boolean localtionIsRuning = false;

    /**
     * The binder path skips the id check and uses notification id 1, so location runs and the city
     * is filled without uploading. If this starts first, a later PLAY intent sets id but returns
     * early, so uploads begin under notification id 1.
     */
    private void startLocalTionForNotId() {
        if (mClient != null && !localtionIsRuning) {
            Log.e("OPL", "startLocaltion");
            mClient.enableLocInForeground(1, mNotification);
            localtionIsRuning = true;
            mClient.start();
        }
    }

    /**
     * Needs a non-empty id, so callers must set id before calling this.
     */
    private void startLocaltion() {
        if (mClient != null && !localtionIsRuning && !TextUtils.isEmpty(id)) {
            Log.e("OPL", "startLocaltion");
            mClient.enableLocInForeground(foregroundNotficationId, mNotification);
            localtionIsRuning = true;
            mClient.start();
        }
    }

    /**
     * Stops only when id is empty, which protects an active inspection from the binder's stop.
     */
    private void stopLocaltionForNotId() {
        if (mClient != null && localtionIsRuning && TextUtils.isEmpty(id)) {
            Log.e("OPL", "stopLocaltion");
            mClient.disableLocInForeground(true);
            localtionIsRuning = false;

            mClient.stop();
        }
    }

    /**
     * Unconditional stop used when an intent clears the id.
     */
    private void stopLocaltion() {
        if (mClient != null && localtionIsRuning) {
            Log.e("OPL", "stopLocaltion");
            mClient.disableLocInForeground(true);
            localtionIsRuning = false;

            mClient.stop();
        }
    }

    /**
     * Must run before any start method, because both pass mNotification to enableLocInForeground.
     * On Android O and above NotificationUtils builds the notification on its channel. Older
     * versions build it directly, with a tap intent that opens MainActivity.
     */
    private void initNotification() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils notificationUtils = new NotificationUtils(this);
            Notification.Builder builder =
                    notificationUtils.getAndroidChannelNotification("es-colud", "正在后台定位");
            mNotification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            Intent nfIntent = new Intent(this, MainActivity.class); //点击通知后所跳转的界面
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0))
                    .setContentTitle("es-cloud") // 设置通知栏标题
                    .setSmallIcon(R.mipmap.ic_launcher) // 设置通知小ICON
                    .setContentText("正在后台定位")
                    .setWhen(System.currentTimeMillis());
            mNotification = builder.build();
        }

        mNotification.defaults = Notification.DEFAULT_SOUND;// 设置默认的提示音

    }

    /**
     * Requests page 1 with limit 1 and state 1 of the inspection list. If the first record comes
     * back, its code becomes id and tracking starts. An empty list, a non-"0000" code or a failure
     * leaves id empty and location off.
     */
    public void requestDate() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("limit", 1);
        map.put("keyword", "");
        map.put("state", 1);
        RetrofitHelper.getApiService().
                listTouInspection(SPUtils.getString(this, "CONTEXT_TOKEN"),
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String resultString = responseBody.string();

                        String code = new JSONObject(resultString).getString("returnCode");
                        if (code != null && code.equals("0000")) {
                            // The response string is parsed a second time to pull the data array
                            // into PatrolBean objects.
                            List<PatrolBean> list = new Gson().fromJson(new JSONObject(resultString).getString("data"), new TypeToken<List<PatrolBean>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                PatrolBean patrolBean = list.get(0);
                                id = patrolBean.getCode();
                                startLocaltion();
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("OP", String.valueOf(throwable.getMessage()));
                    }
                });
    }

    /**
     * An empty string means no active inspection; this value gates uploading, startLocaltion and
     * stopLocaltionForNotId.
     */
    private String id = "";

    /**
     * Acts only when LOCAL_STATE_KEY holds a string. PLAY together with a non-empty upload id
     * starts tracking; every other state, or a missing id, clears the id and stops it. Always
     * returns false.
     */
    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        Log.e("OPL", "service -->onStartCommand");


        if (intent != null) {
            Log.e("OPL", "intent.getStringExtra(UPLOAD_ID_KEY) -->" + intent.getStringExtra(UPLOAD_ID_KEY));
            Log.e("OPL", "intent.getBooleanExtra(\"LOCAL_STATE_KEY\",false) -->" + intent.getBooleanExtra(LOCAL_STATE_KEY, false));
        }
        // Intents without a state string, including null intents, leave tracking as it is.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(LOCAL_STATE_KEY))) {
            // id is assigned before startLocaltion because that method refuses to run while id is
            // empty.
            if (!TextUtils.isEmpty(intent.getStringExtra(UPLOAD_ID_KEY)) && intent.getStringExtra(LOCAL_STATE_KEY).equals(LOCAL_STATE_PLAY)) {
                id = intent.getStringExtra(UPLOAD_ID_KEY);
                startLocaltion();
            } else {
                // Clearing id first also stops uploads if location is later restarted through the
                // binder.
                id = "";
                stopLocaltion();
            }
        }


        return false;
    }

    @Override
    public IBinder onBind(Intent intent, Void v) {
        // Every bind receives the same binder instance created with the service.
        return mLocationServiceBinder;
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // Becomes true once initLocationOption has created the client, and nothing here sets
        // mClient back to null.
        return mClient != null;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
        Log.e("OPL", "service -->onCreate");
        initLocationOption();
        initNotification();
        // Called last because its callback invokes startLocaltion, which needs both mClient and
        // mNotification in place.
        requestDate();
    }

    /**
     * Leaves the client alone; tracking ends only through an intent, the binder or
     * onServiceKilled.
     */
    @Override
    public void stopWork(Intent intent, int flags, int startId) {


    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
        // Releases the client in order: leave the foreground, drop the listener, then stop
        // location.
        if (mClient != null) {


            mClient.disableLocInForeground(true);

            // 取消前台进程

            mClient.unRegisterLocationListener(myLocationListener);

            // 取消监听函数



            mClient.stop();

            // 关闭定位

        }


        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the inspection notification id, not the id 1 used by the binder start path.
        nm.cancel(foregroundNotficationId);
    }

}
