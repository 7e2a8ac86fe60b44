package com.galsalio.sdk.ui.base;

import android.os.Bundle;

// SKELETON
public abstract class BaseEntryPointActivity extends BaseActivity {
    public BaseEntryPointActivity() {
    }
    protected void onSafeCreate(Bundle p0) {
    }
    protected void onSafeStart() {
    }
}
