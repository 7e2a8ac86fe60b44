package com.adjust.sdk;

// SKELETON
public class AdjustEvent {
    public AdjustEvent(String p0) {
    }
    public void addCallbackParameter(String p0, String p1) {
    }
}
