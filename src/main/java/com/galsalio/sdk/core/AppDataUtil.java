/*
 * Drives startup loading of app content and applies the server's feature switches. loadAppData
 * starts a network service that reports back to this class, registers an animation download
 * receiver, hands loading to AppDataLoader and then tells the listener that loading began. Loader
 * callbacks report to IAppDataListener.onLoadComplete: true only when the model has categories and
 * bundles and is stored in GalsalioContext, false on cancel, error or warning. An authenticated
 * network event combines server switches, user overrides, experiments and values saved from
 * earlier sessions, then writes them all back to shared preferences.
 */
package com.galsalio.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsalio.sdk.config.GalsalioConfiguration;
import com.galsalio.sdk.controller.AppDataLoader;
import com.galsalio.sdk.errors.ErrorMessage;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.network.event.INetworkEventListener;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.service.INetworkServiceInterface;
import com.galsalio.sdk.service.NetworkBroadcastInterface;
import com.galsalio.sdk.sprites.AnimationDownloadReceiver;
import com.galsalio.sdk.switches.GalsalioSwitches;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataUtil implements AppDataLoader.AppLoaderListener, INetworkEventListener
{
    private static final String TAG = DefaultLogger.makeLogTag(AppDataUtil.class);
    
    /**
     * Optional; every callback checks it for null, so loading works without one.
     */
    private IAppDataListener mIAppDataListener;
    private AnimationDownloadReceiver mAnimationDownloader;
    private INetworkServiceInterface mNetworkServiceInterface;
    private AppDataLoader mAppLoader;
    /**
     * Used to start the network service, register the receiver and open shared preferences.
     */
    private Context mCtx;

    public AppDataUtil(Context ctx)
    {
        mCtx = ctx ;
    }

    public void setListener(IAppDataListener listener)
    {
        mIAppDataListener = listener;
    }

    /**
     * GalsalioContext.init must have run, because the configuration supplies the network config.
     * Two NetworkBroadcastInterface objects are made: the stored one sends network events to this
     * class, and the second is passed to the loader. onLoadStarted fires only after loading has
     * been started.
     */
    public void loadAppData()
    {
        GalsalioConfiguration config = GalsalioContext.getInstance().getConfiguration();
        
        mNetworkServiceInterface = new NetworkBroadcastInterface (mCtx);
        mNetworkServiceInterface.addListener(this);
        mNetworkServiceInterface.startService (mCtx, config.generateNetworkConfig());
        
        mAnimationDownloader = new AnimationDownloadReceiver(mCtx);
        mAnimationDownloader.registerReceiver();

        // load all content now
        mAppLoader = new AppDataLoader();
        mAppLoader.setAnimationDownloader(mAnimationDownloader);
        
        INetworkServiceInterface networkService = new NetworkBroadcastInterface (mCtx);
        mAppLoader.loadContent(networkService, mCtx, this);

        if (mIAppDataListener != null)
            mIAppDataListener.onLoadStarted();
    }

    // AppLoaderListener
    public void onLoadProgress(AppDataLoader.LoadingStep step, int itemsDownloaded, int totalItems)
    {
        // not used
    }

    public void onLoadComplete(ContentJSONModel model)
    {
        DefaultLogger.d(TAG, "onLoadComplete");
        
        // An empty category or bundle list counts the same as a missing model and ends, through
        // onLoadError, in onLoadComplete(false).
        if (model == null || model.categories.size() == 0 || model.bundles.size()== 0)
        {
            DefaultLogger.e(TAG, "Content is missing; exiting.");
            onLoadError(ErrorMessage.CONTENT_MISSING);
            return;
        }

        // Stored before the listener is told, so a listener can read the model from
        // GalsalioContext straight away.
        GalsalioContext.getInstance().setContentModel(model);

        if (mIAppDataListener != null)
            mIAppDataListener.onLoadComplete(true);
    }

    public void onLoadCancelled()
    {
        if (mIAppDataListener != null)
            mIAppDataListener.onLoadComplete(false);
    }

    public void onLoadError(ErrorMessage msg)
    {
        if (mIAppDataListener != null)
            mIAppDataListener.onLoadComplete(false);
    }

    /**
     * Warnings are reported as failure too, just like errors and cancellation.
     */
    public void onLoadWarning(ErrorMessage msg)
    {
        if (mIAppDataListener != null)
            mIAppDataListener.onLoadComplete(false);
    }


    // NETWORK LISTENER
    @Override
    public void onNetworkEvent(NetworkEvent.EventType type, NetworkEvent event)
    {
        // optJSONObject returns null for absent keys, and configureSwitches accepts null for each
        // of the three objects.
        if (type == NetworkEvent.EventType.ON_AUTHENTICATED)
        {
            configureSwitches (event.options.optJSONObject("switches"), event.options.optJSONObject("user_override"), event.options.optJSONObject("experiments")) ;
            saveUserIconBaseURL(event.options.optString("profilePicBaseURL"));
        }
        else if (type == NetworkEvent.EventType.ON_ERROR)
        {
            // A network error is reported as a failed load, like a loader error.
            onLoadError( ErrorMessage.START_NO_CONNECTION );
        }
        
    }
    
   
    /**
     * Runs three passes. First it applies server values, with per-key user overrides and
     * experiment masks. Next it restores values saved by a previous session under switch_ keys.
     * Last, it saves every known switch's current value back. initialized is set at the end even
     * when switchJSON is null or a JSON error stops the first pass.
     */
    protected void configureSwitches (JSONObject switchJSON, JSONObject userOverrideJSON, JSONObject experimentsJSON) {
        DefaultLogger.d(TAG,"xsz configureSwitches - " + switchJSON + " - override=" + userOverrideJSON);
        
        if( GalsalioContext.getInstance() == null ) return;
        
        GalsalioSwitches switches = GalsalioContext.config().getGalsalioSwitches();

        // after this point, switches which were set by users stay the same,
        // switches without user value are set by server values
        if( switchJSON != null )
        {
            Iterator<String> iter = switchJSON.keys();
            String key;
            boolean value;
            try {
                while( iter.hasNext() )
                {
                    key = iter.next();
                    // A non-boolean value throws JSONException, which ends the whole server loop
                    // and also skips checkLoggedInExperiment.
                    value = switchJSON.getBoolean(key);
                    switches.setServerSwitch(key, value);
                    DefaultLogger.d(TAG,"xsz setServerSwitch - " + key + "=" + value);

                    // Overrides and experiments are read only for keys the server sent; keys
                    // present only in those objects are ignored.
                    if( userOverrideJSON != null ) if( userOverrideJSON.has( key ))
                    {
                        switches.setClientOverridesServer(key, userOverrideJSON.getBoolean(key));
                    }
                    
                    if( experimentsJSON != null )
                    {
                        if( experimentsJSON.has(key) )
                        {
                            // For an experiment marked true, the switch's current value is stored
                            // as its masked experiment value.
                            if( experimentsJSON.getBoolean(key))
                            {
                                boolean bServerControl = switches.getSwitch(key).getValue();
                                switches.setMaskedExperiment( key, bServerControl);
                            }
                        }
                    }
                    
                }
                switches.checkLoggedInExperiment (experimentsJSON); // special case
            }
            catch( JSONException e ) {
                DefaultLogger.e(TAG, e);
            }
        }
        
        SharedPreferences pref = GalsalioContext.config().getSharedPrefs(mCtx);
        Map<String, ?> KV = pref.getAll();
        Set<String> keys = KV.keySet();
        Iterator<String> iter = keys.iterator();
        String key;
        while( iter.hasNext() )
        {
            key = iter.next();
            if( key.startsWith("switch_"))
            {
                try {
                    // Strips the seven-character switch_ prefix, so switch_foo restores foo.
                    String switchname = key.substring(7);
                    // A stored value of another type makes getBoolean throw; the broad catch logs
                    // it and moves on to the next key.
                    boolean value = pref.getBoolean(key,false);
                    switches.setStoredValueFromPreviousSession(switchname, value);
                    DefaultLogger.d(TAG,"xsz retreived switch from shared prefs - " +switchname+ "=" + value);
                }
                catch( Exception e){
                    DefaultLogger.e(TAG,"Could not get switch from shared preferences - "+key+" - ", e);
                }
            }
        }
        SharedPreferences.Editor pref_Edt = pref.edit();
        ArrayList<String> switchNames = switches.getSwitchNames();
        boolean value;
        for( String swName : switchNames )
        {
            // Same key format the restore pass reads, so the next session finds these values.
            key = "switch_"+ swName;
            value = switches.getValue(swName);
            pref_Edt.putBoolean( key, value);
            DefaultLogger.i(TAG,"xsz Save switch - " + switches.getSwitch(swName).toString());
        }
        // commit writes synchronously, so the values are on disk before initialized is set.
        pref_Edt.commit();

        switches.initialized = true;
    }
    
    private void saveUserIconBaseURL(String base)
    {
        boolean bBaseIsEmpty;
        bBaseIsEmpty = base == null;
        bBaseIsEmpty |= base.length()==0;
        
        if( bBaseIsEmpty ){
            DefaultLogger.d(TAG,"User icon Base Url was not provided");
        } else {
            SharedPreferences pref = GalsalioContext.config().getSharedPrefs( mCtx );
            // Saved under a fixed key with a synchronous commit.
            pref.edit().putString( "USER_ICON_BASE_URL_TAG", base ).commit();
            DefaultLogger.d(TAG,"User icon Base Url was saved successfully");
        }
    }
    
    
    /**
     * onLoadStarted is called once loading has begun; onLoadComplete reports whether usable
     * content was stored.
     */
    public interface IAppDataListener {
        void onLoadStarted();
        void onLoadComplete(boolean success);
    }


    
}
