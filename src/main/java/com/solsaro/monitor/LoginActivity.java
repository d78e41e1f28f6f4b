/*
 * Collects a company, a user name and a password, posts them as one JSON login request, and on
 * success stores the returned token and hands over to MainActivity. The company is read from
 * shared preferences at start-up and can be replaced by a pick in SelectedCompanyActivity, which
 * reports back through onActivityResult. showCompany redraws the label after either source.
 * loginAgain is the static way back in from other screens when the server answers with errors.
 */
package com.solsaro.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsaro.monitor.bean.Company;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.utils.RxUtil;
import com.zhpan.idea.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Logs in with the stored company, a user name and a password. The token from the reply is kept
 * as "CONTEXT_TOKEN" and the main screen opens.
 */
public class LoginActivity extends RxAppCompatActivity {

    /**
     * Request code for the company picker, checked in onActivityResult.
     */
    private static final int REQUEST_COMPANY = 1001;

    private TextView companyTextView;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private Company company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        companyTextView = findViewById(R.id.companyTextView);
        userNameEditText = findViewById(R.id.userNameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);

        // A stored company restores the previous pick; when nothing is stored, company stays null
        // and login refuses to run until one is chosen.
        String selectedJson = SPUtils.getString(this, "selected_company");
        if (!TextUtils.isEmpty(selectedJson)) {
            company = new Gson().fromJson(selectedJson, Company.class);
        }
        showCompany();

        companyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, SelectedCompanyActivity.class), REQUEST_COMPANY);
            }
        });
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void showCompany() {
        // A null company shows the select-company prompt instead of a name.
        companyTextView.setText(company == null ? "请选择公司" : company.getName());
    }

    /**
     * SelectedCompanyActivity has already stored the pick under "selected_company"; the extra is
     * only used to show it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides the request code, the result code must be exactly 1001; a cancelled picker or
        // any other code keeps the current company and label.
        if (requestCode == REQUEST_COMPANY && resultCode == 1001 && data != null) {
            company = (Company) data.getSerializableExtra("selected_company");
            showCompany();
        }
    }

    /**
     * Sends {"username","password","baseid"} as JSON. A reply with "errors" shows the server's
     * message; otherwise data.token is stored.
     */
    private void login() {
        // Only the user name is trimmed; the password is sent exactly as typed, spaces included.
        String userName = userNameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // Checks run company, user name, then password; the first one missing shows its toast and
        // no request is sent.
        if (company == null) {
            ToastUtils.show("请选择公司");
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show("请输入密码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        map.put("password", password);
        // The body becomes e.g. {"username":"a","password":"b","baseid":"<company id>"}; HashMap
        // gives no key order, which JSON does not need.
        map.put("baseid", company.getId());
        RetrofitHelper.getApiService()
                .login(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)))
                .compose(RxUtil.rxSchedulerHelper(this, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // An exception here, such as unparsable JSON, an empty errors array or a
                        // missing data.token, goes to the error consumer below and shows the
                        // generic login-failed toast.
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        if (jsonObject.has("errors")) {
                            // Only the first error is shown; if it has no message, the
                            // login-failed text is used instead.
                            ToastUtils.show(jsonObject.getJSONArray("errors").getJSONObject(0).optString("message", "登录失败"));
                            return;
                        }
                        String token = jsonObject.getJSONObject("data").getString("token");
                        SPUtils.putString(LoginActivity.this, "CONTEXT_TOKEN", token);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes the login screen, so Back from the main screen does
                        // not return here.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("登录失败");
                    }
                });
    }

    /** A lost session: clears the stored token and starts this screen as a new task, with no way back. */
    public static void loginAgain(Context context) {
        // The token is overwritten with null before the restart, so the old session is dropped
        // first.
        SPUtils.putString(context, "CONTEXT_TOKEN", null);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK, which only takes
        // effect together with NEW_TASK, removes every activity already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
