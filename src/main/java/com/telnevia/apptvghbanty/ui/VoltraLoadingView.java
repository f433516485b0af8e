package com.telnevia.apptvghbanty.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's loading indicator: an indeterminate spinner, declared in layouts by its class name.
 */
public final class VoltraLoadingView extends ProgressBar {

    public VoltraLoadingView(Context context) {
        super(context);
    }

    public VoltraLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoltraLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
