/*
 * Forwards app analytics to Adjust, Facebook app events and Localytics through the SDK tracker
 * interface. initTracker stores the context and configuration, connects Localytics, fetches a push
 * token on a background thread and registers a listener that refreshes custom dimensions.
 * startSession then starts Adjust and creates the Facebook logger, and until that succeeds every
 * Facebook path does nothing. Screen views are renamed and sent as Adjust screen events, and
 * trackAdjust adds uuid, switches and referrer before sending, mirroring generic events to
 * Facebook. Purchases go only to Facebook after the store price is sanitized, and Localytics
 * events are tagged after the app-mode dimension is refreshed.
 */
package com.galsalio.zboard.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.iid.InstanceID;
import com.localytics.android.AnalyticsListenerAdapter;
import com.localytics.android.Localytics;
import com.galsalio.android.iab.Purchase;
import com.galsalio.sdk.config.ZCamInstallation;
import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.controller.ReferralTracker;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.switches.GalsalioSwitches;
import com.galsalio.sdk.tracker.AdjustEvent;
import com.galsalio.sdk.tracker.IGalsalioTracker;
import com.galsalio.sdk.tracker.localytics.LocalyticsEvent;
import com.galsalio.zboard.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

public class Galsalio2Tracker implements IGalsalioTracker {
    private static final String TAG = DefaultLogger.makeLogTag(Galsalio2Tracker.class);

    /**
     * Installation id sent with every Adjust event; trackAdjust refills it lazily if it was null
     * at init.
     */
    private String uuid;
    private GalsalioConfiguration mCurrentConfig;
    private Context mContext;

    private final boolean mIsLocalyticsEventsReq = true;
    /**
     * Stays null until startSession creates it, or if creation fails; each Facebook call checks it
     * first.
     */
    private AppEventsLogger mFacebookLogger;
    private String mFacebookAppId;

    @Override
    public void initTracker(Context context, GalsalioConfiguration config) {
        mContext = context.getApplicationContext();
        mCurrentConfig = config;
        uuid = config.getVUID();

        Localytics.integrate(context, context.getResources().getString(R.string.localytics_api));
        initLocalyticsPushReq(context);
        initLocalyticsCustomDimensions();
    }

    @Override
    public void startSession(Context ctx) {
        // Debug mode selects Adjust's sandbox environment instead of production. Adjust.onCreate
        // runs again on each call.
        String environment = "production";
        if (GalsalioContext.isDebugMode)
            environment =  "sandbox";

        String appToken = ctx.getString(R.string.adjustAppToken);

        AdjustConfig config = new AdjustConfig(ctx, appToken, environment);
        Adjust.onCreate(config);
        DefaultLogger.i("Adjust_Galsalio", "Adjust initialized");


        // facebook logger init
        mFacebookAppId = ctx.getString(R.string.facebook_app_id);
        // A failure here is logged and leaves mFacebookLogger null, which turns off all Facebook
        // tracking below.
        try {
            mFacebookLogger = AppEventsLogger.newLogger(ctx, mFacebookAppId);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "Unable to create facebook logger - ", e);
        }
    }


    @Override
    public void onActivityPause(Activity activity) {
        Adjust.onPause();
        // Adjust is always told of pause and resume; Facebook is told only once its logger exists.
        if (mFacebookLogger != null)
            AppEventsLogger.deactivateApp(activity, mFacebookAppId);
    }

    @Override
    public void onActivityResume(Activity activity) {
        Adjust.onResume();
        if (mFacebookLogger != null)
            AppEventsLogger.activateApp(activity, mFacebookAppId);
    }

    @Override
    public void onActivityStop(Activity activity) {
        if (mFacebookLogger != null)
            AppEventsLogger.onContextStop();
    }

    /**
     * Nothing to do
     */
    @Override
    public void onActivityStart(Activity activity) {
    }

    /**
     * The no-argument view is not reported to any service.
     */
    @Override
    public void sendView() {
    }

    @Override
    public void sendView(String screenName) {
        sendViewToAdjust(screenName);
    }

    @Override
    public void sendView(String screenName, String info) {
        sendViewToAdjust(screenName, info);
    }

    @Override
    public void sendTransaction(CharBundle bundle, Purchase purchase) {
        trackFacebookTransaction(bundle, purchase);
    }

    @Override
    public void trackAdjust(AdjustEvent ev) {

        trackAdjust(ev, true);
    }


    /**
     * Sends the event to Adjust with the common parameters added and, if generic, to Facebook as well.
     */
    @Override
    public void trackAdjust(AdjustEvent ev, boolean generic) {
        if (ev != null) {
            // Falls back first to the configuration's VUID and then to the installation id, so
            // events still carry an id when initTracker saw none. With no configuration, uuid
            // stays null.
            if (uuid == null && mCurrentConfig != null) {
                uuid = mCurrentConfig.getVUID();
                if (uuid == null && mContext != null)
                    uuid = ZCamInstallation.id(mContext);
            }

            //add common params
            ev.add("uuid", uuid);
            // Switches come from the global configuration in GalsalioContext, not from
            // mCurrentConfig.
            ev.add("switches", getMaskedExperimentsStr());
            ReferralTracker refTracker = GalsalioContext.getInstance().getReferralTracker();
            // The referrer is added only when both a referral tracker and a current referral
            // exist, using the referral's enum name.
            if (refTracker != null && refTracker.getCurrentReferral() != null)
                ev.add("referrer", refTracker.getCurrentReferral().name());
            DefaultLogger.d("Adjust_Galsalio", "track " + ev.toString());

            // The SDK event code is used as the Adjust event token. Each parameter, including the
            // common ones just added, becomes an Adjust callback parameter.
            com.adjust.sdk.AdjustEvent adjustEvent = new com.adjust.sdk.AdjustEvent(ev.eventCode);

            for (Map.Entry<String, String> entry : ev.eventParams.entrySet())
                adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());

            Adjust.trackEvent(adjustEvent);

            // track facebook event as well
            if (generic) {
                // Facebook receives the same enriched parameters, because trackFacebook reads
                // eventParams after the additions above.
                trackFacebook(ev);
            }

        }
    }


    public static String getAppMode() {
        return GalsalioContext.isInStandAloneMode ? "standalone" : "keyboard";
    }


    private String getMaskedExperimentsStr() {
        GalsalioSwitches switches = GalsalioContext.config().getGalsalioSwitches();
        return switches.getMaskedExperimentsStr();
    }

    /**
     * ADJUST SPECIFIC TRACKING
     */

    private void sendViewToAdjust(String screenName) {
        String adjustScreenName = getAdjustScreenName(screenName);
        if (adjustScreenName != null) {
            AdjustEvent ev = AdjustEvent.screenEvent(adjustScreenName);
            trackAdjust(ev);
        }
    }

    private void sendViewToAdjust(String screenName, String info) {
        String adjustScreenName = getAdjustScreenName(screenName);
        if (adjustScreenName != null) {
            // Only VIDEOLIST and PROFILE views send their info, as a videoCategory parameter; any
            // other screen is dropped. The check uses the mapped name, so ANIMATION becomes
            // CAROUSEL and is not sent.
            switch (adjustScreenName) {
                case "VIDEOLIST":
                case "PROFILE":
                    trackAdjust(AdjustEvent.screenEvent(adjustScreenName, "videoCategory", info));
                    break;
                default:
                    break;
            }
        }
    }

    private String getAdjustScreenName(String screenName) {
        // Renames three screens to their Adjust names and passes any other name through unchanged.
        // A null name throws NullPointerException from the string switch.
        switch (screenName) {
            case "MESSAGE_BACKGROUND":
                screenName = "MESSAGE_BG";
                break;
            case "ANIMATION":
                screenName = "CAROUSEL";
                break;
            case "PACKAGE_DETAIL":
                screenName = "PACKAGE";
                break;
        }

        return screenName;
    }

    private void trackFacebook(AdjustEvent ev) {
        if (mFacebookLogger != null) {
            // The Facebook event name is the event type's enum constant name in lowercase.
            String name = ev.getEventType().name().toLowerCase();
            Bundle params = new Bundle();
            for (Map.Entry<String, String> entry : ev.eventParams.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
            DefaultLogger.d(TAG, "log facebook event - " + name);
            mFacebookLogger.logEvent(name, params);
        }
    }

    /**
     * Checks if the given string looks like a number written with a European decimal comma. Requirements:
     * - no decimal dot, a single comma not at the end, and a number of digits other than 3 after the comma
     */
    private static boolean hasEuropeanDecimalComma(String s) {
        // return true if string has a single comma, no dot, and is not followed by 3 digits
        // this immediately excludes lots of false positives like 1,334,355,345.43.
        int comma = s.indexOf(',');
        // A dot anywhere rules out a decimal comma, so "1,234,567.89" returns false here, as does
        // a string with no comma.
        if (comma < 0 || s.indexOf('.') >= 0) return false;
        int len = s.length();
        // A trailing comma, as in "5,", is not treated as a decimal separator.
        if (comma + 1 == len) return false;
        // also ensure there isn't another comma following
        if (s.indexOf(',', comma + 1) >= 0) return false;
        // now count how many digits follow; anything but 3 counts as a european decimal comma
        int digits = 0;
        // Counts only the digits directly after the comma: "2,08€" gives 2, "1,299" gives 3 and
        // "5,1234" gives 4.
        for (int i = comma + 1; i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++)
            digits++;
        if (digits == 3) return false; // 3 digits are treated as a thousands separator
        return true;
    }

    /**
     * Takes a raw inapp price string and sanitizes it to a format that would be acceptable for BigDecimal conversion.
     * This strives to be safe for European prices ( e.g. "2,08&euro;" ) and other intentionally or accidentally
     * botched formats. Method can be called multiple times with the same input, producing the same result.
     */
    private static String sanitizePriceStr(String s) {
        // Trace: "2,08€" becomes "2.08€" and then "2.08". "1,299" keeps its comma here and is
        // stripped to "1299". "$ 0.99" becomes "0.99".
        if (hasEuropeanDecimalComma(s)) s = s.replace(',', '.');
        // remove all special currency sign characters, also covers '$1.29US' and '$ 0.99'
        // keep all characters 0-9, - and . (For negative amounts, e.g -1.99)
        return s.replaceAll("[^0-9\\-\\.]", "");
    }

    private void trackFacebookTransaction(CharBundle bundle, Purchase purchase) {
        if (mFacebookLogger != null && bundle != null) {
            BigDecimal trackingPrice;
            Currency currency;
            try {
                // An empty sanitized string, or a missing or invalid currency code, makes
                // BigDecimal or Currency throw. The error is then logged and the purchase is not
                // tracked.
                String userPrice = sanitizePriceStr(bundle.getStoreData().price);
                trackingPrice = new BigDecimal(userPrice);
                currency = Currency.getInstance(bundle.getStoreData().price_currency);
            } catch(Exception e) {
                DefaultLogger.e(TAG, "Tracking : Error converting price and currency into BigDecimal/Currency objects", e);
                return;
            }
            String bundleId = bundle.getNameForTracking();
            // Falls back to the store product name when the bundle has no tracking name.
            if (TextUtils.isEmpty(bundleId))
                bundleId = bundle.getStoreData().name;

            Bundle params = new Bundle();
            params.putString("bundleId", bundleId);

            DefaultLogger.d(TAG, "log facebook purchase - amt=" + trackingPrice + " ccy" + currency + " bundle=" + bundleId);
            mFacebookLogger.logPurchase(trackingPrice, currency, params);
        }

    }

    /**
     * LOCALYTICS SPECIFIC TRACKING
     */

    private void initLocalyticsCustomDimensions() {
        // The listener calls through GalsalioContext.tracker(), so it acts on whichever tracker
        // setup registered there. It runs only on a first session or after an app upgrade.
        Localytics.addAnalyticsListener(new AnalyticsListenerAdapter() {
            @Override
            public void localyticsSessionWillOpen(boolean isFirst, boolean isUpgrade, boolean isResume) {
                if (isFirst || isUpgrade) {
                    GalsalioContext.tracker().updateCustomDimensions();
                }
            }
        });
    }

    private void initLocalyticsPushReq(final Context context) {

        // The token fetch blocks, so it runs on its own thread. On IOException the error is logged
        // and no push id is set.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    String token = instanceID.getToken(context.getString(R.string.localytics_gcm_sender_id),
                            "GCM", null);

                    Localytics.setPushRegistrationId(token);
                } catch (IOException ex) {
                    DefaultLogger.e(TAG, "Error while registering Localytics GCM sender id: ", ex);
                }
            }
        }).start();
    }

    @Override
    public void trackLocalytics(LocalyticsEvent event) {
        // Custom dimensions are refreshed on every call, even when the event is null and nothing
        // is tagged.
        updateCustomDimensions();
        if (event != null) {
            String eventName = event.getEventType().name().toLowerCase();
            Localytics.tagEvent(eventName, event.eventParams);
        }
    }


    /**
     * Update localytics custom dimension values
     * <p/>
     * 0: APP MODE
     */

    @Override
    public void updateCustomDimensions() {
        // Dimension 0 is cleared and then set to "standalone" or "keyboard" from the global
        // standalone flag.
        Localytics.setCustomDimension(0, null);

        String appMode = getAppMode();
        DefaultLogger.d(TAG, "App mode -->" + getAppMode());
        Localytics.setCustomDimension(0, appMode);
    }

}
