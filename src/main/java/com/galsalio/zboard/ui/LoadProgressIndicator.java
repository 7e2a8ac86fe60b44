package com.galsalio.zboard.ui;

import android.widget.ProgressBar;
import android.widget.TextView;
import com.galsalio.sdk.ui.intro.IProgressIndicator;

// SKELETON
public class LoadProgressIndicator implements com.galsalio.sdk.ui.intro.IProgressIndicator {
    public LoadProgressIndicator(TextView p0, ProgressBar p1) {
    }
}
