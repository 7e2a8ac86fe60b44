package com.galsalio.sdk.ui.intro;

import android.content.Intent;
import com.galsalio.sdk.ui.base.BaseActivity;

// SKELETON
public abstract class SplashActivity extends com.galsalio.sdk.ui.base.BaseActivity {
    public SplashActivity() {
    }
    public IProgressIndicator mProgressIndicator;
    protected void exitSplashScreen(boolean p0) {
    }
    protected IProgressIndicator getProgressIndicator() {
        return null;
    }
    public void loadAppData() {
    }
    public void setDefaultLaunchIntent(Intent p0) {
    }
}
