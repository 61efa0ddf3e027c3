package com.android.jcam.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecodeBitmapTaskTest {
    /** A 40x20 JPEG, red on the left and blue on the right, with EXIF orientation tag value (0: none). */
    private static byte[] jpeg(int orientationTag) {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, 20, 20, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 keeps colours close; isRed still allows for blur at the edge.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        byte[] data = out.toByteArray();
        if (orientationTag == 0) {
            return data;
        }
        // APP1 right after SOI: "Exif", a big-endian TIFF header and one IFD entry, Orientation (0x0112)
        byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientationTag, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream withExif = new ByteArrayOutputStream();
        // The segment goes right after the two SOI bytes, before the rest of the file.
        withExif.write(data, 0, 2);
        withExif.write(app1, 0, app1.length);
        withExif.write(data, 2, data.length - 2);
        return withExif.toByteArray();
    }

    private static Bitmap decode(byte[] jpeg, boolean mirror) throws Exception {
        final Bitmap[] result = new Bitmap[1];
        // back camera held upright: preview turned 90, device at 0
        new DecodeBitmapTask(90, 0, mirror, DecodeBitmapTask.ThumbType.NONE, 0,
                new DecodeBitmapTask.OnDecodeBitmapTaskListener() {
                    @Override
                    public void onLoadThumbBitmap(Bitmap thumb, boolean isCancel) {
                    }

                    @Override
                    public void onLoadBitmap(Bitmap bmp, boolean isCancel) {
                        result[0] = bmp;
                    }
                }).execute(jpeg).get();
        // get() waits for the background work, but the listener is called on the main looper,
        // which must be idled before result[0] is set.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /**
     * Thresholds, not exact colours, since JPEG shifts them, most near the red/blue edge.
     */
    private static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    @Test
    public void exifOrientationTurnsThePicture() throws Exception {
        // 6: turn 90 clockwise, so the left (red) half comes on top
        Bitmap turned = decode(jpeg(6), false);
        // 40x20 turned becomes 20x40; y 5 is the top, y 35 the bottom.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(true, isRed(turned.getPixel(10, 5)));
        assertEquals(false, isRed(turned.getPixel(10, 35)));

        // front camera (8: 270, mirrored to 90): flipped, then turned, so red comes at the bottom
        Bitmap mirrored = decode(jpeg(8), true);
        // The mirrored picture is 20x40 too, but the flip puts red at the bottom instead.
        assertEquals(40, mirrored.getHeight());
        assertEquals(false, isRed(mirrored.getPixel(10, 5)));
        assertEquals(true, isRed(mirrored.getPixel(10, 35)));

        // no EXIF: left as it is
        Bitmap plain = decode(jpeg(0), false);
        // The task is given 90 here as well, yet a file without the tag keeps its 40x20 shape, red
        // on the left.
        assertEquals(40, plain.getWidth());
        assertEquals(true, isRed(plain.getPixel(5, 10)));
    }
}
