/*
 * Builder inflates the sheet layout once when it is created and fills it as its methods are
 * called; create() puts that view into a new dialog and applies the window settings. Rows appear
 * in the order addMenu was called, so the first call gives the top row. Row and cancel listeners
 * receive only the clicked view and nothing here dismisses the sheet, so a listener that should
 * close it has to call dismiss itself.
 */
package com.solsaro.monitor.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsaro.monitor.R;

/**
 * A menu sheet at the bottom of the screen: one row per menu item, then a cancel row. Built with
 * Builder; each row runs the listener it was added with.
 */
public class ButtomDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create.
     */
    private ButtomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private LinearLayout menuLayout;
        private TextView cancelTextView;
        private View contentView;
        /**
         * Defaults: a touch outside closes the sheet and the screen behind it is dimmed.
         */
        private boolean canCancel = true;
        private boolean shadow = true;

        public Builder(Context context) {
            this.context = context;
            // Inflated without a parent, so the sheet's width and height come from the window
            // layout set in create.
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_buttom, null);
            menuLayout = contentView.findViewById(R.id.menuLayout);
            cancelTextView = contentView.findViewById(R.id.cancelTextView);
        }

        public Builder addMenu(String text, View.OnClickListener listener) {
            // Inflated against menuLayout only so the row's layout params apply, then added
            // explicitly on the next lines.
            View item = LayoutInflater.from(context).inflate(R.layout.item_buttom_dialog, menuLayout, false);
            TextView menuTextView = item.findViewById(R.id.menuTextView);
            menuTextView.setText(text);
            menuTextView.setOnClickListener(listener);
            menuLayout.addView(item);
            return this;
        }

        /**
         * Whether a touch outside the sheet closes it.
         */
        public Builder setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        /**
         * Whether the screen behind the sheet is dimmed.
         */
        public Builder setShadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelTextView.setText(text);
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            cancelTextView.setOnClickListener(listener);
            return this;
        }

        public ButtomDialog create() {
            ButtomDialog dialog = new ButtomDialog(context);
            // A window feature must be requested before content is set, so this call has to stay
            // ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(canCancel);
            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own background and shape show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full screen width, with height matching the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!shadow) {
                // Dialog windows dim by default, so no dimming needs clearing this flag.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return dialog;
        }
    }
}
