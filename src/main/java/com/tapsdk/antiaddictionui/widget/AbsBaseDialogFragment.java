/*
 * Subclasses supply a layout id and two hooks, while the base fixes the order they run in and the
 * window's look. Because both hooks run from onCreateView, they run again whenever the view is
 * recreated.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tapsdk.antiaddictionui.constant.Constants;

/**
 * Base of the library's dialogs: no title, a window of Constants.DialogSize, and the arguments read
 * (handleArgumentsData) before the layout is inflated and bound (initView).
 */
public abstract class AbsBaseDialogFragment extends DialogFragment {

    public abstract int layoutResId();

    public abstract void initView(View rootView);

    public abstract void handleArgumentsData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handleArgumentsData();
        View rootView = inflater.inflate(layoutResId(), container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart because the dialog's window exists by then; both sides are given in dp
        // and override the layout's own size.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(dp2px(Constants.DialogSize.DIALOG_WIDTH), dp2px(Constants.DialogSize.DIALOG_HEIGHT));
        }
    }

    private int dp2px(int dp) {
        // Scales by display density and truncates, e.g. 300 dp at density 2.75 gives 825 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
