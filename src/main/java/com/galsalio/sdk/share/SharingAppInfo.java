/*
 * Holds an immutable record for one share target in the sharing dialog. SharingAppListSorting
 * reads its type to order the list, and the dialog reads its component, label and icon.
 */
package com.galsalio.sdk.share;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * An app on the device that can receive a video: its type, the activity that takes the share
 * (null for the system's chooser), and its label and icon for the sharing dialog.
 */
public class SharingAppInfo {
    private final ShareApp mType;
    private final ComponentName mComponent;
    private final CharSequence mLabel;
    private final Drawable mIcon;

    public SharingAppInfo(ShareApp type, ComponentName component, CharSequence label, Drawable icon) {
        mType = type;
        mComponent = component;
        mLabel = label;
        mIcon = icon;
    }

    public ShareApp getType() {
        return mType;
    }

    public ComponentName getComponent() {
        return mComponent;
    }

    public CharSequence getLabel() {
        return mLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public String toString() {
        // Goes through String.valueOf, so a null label shows as "null" instead of throwing, which
        // lets an adapter show the entry as text.
        return String.valueOf(mLabel);
    }
}
