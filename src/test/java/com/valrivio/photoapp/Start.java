/*
 * Runs the app from its launcher activity under Robolectric and follows it from screen to screen.
 * The loop builds each activity the app starts and runs the main looper in 50 ms steps alongside
 * real time. On each step it feeds the current screen a camera frame, and it prints a new screen
 * once that screen has had 300 ms to settle. The loop stops after a quiet spell with no newly
 * started activity. It then renders the last screen with the engine's preview drawn over it and
 * saves the result as a PNG.
 */
package com.valrivio.photoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarex.preview.PreviewRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: does the host's part only. It grants the manifest's permissions as an install
 * would, starts the launcher activity, lets the app run (its clock going on with real time), starts
 * each activity the app asks for, prints each screen it reaches and writes a PNG of the last one
 * (target/start.png). The app's server (the stand-in) must be running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS is what fills requestedPermissions with the manifest's list.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing so the app finds one camera to open.
        ShadowCamera.addCameraInfo(0, back);

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity last = null;
        // The quiet spell comes from the start.wait system property, 5000 ms by default, and it
        // restarts each time a new activity is built.
        long quietUntil = System.currentTimeMillis() + Long.getLong("start.wait", 5000);
        while (System.currentTimeMillis() < quietUntil) {
            if (next != null) {
                // asSubclass throws ClassCastException if the intent names a class that is not an
                // Activity.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup runs the activity through create, start and resume and makes it visible.
                last = Robolectric.buildActivity(cls, next).setup().get();
                quietUntil = System.currentTimeMillis() + Long.getLong("start.wait", 5000);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Frames go to the latest screen on every pass, not only when a new screen appears.
            deliverPreviewFrame(last);
            // Only the pass that just built an activity prints it, so each screen is printed once.
            if (last != null && next != null) {
                idleFor(300);
                print(last);
            }
            // The intent is taken from the application's shadow, so starts from any activity are
            // seen; each call removes that intent from the queue.
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                // The sleep is skipped when an activity is waiting, so a chain of starts is
                // followed without delay.
                Thread.sleep(50);
            }
        }
        if (last != null) {
            View root = last.getWindow().getDecorView();
            // Math.max keeps createBitmap from failing on a window that never got a size.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            root.draw(canvas);
            // The preview is drawn after the view tree so that it lies on top of it.
            drawPreview(root, canvas);
            // The path is relative to the working directory the tests run in.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot of " + last.getClass().getSimpleName() + ": " + png.getAbsolutePath());
        }
    }

    /** The device's camera: while the screen holds an open camera, it delivers a made NV21 frame (colour bars). */
    private static void deliverPreviewFrame(Activity activity) throws Exception {
        if (activity == null) {
            return;
        }
        // Only fields declared on the activity's own class with the exact type Camera are
        // searched; a camera held anywhere else gets no frame.
        for (Field f : activity.getClass().getDeclaredFields()) {
            if (f.getType() == Camera.class) {
                f.setAccessible(true);
                Camera camera = (Camera) f.get(activity);
                if (camera != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    byte[] frame = new byte[size.width * size.height * 3 / 2];
                    for (int y = 0; y < size.height; y++) {
                        for (int x = 0; x < size.width; x++) {
                            // Luma rises with the row, from 60 on the first row to just under 200
                            // on the last.
                            frame[y * size.width + x] = (byte) (60 + 140 * y / size.height);
                        }
                    }
                    // Chroma bytes follow the luma plane in interleaved pairs, and each chroma row
                    // is as many bytes as the frame is wide; x is the byte's column in that row.
                    // The first byte of a pair depends on which half x falls in, and the second on
                    // whether x lies in the first third.
                    for (int i = size.width * size.height; i < frame.length; i += 2) {
                        int x = (i - size.width * size.height) % size.width;
                        frame[i] = (byte) (x < size.width / 2 ? 200 : 100);
                        frame[i + 1] = (byte) (x < size.width / 3 ? 90 : 170);
                    }
                    // Hands the frame to whatever preview callback the app set on that camera.
                    shadowOf(camera).invokePreviewCallback(frame);
                }
            }
        }
    }

    /**
     * A software canvas can't show a TextureView's content (the device's compositor does): the host
     * draws the frame the engine's preview last rendered in its place.
     */
    private static void drawPreview(View v, Canvas canvas) {
        // The walk does not go into a PreviewRenderer's children, since only the else branch
        // recurses.
        if (v instanceof PreviewRenderer) {
            Bitmap frame = ((PreviewRenderer) v).CreateCapturedBitmap(false);
            if (frame != null) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                // The frame is stretched to the view's width and keeps its own aspect. For
                // example, a 720-wide view showing a 640x480 frame gets a box 720 × 480 / 640 =
                // 540 tall at the view's window position.
                canvas.drawBitmap(frame, null, new Rect(at[0], at[1], at[0] + v.getWidth(),
                        at[1] + v.getWidth() * frame.getHeight() / frame.getWidth()), null);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                drawPreview(((ViewGroup) v).getChildAt(i), canvas);
            }
        }
    }

    private static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Both the looper clock and real time move about 20 ms per step, so posted messages and
        // background threads keep pace with each other.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (String t : texts) {
            // Newlines become " / " so each text stays on one printed line.
            System.out.println("   " + t.replace("\n", " / "));
        }
    }

    private static void collect(View v, List<String> out) {
        // A view that is not visible is skipped together with everything under it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // Text takes priority over the hint; the hint is listed only when the text is empty.
            if (t != null && t.length() > 0) {
                out.add(v.getClass().getSimpleName() + ": " + t);
            } else if (hint != null) {
                out.add(v.getClass().getSimpleName() + " (hint): " + hint);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
