/*
 * Full-screen search box that returns the typed query to the screen that started it for a result,
 * then closes.
 */
package com.solsaro.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solsaro.monitor.utils.NavigationBarUtil;
import com.solsaro.monitor.utils.StatusBarUtil;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class SearchActivity extends RxAppCompatActivity {

    /**
     * Extra key for the query text, and the custom result code. Callers must check for 2001 in
     * onActivityResult, because RESULT_OK is never set.
     */
    public static final String RESPONE_KEY = "RESPONE_KEY";
    public static final int RESPONE_CODE = 2001;

    private EditText searchEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.initActivity(this);
        setContentView(R.layout.search_activity);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        searchEditText = findViewById(R.id.searchEditText);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits. Returning true consumes it, while
                // other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEditText.clearFocus();
                    Intent data = new Intent();
                    data.putExtra(RESPONE_KEY,searchEditText.getText().toString());
                    setResult(RESPONE_CODE,data);
                    finish();
                    return true;
                }
                return false;
            }
        });


        // Cancelling finishes without setResult, so the caller receives RESULT_CANCELED and no
        // query.
        findViewById(R.id.cancleTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
