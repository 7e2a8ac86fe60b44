/*
 * Owns a ServerInterfaceImpl and a JobManager for the life of the service. Each start intent may
 * first connect with its NetworkConfig extra and then run one action, so a single intent can both
 * connect and call. Server events arrive from other threads and are posted to the main thread.
 * There they go to the JobManager first and are then broadcast locally. onDestroy tears down the
 * JobManager before disconnecting.
 */
package com.galsalio.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.galsalio.sdk.content.JobManager;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.network.NetworkConfig;
import com.galsalio.sdk.network.ServerInterfaceImpl;
import com.galsalio.sdk.network.event.INetworkEventListener;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.network.ws.ServerConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network service. NetworkBroadcastInterface starts it with the NetworkConfig extra to
 * connect, and with its ACTION_* intents for the calls. It holds the socket client, runs jobs
 * through the JobManager, and broadcasts every server event locally under
 * NetworkBroadcastInterface.ACTION_NETWORK, on the main thread.
 */
public class INetworkService extends Service implements INetworkEventListener {
    private static final String TAG = DefaultLogger.makeLogTag(INetworkService.class);

    public static final String EXTRA_CONFIG = "com.galsalio.sdk.network.NetworkConfig";
    public static final String ACTION_GET_SHOP_VERSION = "com.galsalio.sdk.service.ACTION_GET_SHOP_VERSION";
    public static final String ACTION_GET_SHOP = "com.galsalio.sdk.service.ACTION_GET_SHOP";
    public static final String ACTION_PROCESS = "com.galsalio.sdk.service.ACTION_PROCESS";
    public static final String ACTION_CANCEL = "com.galsalio.sdk.service.ACTION_CANCEL";
    public static final String ACTION_FINISH = "com.galsalio.sdk.service.ACTION_FINISH";
    public static final String ACTION_VIDEO_UPDATE = "com.galsalio.sdk.service.ACTION_VIDEO_UPDATE";
    public static final String ACTION_VIDEO_PUBLISH = "com.galsalio.sdk.service.ACTION_VIDEO_PUBLISH";

    private Handler mMainHandler;
    private ServerInterfaceImpl mServer;
    private JobManager mJobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Posting to the main looper keeps every event on one thread, in the order the events were
        // posted.
        mMainHandler = new Handler(Looper.getMainLooper());
        mServer = new ServerInterfaceImpl(this);
        // The job manager gets this same server instance, so its job calls share the connection
        // and the pending queue.
        mJobManager = new JobManager(this, mServer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent. Nothing is done until a real
        // start intent arrives.
        if (intent == null) {
            return START_STICKY;
        }
        NetworkConfig config = intent.getParcelableExtra(EXTRA_CONFIG);
        // Connecting first gives the action's call a config to use. For the same address it does
        // nothing unless the connection was lost.
        if (config != null) {
            mServer.connect(config);
        }
        String action = intent.getAction();
        DefaultLogger.d(TAG, "onStartCommand " + action);
        if (ACTION_GET_SHOP_VERSION.equals(action)) {
            mServer.getShopVersion();
        } else if (ACTION_GET_SHOP.equals(action)) {
            mServer.getShop();
        } else if (ACTION_PROCESS.equals(action)) {
            // The watermark flag defaults to true when the extra is absent.
            mJobManager.startJob(this, intent.getStringExtra(ServerConstants.PARAM_VIDEO_ID),
                    intent.getBooleanExtra(ServerConstants.PARAM_USE_WATERMARK, true));
        } else if (ACTION_CANCEL.equals(action)) {
            mJobManager.cancelJob();
        } else if (ACTION_FINISH.equals(action)) {
            mJobManager.finishJob();
        } else if (ACTION_VIDEO_UPDATE.equals(action)) {
            try {
                mServer.updateVideo(intent.getStringExtra(ServerConstants.PARAM_VIDEO_ID),
                        new JSONObject(intent.getStringExtra(ServerConstants.PARAM_VIDEO_DATA)));
            } catch (JSONException e) {
                DefaultLogger.e(TAG, e);
            }
        } else if (ACTION_VIDEO_PUBLISH.equals(action)) {
            mServer.publishVideo(intent.getStringExtra(ServerConstants.PARAM_VIDEO_ID),
                    intent.getStringExtra(ServerConstants.PARAM_VIDEO_CATEGORY),
                    intent.getBooleanExtra(ServerConstants.PARAM_VIDEO_PUBLISHED, false));
        }
        return START_STICKY;
    }

    /** A server event, from any thread: the job manager sees it first, then the app's listeners. */
    @Override
    public void onNetworkEvent(final NetworkEvent.EventType type, final NetworkEvent event) {
        // Posted rather than run directly, so the JobManager and the broadcasts always run on the
        // main thread, whichever thread reported the event.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DefaultLogger.d(TAG, "event " + type + " job=" + event.jobId);
                mJobManager.onNetworkEvent(type, event);
                Intent intent = new Intent(NetworkBroadcastInterface.ACTION_NETWORK);
                intent.putExtra(NetworkBroadcastInterface.EXTRA_EVENT, event);
                // Local broadcasts reach only receivers registered with LocalBroadcastManager in
                // this process.
                LocalBroadcastManager.getInstance(INetworkService.this).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The job manager is destroyed while the server is still connected. disconnect then drops
        // any queued calls.
        mJobManager.destroy();
        mServer.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients reach the service only through start intents.
        return null;
    }
}
