/*
 * Exercises PermissionsChecker under Robolectric against a freshly built plain Activity. The check
 * methods are expected to return true while a permission is still missing. The dialog methods are
 * expected to show a bottom-anchored dialog whose allow button issues a runtime permission request
 * and whose cancel button requests nothing. Permissions are granted through the shadow
 * Application, and each dialog test reads back the request the shadow activity recorded last.
 */
package com.braranor.commontools.permisssion;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.braranor.commontools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsCheckerTest {
    /**
     * Built again by setUp for each test; every check and every dialog in this class runs against
     * it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the most recently shown dialog and asserts the styling every permission dialog shares:
     * it is showing, has gravity BOTTOM and uses the dialogWindowAnimation style. The test fails
     * if any of these is off.
     */
    private Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(R.style.dialogWindowAnimation, dialog.getWindow().getAttributes().windowAnimations);
        return dialog;
    }

    /**
     * Reads the title text so each test can tell the storage, camera and location dialogs apart.
     */
    private String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_permission_title)).getText().toString();
    }

    @Test
    public void checksReportWhatIsStillLacking() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing granted yet, each check reports true, meaning the permission is still
        // lacking.
        assertTrue(PermissionsChecker.checkStoragePermission(activity));
        assertTrue(PermissionsChecker.checkCameraPermission(activity));
        assertTrue(PermissionsChecker.checkLocationPermission(activity));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting write-external-storage flips the storage check to false. lacksPermissions still
        // returns true because CAMERA, asked for in the same call, is missing.
        assertFalse(PermissionsChecker.checkStoragePermission(activity));
        assertTrue(PermissionsChecker.lacksPermissions(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        // Only the missing permissions come back, in the order passed: asking for CAMERA, storage
        // and FINE_LOCATION with storage granted yields CAMERA then FINE_LOCATION.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
                PermissionsChecker.getLackPermissions(activity, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION));

        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // hasAllPermissionsGranted looks at request results: a single DENIED entry makes it false,
        // while an empty array counts as all granted.
        assertTrue(PermissionsChecker.hasAllPermissionsGranted(new int[]{granted, granted}));
        assertFalse(PermissionsChecker.hasAllPermissionsGranted(new int[]{granted, denied}));
        assertTrue(PermissionsChecker.hasAllPermissionsGranted(new int[0]));
    }

    @Test
    public void storageDialogShowsAtBottomAndAllowRequestsWithCallersCode() {
        PermissionsChecker.showStorageDialog(activity, 42);
        Dialog dialog = shown();
        assertEquals(activity.getString(R.string.permission_storage_title), title(dialog));

        // Allow must request exactly the storage permission, using the code the caller passed (42
        // here) rather than a fixed one.
        dialog.findViewById(R.id.tv_permission_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(42, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The main looper is drained so a dismissal queued on it has run before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cameraAndLocationDialogsUseTheirCodesAndCancelRequestsNothing() {
        PermissionsChecker.showCameraDialog(activity);
        Dialog camera = shown();
        assertEquals(activity.getString(R.string.permission_camera_title), title(camera));
        // Cancel closes the dialog without any permission request, so the shadow's last request
        // stays null.
        camera.findViewById(R.id.iv_permission_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        PermissionsChecker.showCameraDialog(activity);
        shown().findViewById(R.id.tv_permission_allow).performClick();
        // The camera dialog takes no code argument; its request is expected to use the
        // PERMISSION_REQUEST_CODE_CAMERA constant.
        assertEquals(PermissionsChecker.PERMISSION_REQUEST_CODE_CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        PermissionsChecker.showLocationDialog(activity);
        Dialog location = shown();
        assertEquals(activity.getString(R.string.permission_location_title), title(location));
        location.findViewById(R.id.tv_permission_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The location request is expected to carry code 17 and to ask only for FINE_LOCATION.
        assertEquals(17, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }
}
