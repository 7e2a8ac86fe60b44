/*
 * String keys and call names shared by the networking code: calls sent to the server, calls
 * received from it, JSON parameter names, error fields and security settings, plus link type names
 * and integer message codes. NetworkBroadcastInterface reuses several PARAM_ keys as intent extra
 * names when it sends commands to the service. Changing a string here changes the name that every
 * user of the constant sends or looks up.
 */
package com.galsalio.sdk.network.ws;

public class ServerConstants {

	/**
	 * These three codes must stay distinct from each other for any code that tells the messages
	 * apart by them.
	 */
	public static final int MESSAGE_ADD_HANDLER = 1;
	public static final int MESSAGE_REMOVE_HANDLER = 2;
	public static final int MESSAGE_CONNECT = 3;
	
	/**
	 * Three link kinds, matching by name the ON_JOB_LINK_FINAL, ON_JOB_LINK_SHARE and
	 * ON_JOB_LINK_PREVIEW event types.
	 */
	public static final String FINAL_LINK = "FINAL";
	public static final String SHARE_LINK = "SHARE";
	public static final String PREVIEW_LINK = "PREVIEW";
	
	// WS server calls
	public static final String SERV_AUTHENTICATE = "authenticate";
	public static final String SERV_GET_SHOP_VERSION = "getShopVersion";
	public static final String SERV_GET_SHOP_DATA = "getShop";
	public static final String SERV_CREATE_JOB = "createJob";
	public static final String SERV_PROCESS_JOB = "processJob";
	public static final String SERV_UPDATE_JOB = "updateJob";
	public static final String SERV_CONTINUE_JOB = "continueJob";
	public static final String SERV_CANCEL_JOB = "cancelJob";
	public static final String SERV_FINISH_JOB = "finishJob";
	public static final String SERV_UPDATE_VIDEO = "updateVideo";
	public static final String SERV_PUBLISH_VIDEO = "publishVideo";
	
	// WS server response calls
	public static final String CALL_AUTHENTICATION = "onAuthenticated";
	public static final String CALL_SET_SHOP_VERSION = "setShopVersion";
	public static final String CALL_SET_SHOP_DATA = "setShop";
	public static final String CALL_JOB_CREATED  = "onJobCreated";
	public static final String CALL_JOB_CONTINUED  = "onJobContinued";
	public static final String CALL_JOB_CANCELED  = "onJobCanceled";
	public static final String CALL_JOB_FINISHED  = "onJobFinished";
	public static final String CALL_JOB_LINK_READY = "onJobLinkReady";
	public static final String CALL_JOB_RENDERED  = "onJobRendered";
	public static final String CALL_VIDEO_UPDATED  = "onVideoUpdated";
	public static final String CALL_VIDEO_PUBLISHED  = "onVideoPublished";
	public static final String CALL_ERROR = "onError";
	
	public static final String PARAM_JOB_DATA = "job";
	public static final String PARAM_JOB_ID = "jobId";
	public static final String PARAM_VIDEO_ID = "videoId";
	public static final String PARAM_VIDEO_DATA = "meta";
	public static final String PARAM_SHOP_VERSION = "version";
	public static final String PARAM_SHOP_DATA = "shop";
	public static final String PARAM_RENDER_PARAMS = "videoInfo";
	public static final String PARAM_RENDER_VIDEO_URL = "videoFile";
	public static final String PARAM_RENDER_LINK = "videoPage";
	public static final String PARAM_UPLOAD_URL = "uploadUrl";
	public static final String PARAM_THUMB = "thumb";
	public static final String PARAM_PROFILE_PIC_URL = "profilePicBaseURL";
	public static final String PARAM_LINK = "link";
	public static final String PARAM_LINK_TYPE = "type";
	public static final String PARAM_VIDEO_CATEGORY = "categoryId";
	public static final String PARAM_VIDEO_PUBLISH = "publish";
	public static final String PARAM_USE_WATERMARK = "useWatermark";
	
	/**
	 * This has the same key string as PARAM_VIDEO_PUBLISH, so either constant reads or writes the
	 * same field; NetworkBroadcastInterface uses this one for the publish flag extra.
	 */
	public static final String PARAM_VIDEO_PUBLISHED = "publish";
	
	// Error codes and descriptions
	public static final String PARAM_ERROR_DESC = "description";
	public static final String PARAM_ERROR_CODE = "code";
	
	// Security
	public static final String PARAM_SECURITY_TOKEN = "token";
	/**
	 * This has the same value as PARAM_SECURITY_TOKEN, so the two names are interchangeable
	 * wherever they are used.
	 */
	public static final String PARAMS_TOKEN = "token";
	public static final String PARAM_REST_API_URL = "rest";
	public static final String PARAMS_EXPERIMENTS = "experiments";
	public static final String PARAMS_SWITCHES = "switches";
	public static final String PARAMS_SWITCHES_OVERRIDE = "user_override";

}
