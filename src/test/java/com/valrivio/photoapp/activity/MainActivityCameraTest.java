/*
 * Tests MainActivity's camera path under Robolectric's native graphics. It covers the permission
 * request, opening and releasing the Camera with the lifecycle, preview frames through
 * PreviewRenderer and FilterProcessor, and the saved photo. JpegCamera replaces takePicture, so a
 * capture returns a small red JPEG. The tests feed flat NV21 frames by hand through the shadow
 * camera's preview callback. Private fields such as mCamera, mPreviewController and
 * mFilterProcessor are read by reflection. Rendering and saving finish after the call that starts
 * them, so the tests poll with short sleeps for up to five seconds.
 */
package com.valrivio.photoapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.jcam.gl.PreviewController;
import com.android.jcam.ui.MultiToggleButton;
import com.android.jcam.ui.ImageMenuView;
import com.renlarex.engine.FilterProcessor;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;
import com.renlarex.preview.PreviewRenderer;
import com.valrivio.photoapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MainActivityCameraTest.JpegCamera.class)
public class MainActivityCameraTest {
    /**
     * Granted and reported back in this order. CAMERA must stay first, since the test reads
     * requestedPermissions[0].
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The NV21 frame size. The captured preview's centre is read at W/2, H/2, that is (320, 240).
     */
    private static final int W = 640, H = 480;

    /** The device's camera: its picture is a red JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow belongs to, passed to the callback as the camera that took the
         * picture.
         */
        @RealObject
        Camera mReal;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), mReal);
        }
    }

    @Before
    public void setUp() {
        // Registers one back-facing camera with id 0 so the activity has a camera to open.
        // MainActivityPartsTest calls this too.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static MainActivity startGranted() {
        // Granting before the build lets the camera open during setup without any dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down at (5, 5), then an up 10 ms later, reads as a tap. Idling the main looper runs
        // the click work the view posts.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(MainActivity act, int menuId, int itemId) {
        ViewGroup menu = (ViewGroup) act.findViewById(menuId);
        // Every direct child of the menu must be an ImageMenuView, or the cast throws. The first
        // item whose mId matches is tapped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            ImageMenuView item = (ImageMenuView) menu.getChildAt(i);
            if (item.getItem().mId == itemId) {
                tap(item);
                return;
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** An NV21 frame of one colour. */
    private static byte[] frame(int y, int u, int v) {
        // NV21 is a Y plane of W*H bytes, then W*H/2 bytes of V and U pairs at quarter resolution.
        // For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] f = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(f, 0, W * H, (byte) y);
        // V goes at the even offsets and U at the odd ones, so every chroma pair has the same
        // colour.
        for (int i = W * H; i < f.length; i += 2) {
            f[i] = (byte) v;
            f[i + 1] = (byte) u;
        }
        return f;
    }

    /** Feeds the frame until the preview holds one, and reads its middle pixel. */
    private static int previewCentre(MainActivity act, byte[] frame) throws Exception {
        // The renderer is the first child of the preview container.
        PreviewRenderer renderer = (PreviewRenderer) ((ViewGroup) act.findViewById(R.id.preview_container)).getChildAt(0);
        long end = System.currentTimeMillis() + 5000;
        // A frame is pushed every 20 ms until the renderer reports its capture done, or five
        // seconds pass. The bitmap is read either way, so a timeout shows as a wrong pixel or an
        // exception rather than a hang.
        while (!renderer.isCaptureDone() && System.currentTimeMillis() < end) {
            shadowOf((Camera) field(act, "mCamera")).invokePreviewCallback(frame);
            Thread.sleep(20);
        }
        return renderer.CreateCapturedBitmap(false).getPixel(W / 2, H / 2);
    }

    private static boolean isGrey(int p) {
        // Grey means red lies within 3 of both blue and green. For example, (120, 118, 122) counts
        // as grey.
        return Math.abs(Color.red(p) - Color.blue(p)) <= 3 && Math.abs(Color.red(p) - Color.green(p)) <= 3;
    }

    @Test
    public void cameraOpensOnlyOnceThePermissionIsGranted() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = controller.get();
        // Without the permission, setup leaves the camera unopened.
        assertNull(field(act, "mCamera"));
        // The rationale dialog comes first, and the system request is made only once it closes.
        // The requested permission can be read only after this.
        closeRationale();
        assertEquals(Manifest.permission.CAMERA, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The grant is reported by calling onRequestPermissionsResult directly with the activity's
        // own request code. That opens the camera and starts its preview.
        act.onRequestPermissionsResult(shadowOf(act).getLastRequestedPermission().requestCode, CAMERA_PERMISSIONS, granted);
        Camera camera = field(act, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        // Pausing releases the camera and clears the field, so a later resume has to open it
        // again.
        controller.pause();
        assertNull(field(act, "mCamera"));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void deniedPermissionLeavesTheCameraClosed() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog rationale = closeRationale();
        // The first dialog is the camera rationale, whose text comes from the resource.
        assertEquals(act.getString(R.string.permission_rationale_camera), shadowOf(rationale).getMessage().toString());
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // When all three permissions are denied, the camera stays closed.
        act.onRequestPermissionsResult(shadowOf(act).getLastRequestedPermission().requestCode, CAMERA_PERMISSIONS, denied);
        assertNull(field(act, "mCamera"));
        // refused for good: the guide to the settings shows
        assertNotSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Closing the rationale dialog sends the system request. */
    private static AlertDialog closeRationale() {
        // The dialog is cancelled rather than answered by a button. The looper is then idled so
        // whatever the cancel posts has run before the request is read.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        return rationale;
    }

    @Test
    public void filterStartsAtTheSliderAndTheRectangleLomoGlows() throws Exception {
        MainActivity act = startGranted();
        // The filter strength starts at 1, the value held in the preview controller's
        // mCurrentValue.
        assertEquals(1f, (Float) field(field(act, "mPreviewController"), "mCurrentValue"), 0f);
        ((MultiToggleButton) act.findViewById(R.id.btn_lomo)).setSelectIndex(2);
        // the grey frame alone is about 77; the glow brightens it
        int p = previewCentre(act, frame(82, 128, 128));
        // Red above 90 shows that light was added over the plain grey. The pixel's hex is the
        // failure message.
        assertTrue(Integer.toHexString(p), Color.red(p) > 90);
    }

    @Test
    public void previewFrameGoesThroughTheChosenFilter() throws Exception {
        MainActivity act = startGranted();
        // With item 23 chosen, a strongly coloured frame (U 90, V 240) comes out grey, and not
        // near black.
        choose(act, R.id.filter_menu, 23);
        int p = previewCentre(act, frame(82, 90, 240));
        assertTrue(Integer.toHexString(p), isGrey(p) && Color.red(p) > 40);
    }

    @Test
    public void layoutMaskAndFaceReachTheirProcessors() throws Exception {
        MainActivity act = startGranted();
        // Layout item 221 puts the filter processor into division mode.
        choose(act, R.id.layout_menu, 221);
        FilterProcessor processor = field(act, "mFilterProcessor");
        assertTrue(processor.isDivisionFilterMode());

        // Mask item 1 gives the GL renderer an overlay mask filter, and that filter is what
        // receives faces.
        choose(act, R.id.mask_menu, 1);
        Object glRenderer = field(field(act, "mPreviewController"), "mRenderer");
        Object mask = field(glRenderer, "mOverlayMaskFilter");
        assertNotNull(mask);

        // One face at (10, 20)-(110, 140) is reported twice. The mask still holds a single face,
        // so a repeated report replaces the face instead of adding one.
        J_FaceDetectorInfo face = new J_FaceDetectorInfo();
        face.numDetectedFaces = 1;
        face.detectedFaces[0].set(10, 20, 110, 140);
        act.onFaceDetected(face);
        act.onFaceDetected(face);
        J_FaceDetectorInfo held = field(mask, "mFaceInfo");
        assertEquals(1, held.numDetectedFaces);
        assertEquals(110, held.detectedFaces[0].right);
    }

    @Test
    public void captureSavesAFilteredPhoto() throws Exception {
        MainActivity act = startGranted();
        choose(act, R.id.filter_menu, 23);
        tap(act.findViewById(R.id.btn_shutter));

        // Saved photos land in the public Pictures folder. The folder is polled while the looper
        // idles, because saving finishes after the tap returns.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        long end = System.currentTimeMillis() + 5000;
        File[] photos = dir.listFiles();
        while ((photos == null || photos.length == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            photos = dir.listFiles();
        }
        Bitmap saved = BitmapFactory.decodeFile(photos[0].getPath());
        // A width of 64 shows the file keeps the camera's picture size. The grey centre shows item
        // 23 was applied to the red picture.
        assertEquals(64, saved.getWidth());
        assertTrue(isGrey(saved.getPixel(32, 24)));
    }
}
