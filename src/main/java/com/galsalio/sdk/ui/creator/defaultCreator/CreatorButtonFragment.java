/*
 * Drives a creator screen's button bar: a floating record button, background and effects toggles,
 * and a buy button shown instead of record for a premium story whose bundle is not owned.
 * Controllers arrive through setContollers, and audio and navigation events both lead into
 * updateButtonStates, which sets selection, visibility and the record icon. Camera mode, set by
 * setMouth, gives the record button listeners supplied by the caller. Tapping buy downloads a free
 * bundle or runs an in-app billing purchase first, and mBundle with purchaseState carry that flow
 * through the billing and download callbacks into the buy button's text, enabled state and
 * progress bar.
 */
package com.galsalio.sdk.ui.creator.defaultCreator;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.galsalio.android.iab.IabResult;
import com.galsalio.android.iab.Purchase;
import com.galsalio.sdk.R;
import com.galsalio.sdk.content.AppStatePersistence;
import com.galsalio.sdk.content.ContentUpdateManager;
import com.galsalio.sdk.content.iab.IBillingManager;
import com.galsalio.sdk.controller.AudioController;
import com.galsalio.sdk.controller.CreatorNavController;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.job.IJobCreator;
import com.galsalio.sdk.tasks.BundleDownloader;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.tracker.TrackingInfo;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;
import com.galsalio.sdk.ui.creator.defaultCreator.adapters.ICreatorControllers;
import com.galsalio.sdk.ui.widgets.TintableImageButton;
import com.galsalio.sdk.utils.SharedPrefsCounter;
import com.galsalio.sdk.utils.UIUtils;
import com.galsalio.sdk.utils.ottoevents.RequestPermissionEvent;
import com.galsalio.sdk.utils.permissions.AppPermissions;

import java.util.List;

/**
 * Listens to billing results, audio events, screen changes and bundle download progress, and each
 * of these callbacks redraws the buttons from the controllers' current state.
 */
public class CreatorButtonFragment
        extends AbstractCreatorButtonFragment
        implements
                IBillingManager.IPurchaseListener,
                AudioController.AudioEventListener,
                CreatorNavController.NavEventListener, BundleDownloader.BundleDownloadListener {

    private static final String TAG = DefaultLogger.makeLogTag(CreatorButtonFragment.class);

    /**
     * Also used as the saved-state key for mIsAudioRecordMode, so a recreated fragment keeps its
     * mode.
     */
    public static final String INTENT_EXTRA_LAUNCH_MODE = "INTENT_EXTRA_LAUNCH_MODE";
    /**
     * SharedPreferences key for the counter that limits how many resumes show the record tooltip.
     */
    private static final String KEY_PREFS_RECORD_TOOLTIP_COUNT = "KEY_PREFS_RECORD_TOOLTIP_COUNT";

    private CreatorNavController mNavController;
    private AudioController mAudioController;
    private TintableImageButton mBackgroundButton;
    private TintableImageButton mFxButton;
    private View.OnClickListener mMouthClickListener;
    private View.OnLongClickListener mMouthLongClicklistener;
    /**
     * When true, the record button runs the mouth listeners from setMouth, shows the camera-record
     * icon, and recording also needs the camera permission.
     */
    private boolean mCameraMode = false;
    /**
     * In audio record mode the FX and background buttons stay hidden even when nothing is
     * recording.
     */
    private boolean mIsAudioRecordMode;
    private FloatingActionButton mRecordButton;
    private IJobCreator mJob;

    private View mBuyBtnView;
    private View mBuy;
    private TextView mBuyBtnTxt;
    private ProgressBar mDownloadProgressBar;
    /**
     * Bundle being bought or downloaded, cached when buy is tapped; the billing and download
     * callbacks all read this field instead of their own arguments.
     */
    private CharBundle mBundle;

    private long mStartTime;
    private Toast mRecordToast;
    /**
     * Set only after the view's first posted runnable runs, so showRecordTooltip reads the
     * button's screen position only once layout has happened.
     */
    private boolean mViewCreated = false;

    private ContentUpdateManager mContentHelper;
    private BundleDownloader mBundleDownloader;

    private View.OnLongClickListener mRecordLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed after the record toggle.
            onRecord();
            return false;
        }
    };

    private View.OnClickListener mRecordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRecord();
        }
    };


    public interface IOnRecordClickListener
    {
        void goToBundleDetailIfNeeded();
    }

    IOnRecordClickListener iOnRecordClickListener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so the flag is in the same bundle that onViewStateRestored reads
        // back.
        outState.putBoolean(INTENT_EXTRA_LAUNCH_MODE, mIsAudioRecordMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to normal mode when the key is absent.
            mIsAudioRecordMode = savedInstanceState.getBoolean(INTENT_EXTRA_LAUNCH_MODE, false);
        }
        super.onViewStateRestored(savedInstanceState);
    }
    @Override
    public View onCreateView (LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The view lookups below require these ids in the layout; setMouth and updateRecordBuyBtns
        // use the found views later, so they must run after this method.
        View rootView = inflater.inflate(R.layout.fragment_creator_button, container, false);

        mContentHelper = new ContentUpdateManager(getActivity());

        mBackgroundButton = (TintableImageButton) rootView.findViewById(R.id.bg_btn);
        mFxButton = (TintableImageButton) rootView.findViewById(R.id.fx_btn);
        mRecordButton = (FloatingActionButton) rootView.findViewById(R.id.record_btn);

        mBuy = (View) rootView.findViewById(R.id.bundle_buy_btn);
        mBuyBtnView = (View) rootView.findViewById(R.id.bundle_buy_btn_layout);
        mBuyBtnTxt = (TextView) rootView.findViewById(R.id.bundle_buy_btn_txt);
        mDownloadProgressBar = (ProgressBar) rootView.findViewById(R.id.bundle_buy_progress);


        // setMouth calls this again when it changes mCameraMode.
        initFAB();
        mBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBGSelected();
            }
        });
        mFxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFXSelected();
            }
        });

        mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyBtnSelected();
            }
        });

        // Returns at once when setContollers has not yet run, so the first real refresh then comes
        // from a controller event or setMouth.
        updateButtonStates();

        return rootView;

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initFAB()
    {
        if(!mCameraMode) {
            mRecordButton.setOnClickListener(mRecordOnClickListener);
            mRecordButton.setOnLongClickListener(mRecordLongClickListener);
        }
        else
        {
            mRecordButton.setOnClickListener(mMouthClickListener);
            mRecordButton.setOnLongClickListener(mMouthLongClicklistener);
        }
        // Click sounds are turned off for the record button in both modes.
        mRecordButton.setSoundEffectsEnabled(false);
    }


    @Override
    public void setJob(IJobCreator job)
    {
        mJob = job;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContollers(ICreatorControllers controllers)
    {
        mNavController = controllers.getCreatorNav();
        mNavController.addListener(this);

        mAudioController = controllers.getAudioController();
        mAudioController.addListener(this);
    }

    @Override
    public void onStart () {
        super.onStart();
        fixToolTip();
    }

    private void fixToolTip()
    {
        if(getView() != null) {
            getView().post(new Runnable() {
                public void run() {
                    mViewCreated = true;
                    if (mRecordToast != null)
                        showRecordTooltip();
                }
            });
        }
    }

    @Override
    public void onResume () {
        super.onResume();

        // show tooltip for some times
        SharedPrefsCounter tooltipCounter =
                new SharedPrefsCounter(getActivity(), KEY_PREFS_RECORD_TOOLTIP_COUNT);

        DefaultLogger.d(TAG, "onResume - tooltip counter=" + tooltipCounter.get());

        if (tooltipCounter.get() < 3) {
            showRecordTooltip();
        }

        tooltipCounter.increment();
    }

    @Override
    public void onPause () {
        super.onPause();
        // Cancels any tooltip so it does not stay on screen over another screen.
        hideRecordTooltip();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        if (mAudioController != null)
            mAudioController.removeListener(this);

        if (mNavController != null)
            mNavController.removeListener(this);

        mContentHelper.dispose();
        mContentHelper = null;

        IBillingManager billingManager = GalsalioContext.getInstance().getBillingManager();
        if (billingManager != null)
            billingManager.stopBillingService();
    }

    /**
     * Recomputes the button states from the nav screen and audio state. The record button's
     * selected state set from the screen is then overridden by setRecordButtonState, which selects
     * it only while recording.
     */
    private void updateButtonStates() {
        if (mNavController == null || mAudioController == null)
        {
            return;
        }

        CreatorNavController.ScreenType screen = mNavController.getCurrentScreen();

        // record btn.
        final boolean recEnabled = !mAudioController.isPlaying();
        // Recording is blocked while audio plays back.
        mRecordButton.setEnabled(recEnabled);

        final boolean fxBtnEnabled = !mIsAudioRecordMode && !mAudioController.isProcessing();
        final boolean bgBtnEnabled = !mIsAudioRecordMode && !mAudioController.isProcessing();

        mFxButton.setSelected(screen == CreatorNavController.ScreenType.FX);
        mBackgroundButton.setSelected(screen == CreatorNavController.ScreenType.BG);
        mRecordButton.setSelected(screen == CreatorNavController.ScreenType.AUDIO);

        DefaultLogger.d(TAG, "updateButtonStates - isRecording=" + mAudioController.isRecording() +
                "  bg=" + bgBtnEnabled + "  fx=" + fxBtnEnabled );

        setRecordButtonState(mAudioController.isRecording());
    }

    /**
     * Only stores the flag; the buttons change on the next updateButtonStates or
     * setRecordButtonState call.
     */
    public void setMode(boolean isAudioRecordMode)
    {
        mIsAudioRecordMode = isAudioRecordMode;
    }

    /**
     * Hides FX and background while recording or in audio record mode. Outside camera mode the
     * icon and scale type switch between pressed and enabled recording images; camera mode always
     * shows the camera-record icon centered.
     */
    private void setRecordButtonState(boolean isRecording) {

        UIUtils.setVisibleOrGone(mFxButton, !mIsAudioRecordMode && !isRecording);
        UIUtils.setVisibleOrGone(mBackgroundButton, !mIsAudioRecordMode && !isRecording);
        mRecordButton.setSelected(isRecording);

        if(!mCameraMode) {
            if (isRecording) {
                mRecordButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.z_msg_ic_rec_pressed));
                mRecordButton.setScaleType(ImageView.ScaleType.CENTER);
            }
            else {
                mRecordButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.z_msg_ic_rec_enabled));
                mRecordButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
        else
        {
            mRecordButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.z_msg_ic_reccam_enabled));
            mRecordButton.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    @Override
    public void setListener(IOnRecordClickListener iOnRecordClickListener)
    {
        this.iOnRecordClickListener = iOnRecordClickListener;
    }

    /**
     * Toggles recording. Permission requests for each missing permission are posted to the event
     * bus, but recording starts or stops only when all needed permissions are already held.
     */
    private void onRecord() {
        DefaultLogger.d(TAG, "onRecord - recording?-" + mAudioController.isRecording());
        final Bus bus = GalsalioContext.getInstance().getBusInstance();

        // True when audio is granted and either not in camera mode or camera is also granted; e.g.
        // camera mode with audio granted and camera denied gives false.
        boolean allPermissionsGranted = (AppPermissions.hasPermissions(getActivity(), "android.permission.RECORD_AUDIO") && !mCameraMode)
                || (AppPermissions.hasPermissions(getActivity(), "android.permission.RECORD_AUDIO") && mCameraMode && AppPermissions.hasPermissions(getActivity(), "android.permission.CAMERA"));
        hideRecordTooltip();

        if (!AppPermissions.hasPermissions(getActivity(), "android.permission.RECORD_AUDIO"))
            bus.post(new RequestPermissionEvent(RequestPermissionEvent.Type.MICROPHONE, CreatorButtonFragment.class.getName()));
        if (mCameraMode && !AppPermissions.hasPermissions(getActivity(), "android.permission.CAMERA"))
            bus.post(new RequestPermissionEvent(RequestPermissionEvent.Type.CAMERA, CreatorButtonFragment.class.getName()));

        if(allPermissionsGranted) {
            // A second tap while recording stops it and restores the idle icon before the
            // controller stops.
            if (mAudioController.isRecording()) {
                setRecordButtonState(false);
                mAudioController.stopRecord();
            } else if (mNavController != null && mNavController.isChangeScreenEnabled()) {
                mNavController.changeScreen(CreatorNavController.ScreenType.AUDIO, false);
                setRecordButtonState(true);
                mAudioController.record();
                GalsalioContext.tracker().sendView(TrackingInfo.Screen.MESSAGE_RECORD.name());
            }
        }
    }

    /**
     * Cancels rather than stops an ongoing recording; nothing happens when idle.
     */
    public void stopRecording() {
        if (mAudioController.isRecording()) {
            setRecordButtonState(false);
            mAudioController.cancelRecord();
        }
    }

    /**
     * Toggles the background screen: tapping while on BG returns to AUDIO, otherwise opens BG. The
     * tracking view is sent on both paths.
     */
    private void onBGSelected() {
        if (mNavController != null && mNavController.isChangeScreenEnabled()) {
            if (mNavController.getCurrentScreen() == CreatorNavController.ScreenType.BG) {
                mNavController.changeScreen(CreatorNavController.ScreenType.AUDIO, false);
            } else {
                mNavController.changeScreen(CreatorNavController.ScreenType.BG, false);
            }
            GalsalioContext.tracker().sendView(TrackingInfo.Screen.MESSAGE_BACKGROUND.name());
        }
    }

    /**
     * Same toggle as the background button, for the FX screen.
     */
    private void onFXSelected() {
        if (mNavController != null && mNavController.isChangeScreenEnabled()) {
            if (mNavController.getCurrentScreen() == CreatorNavController.ScreenType.FX) {
                mNavController.changeScreen(CreatorNavController.ScreenType.AUDIO, false);
            } else {
                mNavController.changeScreen(CreatorNavController.ScreenType.FX, false);
            }
            GalsalioContext.tracker().sendView(TrackingInfo.Screen.MESSAGE_FX.name());
        }
    }

    /**
     * Requires setJob to have run, because mJob is read without a null check; the job's bundle is
     * cached in mBundle for the later callbacks.
     */
    private void onBuyBtnSelected() {


        CharBundle bundle = mJob.getBundle();
        CharStory charStory = mJob.getStory();
        mBundle = bundle;

        // Acquires only when the story is premium and its bundle is not owned, matching the
        // condition under which updateRecordBuyBtns shows this button.
        if (charStory.isPremium() && !bundle.isOwned()) {
            acquireBundle();
        }
    }

    private void acquireBundle() {
        DefaultLogger.d(TAG, "acquireBundle - " + mBundle.isFree());
        // Free bundles skip billing and go straight to download.
        if (mBundle.isFree()) {
            startDownloading();
        } else {
            launchIabFlow();
        }
    }

    /**
     * When billing is not ready, starts the service and purchases from the setup callback, or maps
     * the setup failure through handleIabError. When ready, switches the button to its purchasing
     * state and purchases at once. Both paths report back to onPurchaseComplete.
     */
    private void launchIabFlow() {
        DefaultLogger.d(TAG, "launchIabFlow");

        final IBillingManager mBilling = GalsalioContext.getInstance().getBillingManager();

        if (!mBilling.isBillingServiceReady()) {
            mBilling.startBillingService(getActivity(), new IBillingManager.ISetupListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        mBilling.purchaseBundle(mBundle, getActivity(), CreatorButtonFragment.this);
                    } else {
                        handleIabError(result);
                    }
                }

            });
        } else {
            purchaseState = PurchaseState.PURCHASING;
            updateBuyButton();
            mBilling.purchaseBundle(mBundle, getActivity(), this);
        }
    }

    /**
     * Buy button flow: READY until a purchase starts, PURCHASING while billing runs, PURCHASED
     * once paid or owned, DOWNLOADING while content arrives.
     */
    enum PurchaseState {
        READY, PURCHASING, PURCHASED, DOWNLOADING
    }

    private PurchaseState purchaseState = PurchaseState.READY;

    @Override
    public void onPurchaseComplete(CharBundle bundle, final IabResult result, final Purchase info) {
        DefaultLogger.d(TAG, "Purchase = " + result.isSuccess());

        // remember we are not on the UI thread here!
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (result.isSuccess()) {
                    // On success the bundle is marked purchased before its download starts, and
                    // tracking uses mBundle rather than the bundle argument.
                    markBundleAsPurchased(mBundle);
                    purchaseState = PurchaseState.PURCHASED;
                    updateBuyButton();
                    startDownloading();
                    GalsalioContext.tracker().sendTransaction(mBundle, info);
                    GalsalioContext.tracker().trackAdjust(AdjustEvent.PURCHASE_COMPLETE(mBundle));
                }
                else {
                    // On failure the button returns to READY and the response code picks the error
                    // shown.
                    purchaseState = PurchaseState.READY;
                    updateBuyButton();
                    handleIabError(result);
                }
            }
        });
    }

    /**
     * Reuses one downloader per fragment, with this fragment receiving its progress callbacks.
     */
    private void startDownloading() {
        DefaultLogger.d(TAG, "startDownloading");
        if (mBundleDownloader == null) {
            mBundleDownloader = new BundleDownloader(this);
        }
        mBundleDownloader.downloadPurchasedBundle(mBundle);
        GalsalioContext.tracker().trackAdjust(AdjustEvent.PURCHASE_INITIATED(mBundle));
    }

    @Override
    public void onAudioEvent(AudioController audioController, AudioController.AudioEvent event) {

        // Any record or playback transition re-evaluates the buttons; recording start and stop
        // then also set the record icon directly.
        if (event.type == AudioController.AudioEvent.EventType.RECORD_START
                || event.type == AudioController.AudioEvent.EventType.RECORD_STOP
                || event.type == AudioController.AudioEvent.EventType.PLAY_LOADING
                || event.type == AudioController.AudioEvent.EventType.PLAY_START
                || event.type == AudioController.AudioEvent.EventType.PLAY_STOP) {
            updateButtonStates();
        }
        if (event.type == AudioController.AudioEvent.EventType.RECORD_START) {
            setRecordButtonState(true);
        }

        if (event.type == AudioController.AudioEvent.EventType.RECORD_STOP) {
            setRecordButtonState(false);
        }
    }

    @Override
    public void onScreenChanged(CreatorNavController.ScreenType prevScreen, CreatorNavController.ScreenType newScreen,
            boolean isHardwareBack) {
        updateButtonStates();
    }

    /**
     * Creates the toast lazily and shows it only once mViewCreated is set; otherwise it stays
     * pending for the posted runnable in fixToolTip.
     */
    private void showRecordTooltip() {
        DefaultLogger.d(TAG, "showRecordTooltip");

        if (mRecordToast == null) {
            mRecordToast = Toast.makeText(mRecordButton.getContext(), R.string.galsalio_message_recording_recordbuttontooltip_text, Toast.LENGTH_LONG);
        }

        if (mViewCreated) {
            final int btnpos[] = new int[2];
            mRecordButton.getLocationOnScreen(btnpos);
            DefaultLogger.d(TAG, "screenpos=" + btnpos[0] + "," + btnpos[1]);

            // Places the toast one button height above the button's top edge; e.g. a button top at
            // y=1500 with height 168 gives a top offset of 1332.
            final int y = btnpos[1] - mRecordButton.getHeight();
            mRecordToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, y);

            mRecordToast.show();
        }
    }

    /**
     * Dropping the reference means a later showRecordTooltip builds a fresh toast.
     */
    private void hideRecordTooltip() {
        if (mRecordToast != null) {
            DefaultLogger.d(TAG, "hideRecordTooltip");

            mRecordToast.cancel();
            mRecordToast = null;
        }
    }

    /**
     * Must be called after onCreateView. It stores the mouth listeners and camera flag, rebinds
     * the record button, resets purchaseState to READY, and refreshes record, buy and
     * tooltip-independent button state.
     */
    public void setMouth(View.OnClickListener clickListener, View.OnLongClickListener longClicklistener, boolean cameraMode)
    {
        mMouthClickListener = clickListener;
        mMouthLongClicklistener = longClicklistener;
        mCameraMode = cameraMode;
        initFAB();

        purchaseState = PurchaseState.READY;
        updateButtonStates();
        updateRecordBuyBtns();
        updateBuyButton();
    }

    /**
     * Shows exactly one of the buy layout and the record button: buy when the job's story is
     * premium and its bundle is not owned, record otherwise, including when no job is set.
     */
    private void updateRecordBuyBtns()
    {

        if (mJob != null) {
            CharBundle bundle = mJob.getBundle();
            CharStory charStory = mJob.getStory();

            if (charStory.isPremium() && !bundle.isOwned()) {
                updateBundlePrice(bundle);
                mBuyBtnView.setVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);
            }
            else
            {
                mBuyBtnView.setVisibility(View.GONE);
                mRecordButton.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            mBuyBtnView.setVisibility(View.GONE);
            mRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the idle record icon only when passed true; false leaves the buttons unchanged.
     */
    public void setRecordDone(boolean isRecording)
    {
        if (isRecording)
            setRecordButtonState(false);
    }


    /**
     * Free bundles show the for-free text; others show the bundle's price string.
     */
    private void updateBundlePrice(CharBundle bundle) {
        if (bundle.isFree()) {
            mBuyBtnTxt.setText(R.string.galsalio_shop_tablecell_forfree_text);
        } else {
            mBuyBtnTxt.setText(bundle.getPrice());
        }
    }


    @Override
    public void onBundleDownloadStarted(int total) {
        DefaultLogger.d(TAG, "onBundleDownloadStarted");
        purchaseState = PurchaseState.DOWNLOADING;
        updateBuyButton();
        mDownloadProgressBar.setProgress(0);
    }

    @Override
    public void onBundleDownloadError() {


    }

    @Override
    public void onBundleDownloadProgress(int current, int total) {
        DefaultLogger.d(TAG, "onBundleDownloadProgress - " + current + "/" + total);
        mDownloadProgressBar.setProgress(current * 100 / total);
    }

    @Override
    public void onBundleDownloadFinished() {
        DefaultLogger.d(TAG, "onBundleDownloadFinished");

        if (mBundle.isFree()) {
            GalsalioContext.tracker().trackAdjust(AdjustEvent.PURCHASE_COMPLETE(mBundle));
        }

        markBundleAsPurchased(mBundle);
        purchaseState = PurchaseState.READY;
        updateBuyButton();

        // Once the bundle counts as owned, this swaps the buy button back to the record button.
        updateRecordBuyBtns();

        if (purchaseState == PurchaseState.PURCHASED) {}
    }

    /**
     * Records ownership through the content helper, logs the purchase event, and appends the
     * bundle id to the stored bundle order when absent; e.g. order [4, 7] with id 9 becomes [4, 7,
     * 9], while id 7 leaves it unchanged.
     */
    private void markBundleAsPurchased(CharBundle bundle) {
        if (mContentHelper != null && bundle != null) {
            GalsalioContext.getInstance().getCurrentUser();

            mContentHelper.markBundleAsPurchased(bundle);

            //Track the purchase with Localytics
            GalsalioContext.getInstance().getTracker().trackLocalytics(LocalyticsEvent.PURCHASE(bundle, LocalyticsEvent.PURCHASE_SOURCE.STORY_POPUP.name()));

            // save the bundle-id in the order as well
            SharedPreferences prefs = GalsalioContext.config().getSharedPrefs(getActivity());
            AppStatePersistence appState = new AppStatePersistence(prefs);

            List<Integer> bundleOrder = appState.getBundleOrder();

            if (!bundleOrder.contains(bundle.getId())) {
                // save the bundle at the end of the order queue
                bundleOrder.add(bundle.getId());
                appState.setBundleIdOrder(bundleOrder);
            }
        }
        else
            DefaultLogger.e(TAG, "content helper is null!");
    }

    @Override
    public void onBundleDownloadCanceled() {
        DefaultLogger.d(TAG, "onBundleDownloadCanceled");

        purchaseState = PurchaseState.READY;
        updateBuyButton();

        if (mBundle != null && mBundle.isFree()) {
            notifyError(ErrorMessage.PURCHASE_USER_CANCELLED);
        }
    }

    /**
     * Needs both an attached activity and a cached bundle, otherwise it does nothing. An owned
     * bundle forces PURCHASED. The text is chosen in order: purchasing, downloading, downloaded,
     * free, then price. The two in-progress states disable the button and show the progress bar.
     */
    private void updateBuyButton() {

        if (getActivity() == null || mBundle == null)
            return;

        Resources r = getActivity().getResources();

        if (r == null)
            return;

        boolean isStoryPicker = true;
        boolean isDownloaded = mBundle.isOwned();

        DefaultLogger.d(TAG, "updateBuyButton - downloaded=" + isDownloaded + "(auto=" + mBundle.autoLoad + ") state=" + purchaseState);

        if (isDownloaded) {
            purchaseState = PurchaseState.PURCHASED;
        }

        boolean disabled = false;
        String buttonText;

        // purchase/download progress?
        if (purchaseState == PurchaseState.PURCHASING) {
            buttonText = r.getString(R.string.galsalio_shop_purchasing);
            disabled = true;
        }
        else if (purchaseState == PurchaseState.DOWNLOADING) {
            buttonText = r.getString(R.string.galsalio_shop_downloading);
            disabled = true;
        }
        else if (purchaseState == PurchaseState.PURCHASED) {
            buttonText = r.getString(R.string.galsalio_shop_package_detail_buybutton_downloaded_text);
        }
        else if (mBundle.isFree()) {
            buttonText = r.getString(R.string.galsalio_shop_tablecell_forfree_text);
        }
        else {
            buttonText = mBundle.getPrice();
        }

        // With isStoryPicker true, a free non-premium bundle always shows the detail for-free text
        // with the button disabled, whatever purchaseState holds.
        if (isStoryPicker && mBundle.isFree() && !mBundle.isPremium()) {
            mBuyBtnTxt.setText(r.getString(R.string.galsalio_shop_package_detail_buybutton_forfree_text));
            mBuy.setEnabled(false);
        } else {
            mBuyBtnTxt.setText(buttonText);
            mBuy.setEnabled(!disabled);
        }

        mDownloadProgressBar.setVisibility(disabled ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Resets purchaseState to READY and maps the billing response code to an error message. Code 0
     * returns without any message, the cancel codes also send a cancel tracking event, and
     * unlisted codes become the generic purchase error.
     */
    private void handleIabError(IabResult result) {
        purchaseState = PurchaseState.READY;

        ErrorMessage error;

        switch (result.getResponse()) {
            case -1005:
            case 1:
                // user cancelled
                error = ErrorMessage.PURCHASE_USER_CANCELLED;
                GalsalioContext.tracker().trackAdjust(AdjustEvent.PURCHASE_CANCEL(mBundle));

                break;
            case 4:
            case 8:
                error = ErrorMessage.PURCHASE_ITEM_UNAVAILABLE;
                break;
            case 3:
                error = ErrorMessage.PURCHASE_NO_ACCOUNT;
                break;
            case -1004:
            case -1003:
                error = ErrorMessage.PURCHASE_IAB_INIT_FAIL;
                break;
            case 0:
                // result ok - no error to show
                return;
            default:
                error = ErrorMessage.PURCHASE_ERROR;
                break;
        }

        // The billing message travels with the error as debugging text for the dialog.
        error.debuggingText = result.getMessage();

        notifyError(error);
    }

    /**
     * Shows the dialog on the UI thread when attached; after detaching the error is dropped
     * silently.
     */
    private void notifyError(final ErrorMessage error) {
        Activity act = getActivity();

        if (act != null) {
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showErrorDialog(error);
                }
            });
        }
    }

}
