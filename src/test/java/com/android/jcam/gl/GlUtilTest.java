/*
 * Checks GlUtil helpers and raw assets under Robolectric's native graphics. toPixels must pack
 * RGBA bytes into ints that copyPixelsFromBuffer reads back as the same colours. Each listed raw
 * shader must declare the uniform and attribute names its filter looks up, and the Photoshop
 * function library must hold no main. Two colour lookup tables and the lomo map must leave colours
 * unchanged.
 */
package com.android.jcam.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.infinityApp.sweet_selfie_camera_photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlUtilTest {

    @Test
    public void readPixelsPacksRgbaForCopyPixelsFromBuffer() {
        // grey pixels: the host's bitmaps keep BGRA where a device keeps RGBA, alpha is last in both
        ByteBuffer rgba = ByteBuffer.allocateDirect(8);
        // Two pixels of four bytes each. Red, green and blue are equal, so the check holds
        // whichever order the host keeps red and blue in.
        rgba.put(new byte[]{0x40, 0x40, 0x40, (byte) 0xFF, (byte) 0xC0, (byte) 0xC0, (byte) 0xC0, (byte) 0xFF});
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // The second argument is the pixel count, here 2 for the 8 bytes.
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(GlUtil.toPixels(rgba, 2)));
        assertEquals(Color.rgb(0x40, 0x40, 0x40), bitmap.getPixel(0, 0));
        assertEquals(Color.rgb(0xC0, 0xC0, 0xC0), bitmap.getPixel(1, 0));
    }

    @Test
    public void rawShadersDeclareWhatTheirClassesLookUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Each row is a raw resource id followed by the names that shader must declare.
        Object[][] shaders = {
                {R.raw.bilateral_blur_vertex_shader, "position", "inputTextureCoordinate", "texelWidthOffset", "texelHeightOffset"},
                {R.raw.bilateral_blur_fragment_shader, "inputImageTexture", "distanceNormalizationFactor"},
                {R.raw.circle_fragment_shader, "inputImageTexture", "aspectRatio"},
                {R.raw.innerglow, "inputImageTexture", "glowColor", "glow", "pixelWidth", "pixelHeight"},
                {R.raw.blend_color_hue_fragment_shader, "inputImageTexture", "color", "opacity"},
        };
        for (Object[] shader : shaders) {
            String text = GlUtil.readTextFileFromRawResource(context, (Integer) shader[0]);
            assertTrue(text.contains("void main()"));
            for (int i = 1; i < shader.length; i++) {
                // Matches uniform or attribute, an optional precision word, a type, then exactly
                // the name and a semicolon. So "uniform lowp vec4 glowColor;" satisfies glowColor
                // but not glow, since the name must end right before the semicolon.
                Pattern declared = Pattern.compile("(uniform|attribute)\\s+(\\w+\\s+)?\\w+\\s+" + shader[i] + "\\s*;");
                assertTrue(shader[i] + " in " + shader[0], declared.matcher(text).find());
            }
        }
        // a library the Photoshop filters prepend to their own main
        String functions = GlUtil.readTextFileFromRawResource(context, R.raw.photoshop_math_fp);
        assertTrue(functions.contains("vec3 BlendVividLight(vec4 base, vec4 blend)"));
        // With no main of its own, the library can be prepended to a shader that has one without
        // clashing.
        assertFalse(functions.contains("main("));
    }

    @Test
    public void lookupTablesLeaveColoursAsTheyAre() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int id : new int[]{R.drawable.clookup_soft_elegance_1, R.drawable.clookup_soft_elegance_2}) {
            Bitmap lut = BitmapFactory.decodeResource(res, id);
            // 8 tiles of 64 pixels make the 512 width.
            assertEquals(512, lut.getWidth());
            // 64 levels a channel: blue picks the 64x64 tile (8 a row), red the column, green the row
            for (int[] c : new int[][]{{0, 0, 0}, {63, 63, 63}, {36, 8, 25}, {5, 60, 42}}) {
                // For {36, 8, 25}, blue 25 picks tile column 25 % 8 = 1 and row 25 / 8 = 3. That
                // gives x = 64 + 36 = 100, y = 192 + 8 = 200, expected rgb(146, 32, 101).
                int pixel = lut.getPixel(c[2] % 8 * 64 + c[0], c[2] / 8 * 64 + c[1]);
                assertEquals(Color.rgb(level(c[0]), level(c[1]), level(c[2])), pixel);
            }
        }
        Bitmap map = BitmapFactory.decodeResource(res, R.drawable.lookup_lomo_map);
        for (int x : new int[]{0, 77, 255}) {
            // The first row of the map must turn input x into grey x.
            assertEquals(Color.rgb(x, x, x), map.getPixel(x, 0));
        }
    }

    /**
     * Scales a 0..63 level to 0..255 with rounding: 0 gives 0, 36 gives 145.7 rounded to 146, 63
     * gives 255.
     */
    private static int level(int sixBits) {
        return Math.round(sixBits * 255f / 63f);
    }
}
