/*
 * Carries the server address and this install's identity as five strings, so they can travel to
 * the network service as an Intent extra. The Parcel constructor reads the strings in exactly the
 * order writeToParcel writes them. A field added to one must be added at the same position in the
 * other.
 */
package com.galsalio.sdk.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the network service needs to reach the server and introduce this install: the server's
 * WebSocket address (from the environment settings) and the install's identity.
 */
public class NetworkConfig implements Parcelable {

    public final String socketUrl;
    public final String vuid;
    public final String appVersion;
    public final String locale;
    public final String mcc;

    public NetworkConfig(String socketUrl, String vuid, String appVersion, String locale, String mcc) {
        this.socketUrl = socketUrl;
        this.vuid = vuid;
        this.appVersion = appVersion;
        this.locale = locale;
        this.mcc = mcc;
    }

    protected NetworkConfig(Parcel in) {
        // Java evaluates arguments left to right, so the five readString calls fill socketUrl,
        // vuid, appVersion, locale and mcc in the order writeToParcel wrote them.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(socketUrl);
        out.writeString(vuid);
        out.writeString(appVersion);
        out.writeString(locale);
        out.writeString(mcc);
    }

    public static final Parcelable.Creator<NetworkConfig> CREATOR = new Parcelable.Creator<NetworkConfig>() {
        public NetworkConfig createFromParcel(Parcel in) {
            return new NetworkConfig(in);
        }

        public NetworkConfig[] newArray(int size) {
            return new NetworkConfig[size];
        }
    };
}
