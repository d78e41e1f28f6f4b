// Stand-in for the com.zhpan.idea helper library (RxUtil), which no registry reachable here serves.
// Written from the app's calls only.
package com.zhpan.idea.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Composes io subscription, main-thread delivery and the activity's or fragment's lifecycle
 * binding; with showLoading and a non-null activity it also shows a progress dialog on subscribe,
 * unless finishing, and dismisses it from a main-thread post once the stream ends.
 */
public class RxUtil {

    /** Work on io, results on the main thread, ended with the screen, a loading dialog if asked. */
    public static <T> ObservableTransformer<T, T> rxSchedulerHelper(RxAppCompatActivity activity, boolean showLoading) {
        return helper(activity, activity.<T>bindToLifecycle(), showLoading);
    }

    public static <T> ObservableTransformer<T, T> rxSchedulerHelper(RxFragment fragment, boolean showLoading) {
        return helper(fragment.getActivity(), fragment.<T>bindToLifecycle(), showLoading);
    }

    private static <T> ObservableTransformer<T, T> helper(final Activity activity, final LifecycleTransformer<T> lifecycle,
                                                          final boolean showLoading) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                Observable<T> observable = upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).compose(lifecycle);
                if (!showLoading || activity == null) {
                    return observable;
                }
                final ProgressDialog[] dialog = new ProgressDialog[1];
                return observable
                        .doOnSubscribe(d -> {
                            if (!activity.isFinishing()) {
                                dialog[0] = ProgressDialog.show(activity, null, "加载中...");
                            }
                        })
                        // Makes doOnSubscribe run on the main thread whatever thread subscribes.
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> new Handler(Looper.getMainLooper()).post(() -> {
                            if (dialog[0] != null && dialog[0].isShowing() && !activity.isDestroyed()) {
                                dialog[0].dismiss();
                            }
                        }));
            }
        };
    }
}
