/*
 * Describes a runtime permission request posted by an activity. Each Type constant fixes a
 * permission name and a request code from AppPermissions, and PermissionsController reads them
 * through the getters.
 */
package com.galsalio.sdk.utils.ottoevents;

import com.galsalio.sdk.utils.permissions.AppPermissions;

public class RequestPermissionEvent {
    /**
     * The name READ_STORAGE carries depends on the platform level, as AppPermissions chooses it
     * when the class loads.
     */
    public enum Type {
        CAMERA(AppPermissions.CAMERA, AppPermissions.CAMERA_REQUEST_CODE),
        MICROPHONE(AppPermissions.MICROPHONE, AppPermissions.MICROPHONE_REQUEST_CODE),
        WRITE_STORAGE(AppPermissions.WRITE_STORAGE, AppPermissions.WRITE_STORAGE_REQUEST_CODE),
        READ_STORAGE(AppPermissions.READ_STORAGE, AppPermissions.READ_STORAGE_REQUEST_CODE);

        final String typeName;
        final int requestCode;

        Type(String permissionName, int permissionRequestCode) {
            this.typeName = permissionName;
            this.requestCode = permissionRequestCode;
        }
    }


    public Type type;
    public String source;

    public RequestPermissionEvent(Type type, String sourceActivityName) {
        this.type = type;
        this.source = sourceActivityName;
    }

    /**
     * Both getters read through type, so it must be non-null.
     */
    public String getTypeName() {
        return type.typeName;
    }

    public int getRequestCode() {
        return type.requestCode;
    }

    /**
     * Name of the activity that posted this request.
     */
    public String getSourceActivity(){
        return source;
    }
}
