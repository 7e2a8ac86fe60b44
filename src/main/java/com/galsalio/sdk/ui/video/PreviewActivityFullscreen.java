package com.galsalio.sdk.ui.video;

import com.galsalio.sdk.ui.base.BaseActivity;

// SKELETON
public class PreviewActivityFullscreen extends com.galsalio.sdk.ui.base.BaseActivity {

}
