package com.galsalio.sdk.errors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import com.galsalio.sdk.network.event.NetworkError;

// SKELETON
public class ErrorMessage {
    public ErrorMessage(NetworkError p0) {
    }
    public static final ErrorMessage CONTENT_MISSING = null;
    public static int DEFAULT_OK;
    public static final ErrorMessage JOB_INVALID_HD_LINK = null;
    public static final ErrorMessage JOB_INVALID_PREVIEW_LINK = null;
    public static final ErrorMessage PURCHASE_ERROR = null;
    public static final ErrorMessage PURCHASE_IAB_INIT_FAIL = null;
    public static final ErrorMessage PURCHASE_ITEM_UNAVAILABLE = null;
    public static final ErrorMessage PURCHASE_NO_ACCOUNT = null;
    public static final ErrorMessage PURCHASE_USER_CANCELLED = null;
    public static final ErrorMessage SHOP_NO_GOOGLE_PLAY_ACCT = null;
    public static final ErrorMessage START_NO_CONNECTION = null;
    public static final ErrorMessage UPLOAD_TIMEOUT = null;
    public static final ErrorMessage VIDEO_DOWNLOAD_FAIL = null;
    public static final ErrorMessage VIDEO_DOWNLOAD_FOR_SHARE_FAIL = null;
    public static final ErrorMessage VIDEO_PLAY_FAIL = null;
    public String debuggingText;
    public AlertDialog.Builder getDialog(Context p0) {
        return null;
    }
    public AlertDialog.Builder getDialogNoButton(FragmentActivity p0) {
        return null;
    }
    public String getErrorCode(Activity p0) {
        return null;
    }
    public ErrorMessage setDebugText(String p0) {
        return null;
    }
}
