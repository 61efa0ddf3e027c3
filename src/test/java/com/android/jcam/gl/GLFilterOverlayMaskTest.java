/*
 * Checks that the overlay mask's model matrix turns with the line between the eyes. Eyes tilted 45
 * degrees on a 720x1280 preview should leave a matrix whose first column points at -45 degrees.
 * The mask's own size is set to the preview's, so only the turn matters. After
 * updateFaceModelMatrix, the private matrix is read by reflection.
 */
package com.android.jcam.gl;

import static org.junit.Assert.assertEquals;

import com.android.jcam.submenu.MaskMenu;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GLFilterOverlayMaskTest {
    @Test
    public void theMaskTurnsAsFarAsTheHeadOnAPortraitPreview() throws Exception {
        GLFilterOverlayMask mask = new GLFilterOverlayMask(RuntimeEnvironment.getApplication());
        mask.setOverlayMask(MaskMenu.ITEMS[1]);
        // Mask size equals the preview size below, so face coordinates need no scaling to the
        // drawing size.
        mask.mWidth = 720;
        mask.mHeight = 1280;
        J_FaceDetectorInfo face = new J_FaceDetectorInfo();
        face.numDetectedFaces = 1;
        face.previewWidth = 720;
        face.previewHeight = 1280;
        // the right eye is 100 pixels right of and 100 pixels below the left one: a 45 degree tilt
        face.eyeLeft[0].set(300, 600);
        // atan2(100, 100) in image coordinates is +45 degrees; the matrix should hold the mirrored
        // sign.
        face.eyeRight[0].set(400, 700);
        mask.setFaceInfo(face);
        mask.setFaceInfo(face);
        mask.updateFaceModelMatrix(0, MaskMenu.ITEMS[1]);

        Field model = GLFilterOverlayMask.class.getDeclaredField("mModelMatrix");
        model.setAccessible(true);
        // m[0] and m[1] are the first column of the 4x4 matrix, so for a turn about z their atan2
        // is the angle.
        float[] m = (float[]) model.get(mask);
        // GL's y grows upward, so the turn is negative
        assertEquals(-45.0, Math.toDegrees(Math.atan2(m[1], m[0])), 0.01);
    }
}
