package com.android.jcam;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.infinityApp.sweet_selfie_camera_photo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;
    private Activity mActivity;
    private final ArrayList<Boolean> mResults = new ArrayList<>();
    private PermissionManager mManager;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mManager = new PermissionManager(mActivity, PermissionManager.RequestPermission.CAMERA,
                (code, type, granted) -> mResults.add(granted));
    }

    @Test
    public void allGrantedReportsAtOnceWithoutAsking() {
        shadowOf(mActivity.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        assertTrue(mManager.checkRequiredPermissions());
        assertEquals(Arrays.asList(true), mResults);
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
    }

    @Test
    public void deniedAsksForTheMissingOnlyAndReportsFalse() {
        shadowOf(mActivity.getApplication()).grantPermissions(CAMERA);
        assertFalse(mManager.checkRequiredPermissions());
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        mManager.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{DENIED, DENIED});
        assertEquals(Arrays.asList(false), mResults);
        assertTrue(mManager.allowRequestPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // an interrupted request delivers empty arrays: nothing was granted
        mManager.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(Arrays.asList(false, false), mResults);
    }

    @Test
    public void deniedForGoodShowsTheSettingsGuide() {
        mManager.needRationaleMessage(R.string.permission_required_title);
        assertFalse(mManager.checkRequiredPermissions());
        // the rationale comes first; leaving it sends the request
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);

        // no rationale to show for a denied permission: "never ask again"
        mManager.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{GRANTED, DENIED, DENIED});
        assertFalse(mManager.allowRequestPermission());
        assertTrue(mResults.isEmpty());
        AlertDialog guide = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String storage = mActivity.getString(R.string.permission_name_storage);
        assertEquals(mActivity.getString(R.string.permission_setting_guide, storage),
                shadowOf(guide).getMessage().toString());

        guide.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mActivity.getPackageName(), settings.getDataString());
        assertEquals(Arrays.asList(false), mResults);
    }
}
