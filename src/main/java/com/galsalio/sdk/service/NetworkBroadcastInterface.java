/*
 * Lets app code drive the network service and hear back from it. Each command becomes an intent
 * with an action string and extras, started against INetworkService, while events come back as
 * local broadcasts carrying a NetworkEvent. addListener registers this object with
 * LocalBroadcastManager the first time and stores a single listener; removeListener unregisters it
 * and drops the listener. The same class also receives install referrer broadcasts and records the
 * referrer string. Commands need the Context constructor, because without a context sendIntent
 * does nothing.
 */
package com.galsalio.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.network.NetworkConfig;
import com.galsalio.sdk.network.event.INetworkEventListener;
import com.galsalio.sdk.network.event.NetworkEvent;
import com.galsalio.sdk.network.ws.ServerConstants;
import com.galsalio.sdk.share.ShareApp;

import org.json.JSONObject;

/**
 * Use of this class will allow user to talk to the NetworkService through intents and local broadcasts.<br>
 * Listen for events by using the addListener(listener). <br>
 */
public class NetworkBroadcastInterface extends BroadcastReceiver implements INetworkServiceInterface{

	private static final String TAG = "NetworkBroadcastInter";
	
	/** ONLY used when using this interface as a BroadcastReceiver */
	public static final String ACTION_NETWORK = "com.galsalio.sdk.service.ACTION_NETWORK";
	public static final String ACTION_REFERRAL = "com.android.vending.INSTALL_REFERRER";
	public static final String EXTRA_EVENT = "EXTRA_EVENT";
	
	private Context context;
	private INetworkEventListener listener;
	/**
	 * Guards against registering the receiver twice with LocalBroadcastManager; it is set only
	 * after registration succeeds.
	 */
	private boolean isRegistered = false;
	
	/**
	 * Android creates manifest-declared receivers through a public no-argument constructor; an
	 * instance built this way has no context, so it can receive broadcasts but cannot send
	 * commands.
	 */
	public NetworkBroadcastInterface() {
	}
	
	public NetworkBroadcastInterface(Context context) {
		this.context = context;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		DefaultLogger.d(TAG, "Received networkBroadcastInterface intent ---- " + intent);
		
		if (intent.getAction().equals(ACTION_NETWORK)){
			NetworkEvent event = intent.getParcelableExtra(EXTRA_EVENT);
			DefaultLogger.d(TAG, "onReceive - " + event.type);
			
			// Events that arrive while no listener is set are logged and then dropped.
			if (listener != null)
				listener.onNetworkEvent(event.type, event);
		}
		
		if (intent.getAction().equals(ACTION_REFERRAL)){
			// Only the referrer extra is stored, through the referral tracker under
			// ShareApp.GALSALIO; a referrer in the data URI is only logged.
			String intentExtra = intent.getStringExtra("referrer");
			Uri intentUri = intent.getData();
			
			// Store referral information
			if (intentExtra != null){
				DefaultLogger.d(TAG, "Referrer Extra string ---- " + intentExtra);
				GalsalioContext.getInstance().getReferralTracker()
						.addReferral(ShareApp.GALSALIO, context , null, null, intentExtra);
			}
			
			if (intentUri != null && intentUri.getQueryParameter("referrer") != null)
				DefaultLogger.d(TAG, "Referrer Uri --- " + intentUri.getQueryParameter("referrer"));
		}
	}
	
	public static IntentFilter getIntentFilter(){
		IntentFilter filter = new IntentFilter();
		// Only ACTION_NETWORK is added, so the local registration delivers network events but
		// never referral broadcasts.
		filter.addAction(ACTION_NETWORK);
		return filter;
	}
	
	@Override
	public void startService(Context context, NetworkConfig config) {
		Intent handlerIntent = new Intent(context, INetworkService.class);
		// The config travels under this fixed extra name, which the service has to read back with
		// the same key.
		handlerIntent.putExtra("com.galsalio.sdk.network.NetworkConfig", config);
		context.startService(handlerIntent);
	}
	
	private void registerListener(){
		if (!isRegistered)
			try {
				LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
				broadcaster.registerReceiver(this, NetworkBroadcastInterface.getIntentFilter());
				isRegistered = true;
			} catch (Exception e) {
				DefaultLogger.e(TAG, "Unable to register listener");
			}		
	}
	
	public void unregisterListener(){
		
		if(isRegistered)
			try {
				LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
				broadcaster.unregisterReceiver(this);
			} catch (Exception e) {
				DefaultLogger.w(TAG, "Unable to unregister listener");
			}
		
		// The flag is cleared even when unregistering fails, so the next addListener tries a fresh
		// registration.
		isRegistered = false;
	}
	
	// ****************************************************************
	// * Method calls
	// ****************************************************************
	
	@Override
	public void getShopDataVersion() {
		sendIntent("com.galsalio.sdk.service.ACTION_GET_SHOP_VERSION");
	}
	
	@Override
	public void getShopData() {
		sendIntent("com.galsalio.sdk.service.ACTION_GET_SHOP");
	}
	
	@Override
	public void processJob(String jobId, boolean useWatermark) {
		Intent i = new Intent("com.galsalio.sdk.service.ACTION_PROCESS");
		i.putExtra(ServerConstants.PARAM_VIDEO_ID, jobId);
		i.putExtra(ServerConstants.PARAM_USE_WATERMARK, useWatermark);
		sendIntent(i);
	}
	
	@Override
	public void cancelJob() {
		sendIntent("com.galsalio.sdk.service.ACTION_CANCEL");
	}
	
	@Override
	public void finishJob() {
		sendIntent("com.galsalio.sdk.service.ACTION_FINISH");
	}
	
	private void sendIntent(String action){
		sendIntent(new Intent(action));
	}
	
	private void sendIntent(Intent intent){
		if (context != null){
			// setClass makes the intent explicit, so it reaches INetworkService whatever its
			// action string is.
			intent.setClass(context, INetworkService.class);
			context.startService(intent);
		}
	}
	
	@Override
	public void addListener(INetworkEventListener listener) {
		registerListener();
		// Only one listener is kept, so adding another one replaces the first.
		this.listener = listener;
	}
	
	@Override
	public void removeListener(INetworkEventListener listener) {
		// The argument is not compared with the stored listener: any call unregisters and clears
		// whichever listener is set.
		unregisterListener();
		this.listener = null;
	}
	
	@Override
	public void updateVideo(String videoId, JSONObject videoData) {
		Intent i = new Intent("com.galsalio.sdk.service.ACTION_VIDEO_UPDATE");
		i.putExtra(ServerConstants.PARAM_VIDEO_ID, videoId);
		// The JSON is sent as its string form under the meta key.
		i.putExtra(ServerConstants.PARAM_VIDEO_DATA, videoData.toString());
		sendIntent(i);
	}

	@Override
	public void publishVideo(String videoId, String category, boolean publish) {
		Intent i = new Intent("com.galsalio.sdk.service.ACTION_VIDEO_PUBLISH");
		i.putExtra(ServerConstants.PARAM_VIDEO_ID, videoId);
		i.putExtra(ServerConstants.PARAM_VIDEO_CATEGORY, category);
		// The publish flag uses PARAM_VIDEO_PUBLISHED, whose key string equals
		// PARAM_VIDEO_PUBLISH.
		i.putExtra(ServerConstants.PARAM_VIDEO_PUBLISHED, publish);
		sendIntent(i);
	}

}
