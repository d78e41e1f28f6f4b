/*
 * Title, content and listener are stored first and applied in onCreate, which reads them once when
 * the dialog is first created, so they must be set before the first show. Agree and decline both
 * reach onClick, which tells them apart by view id; a tap on the link goes to privacyClick
 * instead.
 */
package com.solsaro.monitor.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solsaro.monitor.R;

/**
 * The service agreement: title, text with a tappable 《服务协议和隐私政策》 link, and agree and
 * decline buttons. What each does is up to the OnCloseListener; the dialog does not close itself.
 */
public class PolicyDialog extends Dialog implements View.OnClickListener {
    /**
     * The link appears only where the content contains this exact text.
     */
    private static final String LINK_TEXT = "《服务协议和隐私政策》";
    private static final String DEFAULT_CONTENT = "欢迎使用！我们依据相关法律法规制定了" + LINK_TEXT
            + "，请您在使用前仔细阅读并充分理解。如您同意，请点击“同意”开始使用我们的服务。";

    private String title;
    private String content;
    private OnCloseListener listener;

    /**
     * The listener may be null; then the buttons and the link do nothing.
     */
    public PolicyDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    /**
     * Only stored here and applied in onCreate; an empty or null title keeps the layout's own
     * title, and returning this allows chaining.
     */
    public PolicyDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_policy);
        // A touch outside never closes it; the back key is not affected by this setting.
        setCanceledOnTouchOutside(false);
        TextView titleTextView = findViewById(R.id.policyTitle);
        TextView contentTextView = findViewById(R.id.policyContent);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        // An empty content shows the default text. The link is whichever part reads LINK_TEXT.
        String text = TextUtils.isEmpty(content) ? DEFAULT_CONTENT : content;
        SpannableString spannable = new SpannableString(text);
        // Only the first occurrence becomes a link; when the text is absent the content is shown
        // without one.
        int start = text.indexOf(LINK_TEXT);
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.privacyClick(PolicyDialog.this);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Only the link color changes and the underline is turned off; the tap
                    // handling is unaffected.
                    ds.setColor(Color.parseColor("#f26a3c"));
                    ds.setUnderlineText(false);
                }
            }, start, start + LINK_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentTextView.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.policyAgree).setOnClickListener(this);
        findViewById(R.id.policyDecline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // confirm is true only for the agree button; any other view using this listener counts
            // as decline.
            listener.onClick(this, v.getId() == R.id.policyAgree);
        }
    }

    /**
     * Both methods receive the dialog itself, so the listener can dismiss it.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);

        void privacyClick(Dialog dialog);
    }
}
