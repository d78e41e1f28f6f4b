// Stand-in for the com.zhpan.idea helper library (BaseDialogFragment), which no registry reachable
// here serves. Written from the app's calls only.
//
// How to subclass: call super(DialogPosition.CENTER90, cancelable) from your constructor (cancelable
// false = back and outside taps do not close it), inflate your layout in onCreateView as with any
// DialogFragment, and show it with show(fragmentManager, tag). The dialog has no title and, in
// onStart, its window is centred at 90% of the screen width with the content's height.
package com.zhpan.idea.utils;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    public enum DialogPosition {
        CENTER90
    }

    private DialogPosition position;

    public BaseDialogFragment(DialogPosition position, boolean cancelable) {
        this.position = position;
        setCancelable(cancelable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null && (position == null || position == DialogPosition.CENTER90)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            window.setLayout((int) (width * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
