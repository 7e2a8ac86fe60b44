/*
 * Carries one network event of a given EventType, with whichever job, link, shop, option and error
 * fields apply, and flattens it into a Parcel so it can travel as an intent extra. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, and CREATOR
 * rebuilds events through that constructor.
 */
package com.galsalio.sdk.network.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsalio.sdk.logging.DefaultLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkEvent implements Parcelable{
	private static final String TAG = DefaultLogger.makeLogTag(NetworkEvent.class);
	
	/** All Event types */
	public static enum EventType{
		ON_SHOP_VERSION_RECIEVED,
		ON_SHOP_DATA_RECIEVED,
		ON_JOB_CREATED,
		ON_JOB_CANCELLED,
		ON_JOB_CONTINUED,
		ON_JOB_FINISHED,
		ON_JOB_LINK_PREVIEW,
		ON_JOB_LINK_SHARE,
		ON_JOB_RENDERED,
		ON_JOB_LINK_FINAL,
		ON_IMAGE_UPLOADED,
		ON_AUDIO_UPLOADED,
		ON_INTERNET_CONNECTED,
		ON_AUTHENTICATED,
		ON_SOCKET_DISCONNECTED,
		ON_INTERNET_LOST,
		
		ON_ERROR,
		
	}
	
	public EventType type;
	public String jobId;
	public String linkUrl;
	public String thumbUrl;
	public String videoUrl;
	public String viberParams;
	public NetworkError error;
	public String shopData;
	
	public int shopVersion;
	
	public boolean videoPublished;
	public JSONObject options;
	
	/**
	 * Only the type is set here; every other field starts as null, zero or false and is filled in
	 * by the caller.
	 */
	public NetworkEvent(EventType type) {
		super();
		this.type = type;
	}
	
	
	protected NetworkEvent(Parcel in) {
		String inEvent 	= in.readString();
		// The type is stored by its enum name, so writing an event with a null type throws, and
		// reading a name that is not in EventType makes valueOf throw.
		this.type 		= EventType.valueOf(inEvent);
		this.jobId 		= in.readString();
		this.videoUrl 	= in.readString();
		this.linkUrl 	= in.readString();
		this.thumbUrl 	= in.readString();
		this.viberParams= in.readString();
		
		this.shopVersion = in.readInt();
		this.shopData	 = in.readString();
		
		String code 		= in.readString();
		boolean fromServer 	= in.readInt()==1; 
		
		// A null code means the sender had no error; the rebuilt error keeps only the code and the
		// fromServer flag.
		if (code != null)
			this.error = new NetworkError(code, fromServer, null);
		
		String optionsJson = in.readString();
		this.videoPublished = in.readInt() == 1;
		
		if(optionsJson != null){
			try {
				this.options = new JSONObject(optionsJson);
			} catch (JSONException e) {
				DefaultLogger.e(TAG, e);
			}
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.type.toString());
		out.writeString(this.jobId);
		out.writeString(this.videoUrl);
		out.writeString(this.linkUrl);
		out.writeString(this.thumbUrl);
		out.writeString(this.viberParams);
		out.writeInt(this.shopVersion);
		out.writeString(this.shopData);
		
		out.writeString(this.error==null? null : this.error.code);
		// Without an error the flag is still written as 0, so the reader finds an int at this
		// position.
		out.writeInt(this.error!=null? (this.error.fromServer? 1 : 0) : 0);
		out.writeString(this.options != null? this.options.toString() : null);
		out.writeInt(this.videoPublished ? 1 : 0);
	}
	
	public static final Parcelable.Creator<NetworkEvent> CREATOR = new Parcelable.Creator<NetworkEvent>()
	{
		public NetworkEvent createFromParcel(Parcel in) {		return new NetworkEvent(in);	}
		public NetworkEvent[] newArray(int size) {				return new NetworkEvent[size];	}
	};
}
