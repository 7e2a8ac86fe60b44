package com.localytics.android;

import android.app.Activity;

// SKELETON
public class PushTrackingActivity extends android.app.Activity {

}
