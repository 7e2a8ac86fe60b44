package com.galsalio.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import com.galsalio.sdk.network.NetworkConfig;
import com.galsalio.sdk.switches.GalsalioSwitches;
import java.io.File;
import java.util.Locale;

// SKELETON
public class GalsalioConfiguration {
    public static boolean hasStoreAccount;
    public boolean inProduction;
    public String encryptParseUserId(String p0) {
        return null;
    }
    public File generateLocalVideoFile(Context p0, String p1) {
        return null;
    }
    public NetworkConfig generateNetworkConfig() {
        return null;
    }
    public File[] getExistingRecordings(Context p0) {
        return null;
    }
    public GalsalioSwitches getGalsalioSwitches() {
        return null;
    }
    public String getIabKey() {
        return null;
    }
    public String getRecordAudioFile(Context p0, String p1) {
        return null;
    }
    public SharedPreferences getSharedPrefs(Context p0) {
        return null;
    }
    public String getTempAudioFile(Context p0) {
        return null;
    }
    public int getUserAge(Context p0) {
        return 0;
    }
    public String getVUID() {
        return null;
    }
    public void setIabKey(String p0) {
    }
    public void setMCCFromPhone(Context p0) {
    }
    public void setVUID(String p0) {
    }
    public Locale getLocale() {
        return null;
    }
}
