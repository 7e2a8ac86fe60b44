/*
 * Runs an input method whose view shows a grid of animation items instead of letter keys.
 * onCreateInputView inflates the layout and checks storage and microphone permissions. It then
 * either builds the list at once or first loads app data, and in that case the onLoadComplete
 * callback calls setUpContent. Recording, upload and download callbacks from
 * AnimationPickerController drive updateBar, which switches the bottom area between the nav bar,
 * the recording bar and the progress views. A finished video link goes through changeOutput, which
 * commits the URL and, for two recognized messenger packages, downloads the video so
 * onDownloadComplete can share it. mIsJobCancelled, set by cancelSending and cleared when
 * recording starts, blocks a pending share.
 */
package com.galsalio.zboard.keyboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tonicartos.superslim.LayoutManager;
import com.galsalio.sdk.core.AppDataUtil;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.VideoData;
import com.galsalio.sdk.models.job.AudioData;
import com.galsalio.sdk.models.job.JobCreator;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.service.INetworkServiceInterface;
import com.galsalio.sdk.share.ShareApp;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;
import com.galsalio.sdk.ui.keyboard.DummyDownloadAndShare;
import com.galsalio.sdk.ui.keyboard.KeyboardController;
import com.galsalio.sdk.ui.keyboard.KeyboardSetupActivity;
import com.galsalio.sdk.ui.keyboard.animationpicker.AnimationPickerController;
import com.galsalio.sdk.ui.keyboard.animationpicker.adapters.KeyboardStoryListAdapter;
import com.galsalio.sdk.ui.video.adapters.VideoListItemController;
import com.galsalio.sdk.ui.video.controller.SharingController;
import com.galsalio.sdk.ui.widgets.AudioLevelView;
import com.galsalio.sdk.utils.permissions.AppPermissions;
import com.galsalio.zboard.R;
import com.galsalio.zboard.config.Galsalio2Init;

@SuppressLint("NewApi")
public class GalsalioKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener,
        View.OnAttachStateChangeListener, AppDataUtil.IAppDataListener, AnimationPickerController.AnimationListener {

    protected static final String TAG = DefaultLogger.makeLogTag(GalsalioKeyboard.class);

    /**
     * Data
     */
    private INetworkServiceInterface mServiceConnection;
    private AnimationPickerController mAnimationPickerController;
    private KeyboardStoryListAdapter emojiKeyboardAdapter;
    /**
     * Lets the anonymous click listeners reach the service's own window and system services.
     */
    private GalsalioKeyboard galsalioKeyboard = this;
    /**
     * Ordinals of ShareApp values, compared with the int that messenger() returns for the current
     * editor's package.
     */
    private final int WHATSAPP = ShareApp.WHATSAPP.ordinal();
    private final int FB_MESSENGER = ShareApp.FACEBOOK_MESSENGER.ordinal();
    private final int EMOJI_MODE = 1;
    /**
     * Reset to EMOJI_MODE each time the input view is created.
     */
    public int keyboardMode = EMOJI_MODE;

    /**
     * Chooses what the permission button opens: APP_PERMISSION_MODE opens the app details settings
     * screen, APP_USAGE_MODE the usage access settings. onCreateInputView sets the first.
     */
    private int permissionMode;
    /**
     * Only recordPermission has an explicit initializer; onCreateInputView sets all three by API
     * level before the permission checks run.
     */
    private boolean writePermission, trackingPermission, recordPermission = false;
    private int APP_PERMISSION_MODE = 1000;
    private int APP_USAGE_MODE = 1001;


    /**
     * Views
     */
    private RecyclerView mGalsalioGrid;
    private TextView mToolTip;
    private ImageButton keyboard, delete;

    private Button enable, create;
    private View mEmptyView;
    private View writePermissionView;
    private View mLoadingView, mLoadingFailedView;

    private View mNavBar;
    private View mRecordingBar;
    private View mCountdownView;
    private TextView mTimeTextView;
    private AudioLevelView mAudioView;
    private View mSendProgressView;
    private ProgressBar mSendProgress;
    private View mPrepareProgress;
    private ImageButton mCancelSending;

    /**
     * Window token of the input view, taken on attach. It is kept so onLoadComplete can hand it to
     * a controller that is created after the view was already attached.
     */
    private IBinder mKeyboardToken;
    private AppDataUtil mAppDataUtil;
    private VideoListItemController mVideoController;

    /**
     * Checked in onDownloadComplete; while true, a finished download is not shared.
     */
    private boolean mIsJobCancelled;

    @Override
    public View onCreateInputView() {
        // The application context is used here only to read the waveform colors.
        final Context ctx = getApplication();

        keyboardMode = EMOJI_MODE;

        View view = getLayoutInflater().inflate(R.layout.galsalio_keyboard, null);
        // Registers onViewAttachedToWindow so the window token can be captured once the view is
        // shown.
        view.addOnAttachStateChangeListener(this);

        mGalsalioGrid = (RecyclerView) view.findViewById(R.id.zoobies_list);
        mToolTip = (TextView) view.findViewById(R.id.keyboard_tool_tip);
        keyboard = (ImageButton) view.findViewById(R.id.keyboard);
        delete = (ImageButton) view.findViewById(R.id.back);

        mNavBar = view.findViewById(R.id.nav_bar);
        mRecordingBar = view.findViewById(R.id.keyboard_recording_bar);
        mCountdownView = view.findViewById(R.id.countdown);
        mTimeTextView = (TextView) view.findViewById(R.id.countdown_time);
        mAudioView = (AudioLevelView) view.findViewById(R.id.audio_level_view);
        mPrepareProgress = view.findViewById(R.id.prepare_progress);
        mSendProgressView = view.findViewById(R.id.sending_progress_bar);
        mSendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
        mCancelSending = (ImageButton) view.findViewById(R.id.cancel_action);

        // All three AudioLevelView colors get the same neutral color.
        mAudioView.setColors(ctx.getResources().getColor(R.color.neutral_light),
                ctx.getResources().getColor(R.color.neutral_light),
                ctx.getResources().getColor(R.color.neutral_light));

        writePermissionView = view.findViewById(R.id.write_permissions);
        enable = (Button) writePermissionView.findViewById(R.id.create_button);
        enable.setClickable(true);

        enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any other permissionMode value makes the button do nothing.
                if (permissionMode == APP_PERMISSION_MODE)
                    requestPermission();
                else if (permissionMode == APP_USAGE_MODE){
                    requestUsagePermission();
                }

            }
        });

        mEmptyView = view.findViewById(R.id.empty_keyboard);
        mLoadingView = view.findViewById(R.id.body_loading_bar);
        mLoadingFailedView = view.findViewById(R.id.loading_failed);

        create = (Button) mEmptyView.findViewById(R.id.create_button);
        create.setClickable(true);

        create.setOnClickListener(new  View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Opens another installed package rather than an activity of this app.
                Intent openGalsalio = getPackageManager()
                        .getLaunchIntentForPackage("com.galsalio.zoobecam");
                // The intent is null when that app is not installed.
                if (openGalsalio != null)
                    startActivity(openGalsalio);
            }
        });

        keyboard.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View view) {
                // Any failure, including one thrown by the window lookup, is only logged, and this
                // keyboard stays active.
                try {
                    // Switch back to the input method used before this keyboard
                    InputMethodManager imm = (InputMethodManager) galsalioKeyboard.getSystemService(INPUT_METHOD_SERVICE);
                    // The token comes from the attributes of the dialog window that hosts the
                    // input view.
                    IBinder token = galsalioKeyboard.getWindow().getWindow().getAttributes().token;
                    imm.switchToLastInputMethod(token);
                } catch (Throwable t) {
                    Log.e(TAG, "cannot set the previous input method:");
                    t.printStackTrace();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // "#EMPTY#" is a sentinel that makes changeOutput select all and replace the field
                // with empty text instead of committing it.
                changeOutput("#EMPTY#", null, null);
            }
        });

        mCancelSending.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelSending();
            }
        });

        // Above API 22, permissions are granted at runtime, so the flags start false. On older
        // releases they are granted at install, so they start true.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
            writePermission = false;
            trackingPermission = false;
            recordPermission = false;
        }else {
            trackingPermission = true;
            writePermission = true;
            recordPermission = true;
        }
        permissionMode = APP_PERMISSION_MODE;
        // Both checks use mGalsalioGrid and writePermissionView found above. A missing storage or
        // microphone permission hides the grid and shows the prompt view.
        writePermission();
        recordPermission();

        // Without an initialized context, the list is built later from onLoadComplete, after
        // loadAppData finishes.
        if (!GalsalioContext.isInitialized()){
            initializeApp();
        }else{
            setUpContent();
        }

        return view;
    }

    /**
     * Initializes the shared context, keeps an existing JobCreator or stores a new one, then
     * starts loading app data with this service as listener.
     */
    private void initializeApp(){
        Galsalio2Init.init(getApplication(), false);
        JobCreator job = GalsalioContext.getInstance().getJob();
        if (job == null){
            job = new JobCreator();
        }
        GalsalioContext.getInstance().setJob(job);

        mAppDataUtil = new AppDataUtil(getApplication());
        mAppDataUtil.setListener(this);
        // The load reports back through onLoadStarted and onLoadComplete.
        mAppDataUtil.loadAppData();
    }

    private void setUpContent(){
        // The controller must exist first because the adapter is constructed with it.
        initControllers();

        emojiKeyboardAdapter = new KeyboardStoryListAdapter(getApplicationContext(),
                mAnimationPickerController);
        setUpAdapter();
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowShown() {
        super.onWindowShown();
    }

    /**
     * Cancelling here stops any recording and sets mIsJobCancelled, so a download that finishes
     * after the editor closes is not shared.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        cancelRecording();
        cancelSending();
    }

    @Override
    public void onDestroy() {
        // Null when the view was never created or the data load never succeeded.
        if (mAnimationPickerController != null) {
            mAnimationPickerController.deinit();
        }
        super.onDestroy();
    }

    private void initControllers() {
        // A recreated input view replaces the controller of the previous one.
        if (mAnimationPickerController != null) {
            mAnimationPickerController.deinit();
        }
        mAnimationPickerController = new AnimationPickerController(getApplicationContext());
        mAnimationPickerController.init();
        mAnimationPickerController.setListener(this);

        mVideoController = new VideoListItemController(getApplicationContext());
    }

    /**
     * Points the waveform view at the controller's current audio data. It does nothing before the
     * view or the controller exists.
     */
    private void initAudioView() {
        if (mAudioView != null && mAnimationPickerController != null) {
            mAudioView.resume(mAnimationPickerController.audioController.getAudioData());
        }
    }

    /**
     * Does nothing until setUpContent has built the adapter. Otherwise it attaches the adapter
     * through a sectioned LayoutManager, hides the empty view and starts loading stories, with the
     * adapter driving mLoadingView.
     */
    private void setUpAdapter() {
        if (emojiKeyboardAdapter != null) {
            emojiKeyboardAdapter.setLoadingView(mLoadingView);
            Context context = getApplicationContext();
            LayoutManager layoutManager = new LayoutManager.Builder(context)
                    .addAdapter(emojiKeyboardAdapter)
                    .build();
            mGalsalioGrid.setLayoutManager(layoutManager);
            mGalsalioGrid.setAdapter(emojiKeyboardAdapter);
            mGalsalioGrid.setItemAnimator(new DefaultItemAnimator());
            mEmptyView.setVisibility(View.INVISIBLE);
            emojiKeyboardAdapter.loadStories();
        }
    }

    /**
     * Without an input connection, nothing is written or tracked. The "#EMPTY#" sentinel clears
     * the field. Any other input is committed as text or used to download and share videoData, and
     * the share is then tracked.
     */
    public void changeOutput(String input, VideoData videoData, String source) {
        InputConnection ic = getCurrentInputConnection();

        if (ic != null) {
            // input must be non-null here.
            if (input.equals("#EMPTY#")) {
                // Clear the whole text field
                ic.performContextMenuAction(android.R.id.selectAll);
                ic.commitText("", 1);
            } else {
                int keyBoardApp;
                // Both branches map the editor's package name through messenger(), so shareApp is
                // set only for the two recognized packages.
                if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1){
                    keyBoardApp = getCurrentMessengerMarshmallow();
                }else{
                    keyBoardApp = getCurrentMessengerBelowMarshmallow();
                }

                ShareApp shareApp = null;
                if (keyBoardApp == FB_MESSENGER) {
                    shareApp = ShareApp.FACEBOOK_MESSENGER;
                } else if (keyBoardApp == WHATSAPP) {
                    shareApp = ShareApp.WHATSAPP;
                }

                if (shareApp != null && videoData != null) {
                    // Without storage permission, the setup activity is opened and the link is
                    // committed as plain text. onDownloadComplete is called with a null ShareApp,
                    // so the progress bar completes and nothing is shared.
                    if (!AppPermissions.hasPermissions(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        onPermissionsRequired();
                        ic.commitText(input, 1);
                        onDownloadComplete(videoData, null);
                    } else {
                        downloadVideo(shareApp, videoData, source);
                    }

                } else {
                    // For other apps, or when there is no video, the text is committed.
                    // onDownloadComplete then only fills the progress bar and refreshes, because
                    // its ShareApp is null.
                    ic.commitText(input, 1);
                    onDownloadComplete(videoData, null);
                }
                // Runs for every non-clearing output, including plain text where videoData is
                // null.
                GalsalioContext
                        .getInstance()
                        .getTracker()
                        .trackLocalytics(
                                LocalyticsEvent.SHARE(videoData,"keyboard"));
            }
        }
    }

    /**
     * Sets isDownloading so updateBar shows the progress views. It also publishes the share target
     * in KeyboardController's static fields before the download starts.
     */
    private void downloadVideo(ShareApp shareApp, VideoData videoData, String source){
        mAnimationPickerController.isDownloading = true;
        KeyboardController.videoData = videoData;
        KeyboardController.shareApp = shareApp;
        KeyboardController.source = source;
        mVideoController.downloadVideo(videoData);
    }

    /**
     * Returns 0 for any package other than the two listed.
     */
    private int messenger(String app) {
        switch (app) {
            case "com.whatsapp":
                return WHATSAPP;
            case "com.facebook.orca":
                return FB_MESSENGER;
        }
        return 0;
    }

    private int getCurrentMessengerMarshmallow(){
        EditorInfo attribute = getCurrentInputEditorInfo();
        String applicationPackageName = attribute.packageName;
        Log.d( TAG, "Keyboard app " + applicationPackageName );
        return messenger(applicationPackageName);
    }

    private int getCurrentMessengerBelowMarshmallow() {
        EditorInfo attribute = getCurrentInputEditorInfo();
        String applicationPackageName = attribute.packageName;
        Log.d( TAG, "Keyboard app " + applicationPackageName );
        return messenger(applicationPackageName);
    }

    /**
     * The key-action callbacks below are empty; this keyboard handles no key events.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Only sets the flag when the permission is held. Otherwise it swaps the grid for the
     * permission prompt.
     */
    private void writePermission() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            writePermission = true;
        } else {
            mGalsalioGrid.setVisibility(View.INVISIBLE);
            writePermissionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same prompt view as writePermission(), so a missing microphone permission shows the
     * same screen.
     */
    private void recordPermission() {
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            writePermission = true;
        } else {
            mGalsalioGrid.setVisibility(View.INVISIBLE);
            writePermissionView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPermission(String permission) {
        return AppPermissions.hasPermissions(getApplicationContext(), permission);
    }

    /**
     * Hides the prompt and restores the grid before leaving for settings. FLAG_ACTIVITY_NEW_TASK
     * is needed to start an activity from a service context. The other two flags keep the settings
     * screen out of history and recents.
     */
    private void requestPermission() {
        writePermissionView.setVisibility(View.INVISIBLE);
        mGalsalioGrid.setVisibility(View.VISIBLE);

        Intent appPermissions = new Intent();
        appPermissions.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appPermissions.addCategory(Intent.CATEGORY_DEFAULT);
        appPermissions.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        appPermissions.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appPermissions.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY);
        appPermissions.addFlags(
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getApplicationContext().startActivity(appPermissions);
    }

    /**
     * Opens the usage access settings by action string; the new-task flag is needed because the
     * caller is a service.
     */
    private void requestUsagePermission() {
        writePermissionView.setVisibility(View.INVISIBLE);
        mGalsalioGrid.setVisibility(View.VISIBLE);

        Intent permission = new Intent( "android.settings.USAGE_ACCESS_SETTINGS");
        permission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(permission);
    }

    /**
     * Marks the shared context as running inside the keyboard and tracks a launch each time input
     * is requested. The null checks let this run before the context is initialized.
     */
    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        GalsalioContext.isInStandAloneMode = false;
        if (GalsalioContext.getInstance() != null &&
                GalsalioContext.getInstance().getTracker() != null) {
            GalsalioContext.getInstance().getTracker()
                    .trackLocalytics(LocalyticsEvent.KEYBOARD_LAUNCH());
        }
        return super.onShowInputRequested(flags, configChange);
    }

    /**
     * The FACEBOOK_MESSENGER target goes through the DummyDownloadAndShare activity, which
     * receives the video, target and campaign as static fields. Every other target is shared
     * through SharingController.
     */
    void shareToApp(VideoData video, String campaign, ShareApp shareApp) {
        if (shareApp.equals( ShareApp.FACEBOOK_MESSENGER ))
        {
            Intent intent = new Intent(this, DummyDownloadAndShare.class);
            DummyDownloadAndShare.videoData = video;
            DummyDownloadAndShare.shareApp = shareApp;
            DummyDownloadAndShare.source = campaign;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            SharingController sharingController = new SharingController(this);
            sharingController.doShare(video, SharingController.getSharingApp(getApplicationContext(), video, shareApp),
                    "Keyboard", getApplication());
        }
    }

    /**
     * Picks one layout by priority: recording, then uploading, then downloading, then idle. For
     * example, with isUploading and isDownloading both true, the upload branch wins. Each branch
     * refreshes the adapter, so emojiKeyboardAdapter must already exist.
     */
    private void updateBar() {
        if (mAnimationPickerController.isRecording) {
            mRecordingBar.setVisibility(View.VISIBLE);
            mPrepareProgress.setVisibility(View.GONE);
            mSendProgressView.setVisibility(View.GONE);
            mNavBar.setVisibility(View.GONE);
            emojiKeyboardAdapter.refreshItemChanges();
        } else if (mAnimationPickerController.isUploading) {

            mPrepareProgress.setVisibility(View.VISIBLE);
            mSendProgressView.setVisibility(View.VISIBLE);
            mRecordingBar.setVisibility(View.GONE);
            mNavBar.setVisibility(View.GONE);
            emojiKeyboardAdapter.refreshItemChanges();
        } else if(mAnimationPickerController.isDownloading){

            mSendProgressView.setVisibility(View.VISIBLE);
            mRecordingBar.setVisibility(View.GONE);
            mNavBar.setVisibility(View.GONE);
            mPrepareProgress.setVisibility(View.VISIBLE);
            emojiKeyboardAdapter.refreshItemChanges();
        } else if (!mAnimationPickerController.isRecording &&
                !mAnimationPickerController.isUploading &&
                !mAnimationPickerController.isDownloading) {

            mNavBar.setVisibility(View.VISIBLE);
            mRecordingBar.setVisibility(View.GONE);
            mPrepareProgress.setVisibility(View.GONE);
            mSendProgressView.setVisibility(View.GONE);
            emojiKeyboardAdapter.refreshItemChanges();
        }
    }

    private void cancelRecording() {
        if (mAnimationPickerController != null && mAnimationPickerController.audioController != null) {
            mAnimationPickerController.audioController.cancelRecord();
        }
    }

    /**
     * The flag is set even when no controller exists, so a later download completion will not
     * share.
     */
    private void cancelSending() {
        mIsJobCancelled = true;
        if (mAnimationPickerController != null) {
            mAnimationPickerController.cancelJob();
            emojiKeyboardAdapter.refreshItemChanges();
            updateBar();
        }
    }

    private void showCreationFailure(){
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.z2_galsalio_keyboard_error_creating_video),
                Toast.LENGTH_LONG).show();
    }

    /**
     * If the controller is not built yet, onLoadComplete passes this token on later.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        mKeyboardToken = v.getWindowToken();
        if (mAnimationPickerController != null) {
            mAnimationPickerController.mKeyboardController
                    .setKeyboardToken(mKeyboardToken);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onRecordStart() {
        // A new recording clears the cancel flag so its result can be shared again.
        mIsJobCancelled = false;
        DefaultLogger.i(TAG, "onRecordStart");
        initAudioView();
        mAudioView.startRecording();
        updateBar();
    }

    @Override
    public void onRecordSecondsLeft(int secondsLeft) {
        // Shows the remaining seconds against a fixed 30-second limit; 12 displays "12/30s".
        mTimeTextView.setText(Integer.toString(secondsLeft) + "/30s");
    }

    @Override
    public void onRecordStopped(AudioData audioDataRecorded) {
        DefaultLogger.i(TAG, "onRecordStopped");
        // A null result clears the waveform. Otherwise the recorded levels are copied into the
        // audio data before the view stops recording.
        if (audioDataRecorded == null) {
            mAudioView.clear();
        } else {
            audioDataRecorded.levels = mAudioView == null ? null : mAudioView.getRecordedLevels();
            if (mAudioView != null) {
                mAudioView.stopRecording();
            }
        }
        updateBar();
    }

    @Override
    public void onRecordingDone(AudioData audioData) {
        DefaultLogger.d(TAG, "onRecordingDone function entry");
        // When the input view is hidden, the recording is dropped and no job starts.
        if (isInputViewShown()) {
            // Rounds milliseconds to the nearest second by adding 500 first: 1499 ms gives 1999 /
            // 1000 = 1, and 1500 ms gives 2.
            int seconds = (audioData.durationMillis + 500) / 1000;
            DefaultLogger.d(TAG, "record stop seconds duration " + seconds);
            GalsalioContext.tracker().trackAdjust(AdjustEvent.RECORD(seconds));
            DefaultLogger.d(TAG, "onRecordingDone");
            // Resets the send bar before the new job reports progress.
            mSendProgress.setProgress(0);
            mAnimationPickerController.startJob(audioData);
            updateBar();
        }
        DefaultLogger.d(TAG, "onRecordingDone function exit");
    }

    @Override
    public void onAudioLevel(double level) {
        // Levels arriving outside recording are ignored.
        if (mAnimationPickerController.isRecording) {
            mAudioView.addLevel(level);
        }
    }

    @Override
    public void onProgress(int percentage) {
        mSendProgress.setProgress(percentage);
        updateBar();
    }

    /**
     * Cancels the job and resets the bar before telling the user.
     */
    @Override
    public void onPreviewCreatorError(ErrorMessage errorMessage) {
        DefaultLogger.e(TAG, "preview creator error : " + errorMessage.debuggingText);
        mAnimationPickerController.cancelJob();
        emojiKeyboardAdapter.refreshItemChanges();
        updateBar();
        showCreationFailure();
    }

    @Override
    public void onFinalVideoLink(String videoId, String videoUrl) {
        updateBar();
        JobCreator job = GalsalioContext.getInstance().getJob();
        VideoData videoData = new VideoData(videoId, job);
        // The first call only clears the field, since the sentinel branch ignores videoData. The
        // second commits the URL and may download and share the video.
        changeOutput("#EMPTY#", videoData, "animoji");
        changeOutput(videoUrl, videoData, "animoji");
    }

    @Override
    public void onJobError(NetworkError networkError) {
        showCreationFailure();
        // Only cancels the recording; the bar is not updated here.
        mAnimationPickerController.audioController.cancelRecord();
    }

    @Override
    public void onDownloadComplete(VideoData videoData, ShareApp shareApp) {
        // Fills the send bar to its maximum. The video is shared only when a target was given and
        // sending was not cancelled.
        mSendProgress.setProgress(mSendProgress.getMax());
        emojiKeyboardAdapter.refreshItemChanges();
        updateBar();
        if (shareApp != null && !mIsJobCancelled) {
            shareToApp(videoData, "zboard_keyboard", shareApp);
        }
    }

    @Override
    public void onDownloadError(String videoId, ErrorMessage errorMessage) {
        // cancelSending also sets mIsJobCancelled, which blocks any later share.
        showCreationFailure();
        cancelSending();
    }

    @Override
    public void onLoadStarted() {
        DefaultLogger.d(TAG, "onLoadStarted");
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * On success, the list is built and the saved window token is passed on, because the view was
     * attached before the controller existed. On failure, the failure view is shown.
     */
    @Override
    public void onLoadComplete(boolean success) {
        DefaultLogger.d(TAG, "onLoadComplete");
        mLoadingView.setVisibility(View.GONE);
        if (success) {
            setUpContent();

            if (mAnimationPickerController != null) {
                mAnimationPickerController.mKeyboardController
                        .setKeyboardToken(mKeyboardToken);
            }

        } else {
            mLoadingFailedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPermissionsRequired() {
        // Opens the setup activity in permissions mode only when the microphone or storage
        // permission is missing.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO) ||
            !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Intent permissionIntent = new Intent(this, KeyboardSetupActivity.class);
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("permissions_mode", true);
            permissionIntent.putExtras(bundle);
            startActivity(permissionIntent);

        }
    }
}
