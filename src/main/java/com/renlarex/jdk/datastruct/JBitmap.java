package com.renlarex.jdk.datastruct;

/**
 * A raw image frame: RGBA8888 (format 259, 4 bytes a pixel, R G B A) or NV21 (format 1026, the
 * camera's preview format: a Y plane, then interleaved V U at half size).
 * orientation is the frame's rotation in quarter turns, 0..3.
 */
public class JBitmap {

    public static final int FORMAT_RGBA = 259;
    public static final int FORMAT_NV21 = 1026;

    public int width;
    public int height;
    public int imageFormat;
    public int orientation;
    public byte[] imageData;

    public JBitmap(int width, int height, int imageFormat, byte[] imageData) {
        this(width, height, imageFormat, 0, imageData);
    }

    public JBitmap(int width, int height, int imageFormat, int orientation, byte[] imageData) {
        this.width = width;
        this.height = height;
        this.imageFormat = imageFormat;
        this.orientation = orientation;
        this.imageData = imageData;
    }

    public JBitmap(int width, int height, int imageFormat, int orientation) {
        // A new zero-filled buffer of the right size for the format.
        this(width, height, imageFormat, orientation, new byte[getImageSize(width, height, imageFormat)]);
    }

    public static int getImageSize(int width, int height, int imageFormat) {
        // Any format but NV21 counts as 4 bytes a pixel. At 640x480 NV21 takes 307200 + 153600 =
        // 460800 bytes, RGBA 1228800.
        return imageFormat == FORMAT_NV21 ? width * height * 3 / 2 : width * height * 4;
    }

    @Override
    public JBitmap clone() {
        // The pixel bytes are copied too, so flipH can read the copy while writing the original.
        return new JBitmap(width, height, imageFormat, orientation,
                imageData == null ? null : imageData.clone());
    }
}
