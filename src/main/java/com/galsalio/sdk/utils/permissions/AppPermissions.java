/*
 * Gathers the permission names and request codes the SDK uses, plus helpers that ask ContextCompat
 * whether those permissions are granted.
 */
package com.galsalio.sdk.utils.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AppPermissions {

    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String MICROPHONE = Manifest.permission.RECORD_AUDIO;
    public static final String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Chosen once at class load: READ_EXTERNAL_STORAGE on JELLY_BEAN and later, otherwise the name
     * of the storage permission group.
     */
    public static final String READ_STORAGE =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
            ? Manifest.permission.READ_EXTERNAL_STORAGE
            : Manifest.permission_group.STORAGE;

    /**
     * Each permission type has its own code so a permission result callback can tell which request
     * it answers. RequestPermissionEvent pairs these codes with their names.
     */
    public static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 244;
    public static final int CAMERA_REQUEST_CODE = 254;
    public static final int MICROPHONE_REQUEST_CODE = 255;
    public static final int WRITE_STORAGE_REQUEST_CODE = 253;
    public static final int READ_STORAGE_REQUEST_CODE = 252;

    // Permissions checked by getDeniedPermissions.
    static String[] ALL_APP_PERMISSIONS = {
            AppPermissions.MICROPHONE,
            AppPermissions.WRITE_STORAGE
    };


    /**
     * True only when the single named permission is granted to this context.
     */
    public static boolean hasPermissions(Context context, String typeOfPermission){
        return (ContextCompat.checkSelfPermission(context, typeOfPermission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks only the entries of ALL_APP_PERMISSIONS and keeps those reported denied, in array
     * order. Example: microphone denied and storage granted gives a one-element array; all granted
     * gives an empty array, not null.
     */
    public static String[] getDeniedPermissions(Context context){
        List<String> deniedRequests = new ArrayList<>();

        for(int i = 0; i< ALL_APP_PERMISSIONS.length; i++){
            if(ContextCompat.checkSelfPermission(context, ALL_APP_PERMISSIONS[i])
                    == PackageManager.PERMISSION_DENIED){
                deniedRequests.add(ALL_APP_PERMISSIONS[i]);
            }
        }

        return deniedRequests.toArray(new String[deniedRequests.size()]);
    }



}
