/*
 * Asks the system for a permission when a RequestPermissionEvent arrives and the activity lacks
 * it. The user's answer goes to that activity's permission result callback, carrying the event's
 * request code.
 */
package com.galsalio.sdk.utils.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.squareup.otto.Subscribe;
import com.galsalio.sdk.utils.ottoevents.RequestPermissionEvent;

/**
 * Requests permissions on behalf of the given activity when a permission request event
 * is received on the bus.
 */
public class PermissionsController{

    private Activity mActivity;

    public PermissionsController(Activity requestingActivity){
        this.mActivity = requestingActivity;
    }


    /**
     * Otto delivers events here only after the controller is registered on a bus, and each event
     * requests one permission.
     */
    @Subscribe
    public void onPermissionRequestEvent(RequestPermissionEvent event){
        requestIfNecessary(event);
    }

    private void requestIfNecessary(RequestPermissionEvent event){
        boolean hasPermission = ContextCompat.checkSelfPermission(mActivity, event.getTypeName())
                == PackageManager.PERMISSION_GRANTED;
        // Nothing is requested when the permission is already granted, so no result callback fires
        // in that case.
        if(!hasPermission) {
            ActivityCompat.requestPermissions(mActivity, new String[]{event.getTypeName()},
                event.getRequestCode());
        }
    }

}
