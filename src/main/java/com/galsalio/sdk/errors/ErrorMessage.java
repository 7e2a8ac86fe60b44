/*
 * Pairs a tracking code with title and message string resources and builds AlertDialogs from them.
 * The fixed errors are shared static instances. The NetworkError constructor makes a new instance
 * that borrows the text of a matching known error but keeps the network's own code. debuggingText
 * is public and mutable, so setDebugText on a shared constant changes it for every later use of
 * that constant.
 */
package com.galsalio.sdk.errors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.galsalio.sdk.R;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.network.event.NetworkError;

/**
 * An error shown to the user: a code for tracking, a title and a message. In debug mode the
 * dialog shows the debugging text as well.
 */
public class ErrorMessage {

    /** The label of the button that closes an error dialog. */
    public static final int DEFAULT_OK = R.string.galsalio_general_okbutton_text;

    /**
     * Each constant's code is the string tracked for it. The title and message are resource ids,
     * turned into text only when a dialog is built.
     */
    public static final ErrorMessage START_NO_CONNECTION = new ErrorMessage("start_no_connection",
            R.string.galsalio_error_connection_title, R.string.galsalio_error_connection_message);
    public static final ErrorMessage CONTENT_MISSING = new ErrorMessage("content_missing",
            R.string.galsalio_error_content_missing_title, R.string.galsalio_error_content_missing_message);
    public static final ErrorMessage JOB_INVALID_HD_LINK = new ErrorMessage("job_invalid_hd_link",
            R.string.galsalio_error_video_title, R.string.galsalio_error_hd_link_message);
    public static final ErrorMessage JOB_INVALID_PREVIEW_LINK = new ErrorMessage("job_invalid_preview_link",
            R.string.galsalio_error_video_title, R.string.galsalio_error_preview_link_message);
    public static final ErrorMessage UPLOAD_TIMEOUT = new ErrorMessage("upload_timeout",
            R.string.galsalio_error_video_title, R.string.galsalio_error_upload_timeout_message);
    public static final ErrorMessage PURCHASE_ERROR = new ErrorMessage("purchase_error",
            R.string.galsalio_error_purchase_title, R.string.galsalio_error_purchase_message);
    public static final ErrorMessage PURCHASE_IAB_INIT_FAIL = new ErrorMessage("purchase_iab_init_fail",
            R.string.galsalio_error_purchase_title, R.string.galsalio_error_purchase_iab_message);
    public static final ErrorMessage PURCHASE_ITEM_UNAVAILABLE = new ErrorMessage("purchase_item_unavailable",
            R.string.galsalio_error_purchase_title, R.string.galsalio_error_purchase_unavailable_message);
    public static final ErrorMessage PURCHASE_NO_ACCOUNT = new ErrorMessage("purchase_no_account",
            R.string.galsalio_error_purchase_title, R.string.galsalio_error_purchase_no_account_message);
    public static final ErrorMessage PURCHASE_USER_CANCELLED = new ErrorMessage("purchase_user_cancelled",
            R.string.galsalio_error_purchase_cancelled_title, R.string.galsalio_error_purchase_cancelled_message);
    public static final ErrorMessage SHOP_NO_GOOGLE_PLAY_ACCT = new ErrorMessage("shop_no_google_play_acct",
            R.string.galsalio_error_no_store_account_title, R.string.galsalio_error_no_store_account_message);
    public static final ErrorMessage VIDEO_DOWNLOAD_FAIL = new ErrorMessage("video_download_fail",
            R.string.galsalio_error_download_title, R.string.galsalio_error_download_message);
    public static final ErrorMessage VIDEO_DOWNLOAD_FOR_SHARE_FAIL = new ErrorMessage("video_download_for_share_fail",
            R.string.galsalio_error_download_title, R.string.galsalio_error_download_for_share_message);
    public static final ErrorMessage VIDEO_PLAY_FAIL = new ErrorMessage("video_play_fail",
            R.string.galsalio_error_video_title, R.string.galsalio_error_play_message);

    private final String mCode;
    private final int mTitleResId;
    private final int mMessageResId;
    /**
     * Extra detail that is appended only in debug mode; null leaves the message unchanged.
     */
    public String debuggingText;

    private ErrorMessage(String code, int titleResId, int messageResId) {
        mCode = code;
        mTitleResId = titleResId;
        mMessageResId = messageResId;
    }

    /**
     * These are private, so only forNetworkCode hands them out, and the NetworkError constructor
     * copies their texts rather than exposing the instances.
     */
    private static final ErrorMessage UPLOAD_FAIL = new ErrorMessage("upload_fail",
            R.string.galsalio_error_video_title, R.string.galsalio_error_upload_message);
    private static final ErrorMessage GENERAL = new ErrorMessage("general",
            R.string.galsalio_error_title, R.string.galsalio_error_message);

    /** An error from the network: the text of the matching known error, or a general one; the network's code is kept. */
    public ErrorMessage(NetworkError error) {
        // The known error only lends its texts. For example, ERROR_AUDIO_UPLOAD_FAIL shows the
        // upload-failed texts but keeps the network's code rather than upload_fail. A null code
        // falls through to GENERAL, because each check calls equals on the constant.
        ErrorMessage known = forNetworkCode(error.code);
        mCode = error.code;
        mTitleResId = known.mTitleResId;
        mMessageResId = known.mMessageResId;
        debuggingText = error.debugText;
    }

    private static ErrorMessage forNetworkCode(String code) {
        // Both socket errors map to the no-connection texts; any code not listed here gets the
        // general texts.
        if (NetworkError.ERROR_SOCKET_CONNECTION.equals(code)
                || NetworkError.ERROR_SOCKET_CONNECTION_CERTIFICATE.equals(code)) {
            return START_NO_CONNECTION;
        }
        if (NetworkError.ERROR_HD_LINK_FAIL.equals(code)) {
            return JOB_INVALID_HD_LINK;
        }
        if (NetworkError.ERROR_AUDIO_UPLOAD_FAIL.equals(code) || NetworkError.ERROR_IMAGE_UPLOAD_FAIL.equals(code)) {
            return UPLOAD_FAIL;
        }
        return GENERAL;
    }

    public ErrorMessage setDebugText(String text) {
        debuggingText = text;
        return this;
    }

    /** The code tracked when the error is shown in the activity. */
    public String getErrorCode(Activity activity) {
        // The activity is not used; the same code is returned for any activity.
        return mCode;
    }

    /** The error's dialog with a neutral OK button that closes it (a caller may set its own listener on it). */
    public AlertDialog.Builder getDialog(Context context) {
        // A null listener on the neutral button still closes the dialog when the button is tapped.
        return getDialogNoButton(context).setNeutralButton(DEFAULT_OK, null);
    }

    public AlertDialog.Builder getDialogNoButton(Context context) {
        String message = context.getString(mMessageResId);
        // For example, code video_play_fail with debugging text timeout shows the play message, a
        // blank line, then video_play_fail: timeout.
        if (GalsalioContext.isDebugMode && debuggingText != null) {
            message += "\n\n" + mCode + ": " + debuggingText;
        }
        // The builder is returned without being shown, so callers can add buttons before calling
        // show().
        return new AlertDialog.Builder(context).setTitle(mTitleResId).setMessage(message);
    }
}
