/*
 * Holds the settings one SDK start works with. The server address and production flag come from
 * the EnvData given to the constructor; the install id, mobile country code and store key are set
 * afterwards. generateNetworkConfig bundles these with the app version and current locale for the
 * network layer. The class also resolves app-private folders for audio recordings and downloaded
 * videos, reads the user's age from preferences, and turns a user name into a SHA-256 hex id.
 */
package com.galsalio.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.galsalio.sdk.core.EnvData;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.network.NetworkConfig;
import com.galsalio.sdk.switches.GalsalioSwitches;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The SDK's configuration for one start: the environment's server address, the install's identity
 * (VUID, MCC, app version, locale), the IAB key, the switches and where local files go.
 */
public class GalsalioConfiguration {

    private static final String TAG = DefaultLogger.makeLogTag(GalsalioConfiguration.class);

    /** The SDK's shared preferences: stored switches, intro flag, user settings. */
    public static final String PREFS_NAME = "galsalio_prefs";
    /** The user's age in the SDK's shared preferences; 0 when the user never gave one. */
    public static final String KEY_USER_AGE = "user_age";

    private static final String AUDIO_DIR = "audio";
    private static final String TEMP_AUDIO_FILE = "temp_audio.wav";
    private static final String RECORD_PREFIX = "record_";
    private static final String RECORD_EXTENSION = ".wav";
    private static final String VIDEO_DIR = "videos";

    /** False once the store's billing setup found no account on this device. */
    public static boolean hasStoreAccount = true;

    /** True when the environment in use is the production one. */
    public boolean inProduction;

    private final String mAppVersion;
    private final GalsalioSwitches mSwitches = new GalsalioSwitches();
    private String mSocketUrl;
    private String mVUID;
    private String mMCC = "";
    private String mIabKey;

    public GalsalioConfiguration(String appVersion, EnvData env) {
        mAppVersion = appVersion;
        mSocketUrl = env.socketUrl;
        inProduction = env.production;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getSocketUrl() {
        return mSocketUrl;
    }

    /** Replaces the environment's server address, e.g. from the developer settings. */
    public void setSocketUrl(String socketUrl) {
        mSocketUrl = socketUrl;
    }

    public String getVUID() {
        return mVUID;
    }

    public void setVUID(String vuid) {
        mVUID = vuid;
    }

    public String getMCC() {
        return mMCC;
    }

    /** Takes the mobile country code from the network operator, or else from the SIM; "" if neither is known. */
    public void setMCCFromPhone(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = null;
        if (tm != null) {
            operator = tm.getNetworkOperator();
            // An operator code starts with the three-digit MCC followed by the network code, e.g.
            // 310260 gives 310. When the network operator is shorter than three characters, the
            // SIM operator is tried instead.
            if (operator == null || operator.length() < 3) {
                operator = tm.getSimOperator();
            }
        }
        mMCC = operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
        DefaultLogger.d(TAG, "MCC=" + mMCC);
    }

    public String getIabKey() {
        return mIabKey;
    }

    public void setIabKey(String key) {
        mIabKey = key;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public GalsalioSwitches getGalsalioSwitches() {
        return mSwitches;
    }

    public SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** What the network service needs to reach the server and introduce this install. */
    public NetworkConfig generateNetworkConfig() {
        // The locale is read when this is called, so a change of device language shows in the next
        // config. The strings are handed over as they are now, so later setters do not change a
        // config already made.
        return new NetworkConfig(mSocketUrl, mVUID, mAppVersion, getLocale().toString(), mMCC);
    }

    public int getUserAge(Context context) {
        return getSharedPrefs(context).getInt(KEY_USER_AGE, 0);
    }

    private static File getAudioDir(Context context) {
        File dir = new File(context.getFilesDir(), AUDIO_DIR);
        // mkdirs runs on every lookup and its result is ignored, so callers get the path whether
        // or not the folder already existed.
        dir.mkdirs();
        return dir;
    }

    /** The file the player writes the effect-processed audio to. */
    public String getTempAudioFile(Context context) {
        return new File(getAudioDir(context), TEMP_AUDIO_FILE).getAbsolutePath();
    }

    /** The file of the recording with the given id. */
    public String getRecordAudioFile(Context context, String recordingId) {
        return new File(getAudioDir(context), RECORD_PREFIX + recordingId + RECORD_EXTENSION).getAbsolutePath();
    }

    /** The recordings made so far (not the temp file). */
    public File[] getExistingRecordings(Context context) {
        File[] files = getAudioDir(context).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only names shaped like record_<id>.wav match, which leaves out the temp file.
                // listFiles returns null when the folder cannot be listed, and that is turned into
                // an empty array below.
                return name.startsWith(RECORD_PREFIX) && name.endsWith(RECORD_EXTENSION);
            }
        });
        return files != null ? files : new File[0];
    }

    /** Where a downloaded video is kept: the app's movies folder, or its own files when there is no external storage. */
    public File generateLocalVideoFile(Context context, String videoId) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the fallback
        // keeps videos in internal storage. The same video id always maps to the same file name.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), VIDEO_DIR);
        }
        dir.mkdirs();
        return new File(dir, videoId + ".mp4");
    }

    /** The user id sent to the server for a user name: the hex SHA-256 of its UTF-8 bytes. */
    public String encryptParseUserId(String userName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(userName.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            // Each byte is masked to 0..255 and written as two lowercase hex digits, so the
            // 32-byte digest always gives 64 characters; for example, byte -1 becomes ff.
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on Java platforms. The exception is rethrown
            // unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
