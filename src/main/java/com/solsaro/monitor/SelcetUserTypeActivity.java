/*
 * First-run screen where the user picks a user type from a two-column grid before going to login,
 * and must also accept the service and privacy policy. getUserType loads the types from the server
 * into userTypeList, which the adapter shares. A previously saved type is passed to the adapter
 * and lights the next button, and any new selection lights it as well. Next stores the adapter's
 * chosen id under "user_type" and replaces this screen with LoginActivity. Until "policy" is
 * stored as "1", the policy dialog is shown, and refusing it closes every task of the app.
 */
package com.solsaro.monitor;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsaro.monitor.adapter.UserTypeAdapter;
import com.solsaro.monitor.bean.UserType;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.solsaro.monitor.weight.PolicyDialog;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.net.common.BasicResponse;
import com.zhpan.idea.utils.RxUtil;
import com.zhpan.idea.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class SelcetUserTypeActivity extends RxAppCompatActivity {

    private RecyclerView mRecycleView;

    private View nextButton;

    /**
     * Shared with mUserTypeAdapter and refilled in place by getUserType.
     */
    private List<UserType> userTypeList = new ArrayList<>();

    private UserTypeAdapter mUserTypeAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.select_user_type);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        mRecycleView = findViewById(R.id.mRecycleView);
        nextButton = findViewById(R.id.nextButton);

        // A saved type means a choice already exists, so the button starts in its pressed look; an
        // empty or missing value gives the normal look.
        String savedType = SPUtils.getString(this, "user_type");
        if (!TextUtils.isEmpty(savedType)){
            nextButton.setBackgroundResource(R.drawable.login_btn_press);
        }else{
            nextButton.setBackgroundResource(R.drawable.login_btn_normal);
        }
        mRecycleView.setLayoutManager(new GridLayoutManager(this, 2));
        mUserTypeAdapter = new UserTypeAdapter(this, userTypeList, savedType);
        mRecycleView.setAdapter(mUserTypeAdapter);

        getUserType();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the adapter reports a non-empty type id.
                String user_type = mUserTypeAdapter.getCurrentTypeId();
                if (!TextUtils.isEmpty(user_type)){
                    SPUtils.putString(SelcetUserTypeActivity.this, "user_type", user_type);
                    Intent intent = new Intent(SelcetUserTypeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // finish removes this screen, so pressing back from login does not return
                    // here.
                    finish();
                }
            }
        });

        mUserTypeAdapter.setSelectedUserTypeListener(new UserTypeAdapter.SelectedUserTypeListener() {
            @Override
            public void selected(String key) {
                nextButton.setBackgroundResource(R.drawable.login_btn_press);
            }
        });

        String savedPolicy = SPUtils.getString(SelcetUserTypeActivity.this, "policy");

        // The dialog is shown when the flag is absent or holds anything other than "1".
        if (TextUtils.isEmpty(savedPolicy) || !savedPolicy.equals("1")) {
            PolicyDialog dialog = new PolicyDialog(SelcetUserTypeActivity.this,
                    R.style.dialog, "",
                    new PolicyDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                            // Confirming records acceptance; declining exits the app at once.
                            if (confirm) {
                                SPUtils.putString(SelcetUserTypeActivity.this, "policy", "1");
                            } else {
                                exitAPP();
                            }
                        }

                        @Override
                        public void privacyClick(Dialog dialog) {
                            Intent intent = new Intent(SelcetUserTypeActivity.this, WebviewActivity.class);
                            intent.putExtra("url", "http://www.policy.example/agreement.html");
                            startActivity(intent);
                        }
                    });
            dialog.setTitle("服务协议和隐私政策")
                    .show();
            // Any dismissal, including ones not made through the two buttons, re-reads the flag
            // and exits the app unless it is "1".
            dialog.setOnDismissListener(di -> {
                String policy = SPUtils.getString(SelcetUserTypeActivity.this, "policy");
                if (TextUtils.isEmpty(policy) || !policy.equals("1")) {
                    exitAPP();
                }
            });
        }
    }

    /**
     * Finishes and removes each task this app owns, which closes all its screens rather than only
     * this activity.
     */
    private void exitAPP() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }

    }


    /**
     * Parses the body as a BasicResponse. Code 0 replaces the list with the returned types and
     * refreshes the grid, and any other code shows the server's message. A request failure logs
     * the error and shows a fixed toast.
     */
    private void getUserType(){
        RetrofitHelper.getApiService()
                .getUserType()
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        String jsonStr = responseBody.string();
                        BasicResponse<List<UserType>> basicResponse = new Gson()
                                .fromJson(jsonStr,
                                        new TypeToken<BasicResponse<List<UserType>>>() {
                                        }.getType());
                        if (basicResponse.getCode() == 0) {
                            List<UserType> userTypes = basicResponse.getResponse();
                            userTypeList.clear();
                            userTypeList.addAll(userTypes);
                            mUserTypeAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(basicResponse.getMessage());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("okhttp", String.valueOf(throwable.getMessage()));
                        ToastUtils.show("获取用户类型失败！");

                    }
                });
    }
}
