package com.solsaro.monitor;

import android.app.Application;

import com.zhpan.idea.utils.ToastUtils;

public class MonitorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
    }
}
