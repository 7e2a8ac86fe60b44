/*
 * startContentService subscribes to the network service's events, and updateContent sets
 * mIsLoading and asks for the shop version; events that arrive while not loading are ignored. When
 * the answered version equals the one stored in preferences, shop.json is read from the app's
 * files and parsed. A mismatch, a missing or unreadable file, or a parse failure leads to a
 * download instead, which is parsed, written to shop.json and recorded with its version. Every
 * path ends in onLoaded or onLoadFailed, which clear mIsLoading and tell the listener.
 */
package com.galsalio.sdk.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsalio.sdk.content.db.ContentJSONParser;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.network.event.INetworkEventListener;
import com.galsalio.sdk.network.event.NetworkError;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.service.INetworkServiceInterface;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the shop through the network service: asks for the shop version, and when it matches the
 * version of the shop kept in the app's storage, loads that copy; otherwise downloads the shop,
 * keeps it in storage with its version, and uses it.
 */
public class ContentLoader implements IContentLoader, INetworkEventListener {
    private static final String TAG = DefaultLogger.makeLogTag(ContentLoader.class);

    public enum ContentLoadStep {
        CONNECTING, DOWNLOADING, LOADING_FROM_DB, SAVING, VERSION_CHECK;
    }

    /** Error code reported when the shop sent by the server cannot be parsed. */
    public static final String ERROR_SHOP_PARSE = "galsalio_shop_parse";

    private static final String PREF_SHOP_VERSION = "SHOP_VERSION";
    private static final String SHOP_FILE = "shop.json";

    private INetworkServiceInterface mServer;
    private Context mContext;
    private SharedPreferences mPrefs;
    private IContentLoadListener mListener;
    private ContentJSONModel mModel;
    private boolean mIsLoading;
    /**
     * The version from the latest version answer; it is kept because the downloaded shop arrives
     * in a later event and is saved under this version.
     */
    private int mShopVersion;

    public ContentLoader(INetworkServiceInterface server, Context context, SharedPreferences prefs) {
        mServer = server;
        mContext = context;
        mPrefs = prefs;
    }

    @Override
    public ContentJSONModel getModel() {
        return mModel;
    }

    @Override
    public void setListener(IContentLoadListener listener) {
        mListener = listener;
    }

    @Override
    public void removeListener() {
        mListener = null;
    }

    @Override
    public void startContentService() {
        notifyProgress(ContentLoadStep.CONNECTING, null);
        mServer.addListener(this);
    }

    @Override
    public void stopContentService() {
        mIsLoading = false;
        mServer.removeListener(this);
    }

    @Override
    public void updateContent() {
        mIsLoading = true;
        notifyProgress(ContentLoadStep.VERSION_CHECK, null);
        mServer.getShopDataVersion();
    }

    @Override
    public void onNetworkEvent(NetworkEvent.EventType type, NetworkEvent event) {
        // This gate drops shop and error events that belong to no update started here, as well as
        // anything arriving after the update has finished.
        if (!mIsLoading) {
            return;
        }
        switch (type) {
            case ON_SHOP_VERSION_RECIEVED:
                onShopVersion(event.shopVersion);
                break;
            case ON_SHOP_DATA_RECIEVED:
                onShopData(event.shopData);
                break;
            case ON_ERROR:
            case ON_INTERNET_LOST:
                DefaultLogger.e(TAG, "content update failed - " + type);
                onLoadFailed(event.error);
                break;
            default:
                break;
        }
    }

    private void onShopVersion(int version) {
        DefaultLogger.d(TAG, "shop version " + version);
        mShopVersion = version;
        // contains is checked first so a missing entry is not mistaken for getInt's default.
        // Without it, a server version of 0 would match when nothing was stored and try to load a
        // shop that was never kept.
        if (mPrefs.contains(PREF_SHOP_VERSION) && mPrefs.getInt(PREF_SHOP_VERSION, 0) == version) {
            notifyProgress(ContentLoadStep.LOADING_FROM_DB, String.valueOf(version));
            String stored = readStoredShop();
            // A file that is missing or unreadable gives null and skips parsing; in either case
            // the code falls through to the download below.
            ContentJSONModel model = stored == null ? null : parse(stored);
            if (model != null) {
                onLoaded(model);
                return;
            }
            DefaultLogger.w(TAG, "stored shop could not be loaded; downloading it");
        }
        notifyProgress(ContentLoadStep.DOWNLOADING, String.valueOf(version));
        mServer.getShopData();
    }

    private void onShopData(String shopData) {
        ContentJSONModel model = shopData == null ? null : parse(shopData);
        if (model == null) {
            // A null or unparsable download fails the update with ERROR_SHOP_PARSE and leaves the
            // stored file and version unchanged.
            onLoadFailed(new NetworkError(ERROR_SHOP_PARSE, false, "shop data could not be parsed"));
            return;
        }
        notifyProgress(ContentLoadStep.SAVING, String.valueOf(mShopVersion));
        // The version is kept only once its shop is stored, so a failed save downloads again.
        if (storeShop(shopData)) {
            // commit writes synchronously, so the version is on disk before listeners hear of the
            // update.
            mPrefs.edit().putInt(PREF_SHOP_VERSION, mShopVersion).commit();
        }
        // The parsed shop is used whether or not it could be stored.
        onLoaded(model);
    }

    private ContentJSONModel parse(String shopData) {
        try {
            return ContentJSONParser.parse(shopData, mContext);
        } catch (JSONException e) {
            DefaultLogger.e(TAG, "shop parse error", e);
            return null;
        }
    }

    private File getShopFile() {
        return new File(mContext.getFilesDir(), SHOP_FILE);
    }

    private String readStoredShop() {
        File file = getShopFile();
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decoded as UTF-8, the same encoding storeShop writes, so non-ASCII text survives
                // the round trip.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            DefaultLogger.e(TAG, "could not read the stored shop", e);
            return null;
        }
    }

    private boolean storeShop(String shopData) {
        try {
            // FileOutputStream replaces any earlier shop.json, so only the newest shop is kept.
            OutputStream out = new FileOutputStream(getShopFile());
            try {
                out.write(shopData.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            DefaultLogger.e(TAG, "could not store the shop", e);
            return false;
        }
    }

    private void onLoaded(ContentJSONModel model) {
        mModel = model;
        // mIsLoading is cleared before the listener is told, so a listener that calls
        // updateContent again starts a fresh update instead of having it switched off here.
        mIsLoading = false;
        if (mListener != null) {
            mListener.onContentUpdated();
        }
    }

    private void onLoadFailed(NetworkError error) {
        mIsLoading = false;
        if (mListener != null) {
            mListener.onContentUpdateError(error);
        }
    }

    private void notifyProgress(ContentLoadStep step, String value) {
        if (mListener != null) {
            mListener.onContentUpdateProgress(step, value);
        }
    }
}
