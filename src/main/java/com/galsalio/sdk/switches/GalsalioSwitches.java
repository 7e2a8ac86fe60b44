package com.galsalio.sdk.switches;

import java.util.ArrayList;
import org.json.JSONObject;

// SKELETON
public class GalsalioSwitches {
    public boolean initialized;
    public void checkLoggedInExperiment(JSONObject p0) {
    }
    public String getMaskedExperimentsStr() {
        return null;
    }
    public GalsalioSwitches.Switch getSwitch(String p0) {
        return null;
    }
    public ArrayList<String> getSwitchNames() {
        return null;
    }
    public boolean getValue(String p0) {
        return false;
    }
    public void setClientOverridesServer(String p0, boolean p1) {
    }
    public void setMaskedExperiment(String p0, boolean p1) {
    }
    public void setServerSwitch(String p0, boolean p1) {
    }
    public void setStoredValueFromPreviousSession(String p0, boolean p1) {
    }
    public static class Switch {
        public boolean getValue() {
            return false;
        }
    }
}
