/*
 * Holds one network failure: an error code such as the constants below, whether the server
 * reported it, and optional debug text; NetworkEvent carries it in its error field.
 */
package com.galsalio.sdk.network.event;

public class NetworkError {
	
	public static final String ERROR_SOCKET_CONNECTION = "galsalio_service_start";
	public static final String ERROR_SOCKET_CONNECTION_CERTIFICATE = "galsalio_service_start_cert";
	
	public static final String ERROR_AUDIO_UPLOAD_FAIL = "galsalio_server_group_uploadedaudio";
	public static final String ERROR_IMAGE_UPLOAD_FAIL = "galsalio_server_group_uploadedimage";
	public static final String ERROR_HD_LINK_FAIL 		= "galsalio_server_group_videofinal";
	
	public String code;
	public boolean fromServer;
	/**
	 * This is not written into a NetworkEvent parcel, so it is null once an event has been rebuilt
	 * from one.
	 */
	public String debugText;
	
	public NetworkError(String code, boolean fromServer, String debugText) {
		super();
		this.code = code;
		this.fromServer = fromServer;
		this.debugText = debugText;
	}
}
