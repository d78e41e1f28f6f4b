/*
 * Sends returning users past the intro and shows a five-image banner to first-time users. When
 * isNotFirst is set, the stored user_type and CONTEXT_TOKEN choose SelcetUserTypeActivity,
 * LoginActivity or MainActivity, in that priority. Tapping the last banner image sets isNotFirst
 * and opens SelcetUserTypeActivity.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsaro.monitor.adapter.ImageAdapter;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends RxAppCompatActivity {
    private List<Integer> res=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user type is checked before the token, so a user who has a token but no stored type
        // still goes to type selection.
        if(SPUtils.getBoolean(this,"isNotFirst")){
            if(TextUtils.isEmpty(SPUtils.getString(this,"user_type"))){
                startActivity(new Intent(SplashActivity.this, SelcetUserTypeActivity.class));
                finish();
            }else if(TextUtils.isEmpty(SPUtils.getString(this,"CONTEXT_TOKEN"))){
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }else{
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }
        NavigationBarUtil.initActivity(this);
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_splash);
        StatusBarUtil.setLightMode(this);
        res.add(R.drawable.android1);
        res.add(R.drawable.android2);
        res.add(R.drawable.android3);
        res.add(R.drawable.android4);
        res.add(R.drawable.android5);
        useBanner(res);
    }

    // 使用Banner轮播图
    public void useBanner(final List<Integer> resIds) {
        Banner banner = findViewById(R.id.banner);
        banner.setIndicator(new CircleIndicator(this));
        banner.setAdapter(new ImageAdapter(resIds));
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                // Only a tap on the position equal to resIds.size() - 1 completes the intro. That
                // is 4 for the five drawables added in onCreate. Taps on earlier images do
                // nothing.
                if(position==resIds.size()-1){
                    SPUtils.putBoolean(SplashActivity.this,"isNotFirst",true);
                    Intent intent=new Intent(SplashActivity.this,SelcetUserTypeActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }
}
