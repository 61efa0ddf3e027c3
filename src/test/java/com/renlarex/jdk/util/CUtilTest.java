/*
 * Checks that ViewScreenCapture reports failure and writes no file for a view that was never
 * measured or laid out and so has zero size.
 */
package com.renlarex.jdk.util;

import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CUtilTest {

    @Test
    public void captureOfAViewNotLaidOutReportsNothingWritten() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        assertFalse(CUtil.ViewScreenCapture(new View(RuntimeEnvironment.getApplication()), file.getPath()));
        // The file must not exist afterwards, not even as an empty one.
        assertFalse(file.exists());
    }
}
