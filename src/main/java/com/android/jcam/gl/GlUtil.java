package com.android.jcam.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers shared by the frames and filters. Only createFloatBuffer, detectOpenGLES20 and
 * readTextFileFromRawResource work without a current GL context.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    private GlUtil() {
    }

    /**
     * A direct buffer in native order, positioned at 0, as glVertexAttribPointer wants it.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        // 4 bytes per float. The buffer is direct so GL can read it from native memory.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        // put leaves the position at the end, and GL reads from the position.
        fb.position(0);
        return fb;
    }

    /**
     * Logs every pending GL error; it does not throw.
     */
    public static void checkGlError(String op) {
        int error;
        // Several error flags can be pending; the loop drains them all.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void checkLocation(int location, String label) {
        if (location < 0) {
            Log.e(TAG, "Unable to locate '" + label + "' in program");
        }
    }

    /**
     * A 2D texture of the given size and format, filled from data (null leaves it undefined, as a
     * framebuffer target needs).
     */
    public static int createImageTexture(Buffer data, int width, int height, int format) {
        int texture = genTexture(GLES20.GL_TEXTURE_2D);
        // ES 2 needs the internal format and the data format to match, so format serves as both.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, data);
        checkGlError("glTexImage2D");
        return texture;
    }

    /**
     * The external texture a SurfaceTexture fills with camera frames.
     */
    public static int createTextureObject() {
        int texture = genTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // Unbinds so no external texture is left bound after creation.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return texture;
    }

    public static int createBitmapTexture(Bitmap bitmap) {
        return createBitmapTexture(bitmap, false);
    }

    /**
     * Uploads the bitmap; row 0 of the bitmap is t = 0. Returns 0 when there is nothing to upload.
     */
    public static int createBitmapTexture(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        int texture = genTexture(GLES20.GL_TEXTURE_2D);
        // 0 is never a texture name, so nothing is uploaded.
        if (texture != 0) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            checkGlError("texImage2D");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        // The bitmap is recycled even when no texture was made.
        if (recycle) {
            bitmap.recycle();
        }
        return texture;
    }

    public static void deleteTexture(int texture) {
        // Id 0 is skipped, so an id that was never created can be passed.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /**
     * Reads the framebuffer as RGBA bytes, bottom row first, into ints holding those bytes in
     * memory order, the layout Bitmap.copyPixelsFromBuffer takes for ARGB_8888.
     */
    public static int[] readPixels(int frameBuffer, int width, int height) {
        // Native order matters because toPixels reads the same bytes back as native ints.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // GL's origin is bottom-left, so the first row read is the bottom of the image.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Leaves the default framebuffer bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        checkGlError("glReadPixels");
        return toPixels(buffer, width * height);
    }

    static int[] toPixels(ByteBuffer rgba, int count) {
        int[] pixels = new int[count];
        rgba.position(0);
        // For example, on a little-endian device R=0x10, G=0x20, B=0x30, A=0xFF read as
        // 0xFF302010.
        rgba.order(ByteOrder.nativeOrder()).asIntBuffer().get(pixels);
        return pixels;
    }

    public static boolean detectOpenGLES20(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;
        // The major version is in the upper 16 bits, so 0x20000 is 2.0.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /**
     * The whole text of a raw resource, lines joined by '\n'; null if it can't be read.
     */
    public static String readTextFileFromRawResource(Context context, int resourceId) {
        InputStream in = context.getResources().openRawResource(resourceId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder body = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a '\n', including the last one even when the file has no final
                // newline.
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "readTextFileFromRawResource", e);
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        return body.toString();
    }

    private static int genTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The texture stays bound to the target. createImageTexture relies on this for its
        // glTexImage2D.
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping (together with the non-mipmap min filter) lets ES 2 sample textures whose sizes
        // aren't powers of two.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("genTexture");
        return textures[0];
    }
}
