package com.galsalio.sdk.network;

// SKELETON
public class NetworkConfig implements android.os.Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
    }
}
