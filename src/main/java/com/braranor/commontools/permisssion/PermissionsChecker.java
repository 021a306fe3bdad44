/*
 * Checks Android runtime permissions and shows dialogs that explain a permission before requesting
 * it. lacksPermissions and the three check methods query ContextCompat.checkSelfPermission and
 * treat API 22 and below as granted. hasAllPermissionsGranted inspects the results handed back
 * after a request. Each show method puts a PermissionView of its type into a MaterialDialog
 * anchored to the bottom of the window. On allow, it calls ActivityCompat.requestPermissions with
 * the matching request code and then dismisses the dialog.
 */
package com.braranor.commontools.permisssion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Window;

import com.braranor.commontools.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionsChecker {
    /**
     * These codes also select the icon and title in PermissionView.setPermissionType. The storage
     * dialog takes its request code from the caller instead.
     */
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 17;
    public static final int PERMISSION_REQUEST_CODE_STORAGE = 18;
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 19;

    /**
     * 判断是否缺少权限
     * 6.0以下不用检查权限
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return false;
        else{
            // Returns true as soon as one permission is denied. An empty argument list returns
            // false.
            for (String permission : permissions) {
                if (lacksPermission(context, permission)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Has no API-level shortcut and returns every denied permission in argument order, e.g. CAMERA
     * granted and WRITE_EXTERNAL_STORAGE denied gives [WRITE_EXTERNAL_STORAGE].
     */
    public static List<String> getLackPermissions(Context context, String... permissions){
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                list.add(permission);
            }
        }
        return list;
    }



    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * Opens this app's system details screen, where permissions can be granted by hand; the
     * package: URI selects the app.
     */
    private static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
    /**判断是否所有权限都申请成功*/
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array yields true, since no entry is denied.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**判断是否缺少相机权限*/
    public static boolean checkCameraPermission(Context context){
        return lacksPermissions(context, Manifest.permission.CAMERA);
    }

    /**
     * Like checkCameraPermission, returns true when WRITE_EXTERNAL_STORAGE is missing, not when it
     * is held.
     */
    public static boolean checkStoragePermission(Context context){
        return lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns true when ACCESS_FINE_LOCATION is missing.
     */
    public static boolean checkLocationPermission(Context context){
        return lacksPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * Shows the dialog at the bottom of the window. context must be an Activity, since the allow
     * button casts it for the request.
     */
    public static void showCameraDialog(final Context context){
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        PermissionView permissionView = new PermissionView(context);
        permissionView.setPermissionType(PermissionsChecker.PERMISSION_REQUEST_CODE_CAMERA);
        builder.customView(permissionView, false);
        // show() displays the dialog and returns it, so its window can then be moved to the bottom
        // and given the animation style.
        final MaterialDialog dialog = builder.show();
        final Window window = dialog.getWindow();
        if(window != null){
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogWindowAnimation);
        }
        // The listener captures the dialog so that both buttons can dismiss it.
        permissionView.setOperateListener(new PermissionOperateListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onAllow() {
                // The system permission prompt follows, and its result goes to the activity's
                // onRequestPermissionsResult with the camera request code.
                ActivityCompat.requestPermissions(
                        (Activity) context,
                        new String[]{Manifest.permission.CAMERA},
                        PermissionsChecker.PERMISSION_REQUEST_CODE_CAMERA
                );
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as showCameraDialog, but the caller's requestCode is passed to requestPermissions
     * while the view still shows the storage icon and title. context must be an Activity for the
     * cast in onAllow.
     */
    public static void showStorageDialog(final Context context, final int requestCode){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        PermissionView permissionView = new PermissionView(context);
        permissionView.setPermissionType(PermissionsChecker.PERMISSION_REQUEST_CODE_STORAGE);
        builder.customView(permissionView, false);
        final MaterialDialog dialog = builder.show();
        Window window = dialog.getWindow();
        if(window != null){
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogWindowAnimation);
        }
        permissionView.setOperateListener(new PermissionOperateListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onAllow() {
                ActivityCompat.requestPermissions(
                        (Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode
                );
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow for ACCESS_FINE_LOCATION with PERMISSION_REQUEST_CODE_LOCATION. context must be an
     * Activity for the cast in onAllow.
     */
    public static void showLocationDialog(final Context context){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        PermissionView permissionView = new PermissionView(context);
        permissionView.setPermissionType(PermissionsChecker.PERMISSION_REQUEST_CODE_LOCATION);
        builder.customView(permissionView, false);
        final MaterialDialog dialog = builder.show();
        Window window = dialog.getWindow();
        if(window != null){
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogWindowAnimation);
        }
        permissionView.setOperateListener(new PermissionOperateListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onAllow() {
                ActivityCompat.requestPermissions(
                    (Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionsChecker.PERMISSION_REQUEST_CODE_LOCATION
                );
                dialog.dismiss();
            }
        });
    }

}
