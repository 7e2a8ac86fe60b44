package com.google.android.gms.iid;

import java.io.IOException;

import android.content.Context;
import android.os.Bundle;

// SKELETON
public class InstanceID {
    public static InstanceID getInstance(Context p0) {
        return null;
    }
    public String getToken(String p0, String p1, android.os.Bundle p2) throws IOException {
        return null;
    }
}
