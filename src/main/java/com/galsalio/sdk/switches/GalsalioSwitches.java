/*
 * Keeps feature switches in insertion order, each with three optional Boolean layers, and records
 * masked experiments in a separate map used to build the string that is sent with events. Setters
 * create a switch on first use. getValue resolves the layers in the order given above the class.
 */
package com.galsalio.sdk.switches;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Feature switches. A switch's value is the user's override when there is one, else the value the
 * server sent in this session, else the value stored from the previous session, else off.
 * Masked experiments are switches whose value is reported with every tracked event.
 */
public class GalsalioSwitches {

    /** The experiment of whether the user is logged in; it is not a switch of its own. */
    public static final String LOGGED_IN_EXPERIMENT = "logged_in";

    /** True once the switches of this session were configured. */
    public boolean initialized;

    /**
     * LinkedHashMap keeps the order in which names were first set, so getSwitchNames and the
     * experiments string are stable.
     */
    private final Map<String, Switch> mSwitches = new LinkedHashMap<>();
    private final Map<String, Boolean> mMaskedExperiments = new LinkedHashMap<>();

    /**
     * Creates and stores the switch on its first set, so the three setters can arrive in any order
     * and still fill one Switch.
     */
    private Switch obtain(String name) {
        Switch s = mSwitches.get(name);
        if (s == null) {
            s = new Switch(name);
            mSwitches.put(name, s);
        }
        return s;
    }

    public void setServerSwitch(String name, boolean value) {
        obtain(name).serverValue = value;
    }

    public void setClientOverridesServer(String name, boolean value) {
        obtain(name).overrideValue = value;
    }

    public void setStoredValueFromPreviousSession(String name, boolean value) {
        obtain(name).storedValue = value;
    }

    /** Marks the switch as an experiment to report, with the value the user is in. */
    public void setMaskedExperiment(String name, boolean value) {
        mMaskedExperiments.put(name, value);
    }

    /** The logged-in experiment is reported when the server lists it as running. */
    public void checkLoggedInExperiment(JSONObject experiments) {
        // Takes the value with optBoolean, which gives false when the entry is not a boolean. When
        // the key is absent, nothing is recorded.
        if (experiments != null && experiments.has(LOGGED_IN_EXPERIMENT)) {
            setMaskedExperiment(LOGGED_IN_EXPERIMENT, experiments.optBoolean(LOGGED_IN_EXPERIMENT));
        }
    }

    /** The masked experiments as "name=1,other=0", for tracking. */
    public String getMaskedExperimentsStr() {
        // With logged_in set to true and then beta set to false, the result is
        // "logged_in=1,beta=0". With no experiments it is an empty string.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Boolean> e : mMaskedExperiments.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() ? '1' : '0');
        }
        return sb.toString();
    }

    public Switch getSwitch(String name) {
        Switch s = mSwitches.get(name);
        // An unknown name gets a fresh Switch that is not stored. Its value is false, and it does
        // not appear in getSwitchNames.
        return s != null ? s : new Switch(name);
    }

    public boolean getValue(String name) {
        return getSwitch(name).getValue();
    }

    public ArrayList<String> getSwitchNames() {
        // Returns a copy, so changing the list leaves the switches unchanged.
        return new ArrayList<>(mSwitches.keySet());
    }

    public static class Switch {
        private final String name;
        private Boolean serverValue;
        private Boolean overrideValue;
        private Boolean storedValue;

        Switch(String name) {
            this.name = name;
        }

        /**
         * Each layer counts only when it is set. With override null, server false and stored true,
         * the result is false, because a server value of false still beats the stored value.
         */
        public boolean getValue() {
            if (overrideValue != null) {
                return overrideValue;
            }
            if (serverValue != null) {
                return serverValue;
            }
            // Checking for null before unboxing means an unset stored value gives false instead of
            // throwing.
            return storedValue != null && storedValue;
        }

        @Override
        public String toString() {
            return name + "=" + getValue() + " (server=" + serverValue + " override=" + overrideValue
                    + " stored=" + storedValue + ")";
        }
    }
}
