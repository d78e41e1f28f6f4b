/*
 * Installs the default pull-to-refresh header and footer for every SmartRefreshLayout and prepares
 * the shared toast helper. The creators are registered in a static block, so they are in place as
 * soon as the class loads, before any layout is inflated. onCreate then runs ToastUtils.init
 * before any activity starts.
 */
package com.solsaro.monitor;

import android.app.Application;
import android.content.Context;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.zhpan.idea.utils.ToastUtils;

public class MonitorApplication extends Application {

    // The refresh layouts in the layouts declare no header or footer, so every one gets the classic pair.
    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // A fresh header per layout; the creator is called for each layout with that
                // layout's context.
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
    }
}
