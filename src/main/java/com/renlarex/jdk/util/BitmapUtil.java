package com.renlarex.jdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.renlarex.jdk.datastruct.JBitmap;

/**
 * Geometry and format work on JBitmap frames (RGBA8888 and NV21) and Android bitmaps.
 * The JBitmap methods return 0 when done, -1 when the frames don't fit together.
 */
public class BitmapUtil {

    /** Index of the source pixel that lands on the destination pixel (x, y). */
    private interface PixelMap {
        int at(int x, int y);
    }

    public static int crop(JBitmap dst, JBitmap src, Rect rect) {
        // dst must match src's format and be exactly rect's size, and rect must lie wholly in src.
        if (dst.imageFormat != src.imageFormat || dst.width != rect.width() || dst.height != rect.height()
                || !new Rect(0, 0, src.width, src.height).contains(rect)) {
            return -1;
        }
        int w = src.width;
        remap(dst, new Rect(0, 0, dst.width, dst.height), src, (x, y) -> (y + rect.top) * w + x + rect.left);
        return 0;
    }

    public static int resize(JBitmap dst, JBitmap src) {
        if (dst.imageFormat != src.imageFormat) {
            return -1;
        }
        remap(dst, new Rect(0, 0, dst.width, dst.height), src,
                (x, y) -> (y * src.height / dst.height) * src.width + x * src.width / dst.width);
        return 0;
    }

    /** Turns src clockwise by quarterTurns into dst, which takes the turned size (same pixel count). */
    public static int rotate(JBitmap dst, JBitmap src, int quarterTurns) {
        // & 3 also folds negative turns: -1 becomes 3, one turn counter-clockwise.
        int turns = quarterTurns & 3;
        boolean odd = (turns & 1) == 1;
        // Only the pixel count is checked, so dst may arrive in either orientation.
        if (dst.imageFormat != src.imageFormat || dst.width * dst.height != src.width * src.height) {
            return -1;
        }
        // the target takes the turned size (callers size it for a quarter turn, also for a half one)
        dst.width = odd ? src.height : src.width;
        dst.height = odd ? src.width : src.height;
        int w = src.width, h = src.height;
        PixelMap map;
        switch (turns) {
            // One turn: dst (0, 0) takes src (0, h - 1), the bottom-left corner.
            case 1: map = (x, y) -> (h - 1 - x) * w + y; break;
            case 2: map = (x, y) -> (h - 1 - y) * w + (w - 1 - x); break;
            // Three turns: dst (0, 0) takes src (w - 1, 0), the top-right corner.
            case 3: map = (x, y) -> x * w + (w - 1 - y); break;
            default: map = (x, y) -> y * w + x; break;
        }
        remap(dst, new Rect(0, 0, dst.width, dst.height), src, map);
        return 0;
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            // Any multiple of 360, negatives too, gives back the same bitmap rather than a copy.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // filter true smooths the pixels; angles that aren't quarter turns enlarge the bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrors the frame left to right, in place. */
    public static int flipH(JBitmap bitmap) {
        int w = bitmap.width;
        // The clone is the source: mirroring in place would read pixels already overwritten.
        remap(bitmap, new Rect(0, 0, w, bitmap.height), bitmap.clone(), (x, y) -> y * w + (w - 1 - x));
        return 0;
    }

    /** Copies src into dstRect of dst, as far as both reach. */
    public static int copyRect(JBitmap dst, JBitmap src, Rect dstRect) {
        // area is cut to src's size here and to dst's bounds below.
        Rect area = new Rect(dstRect.left, dstRect.top,
                Math.min(dstRect.right, dstRect.left + src.width), Math.min(dstRect.bottom, dstRect.top + src.height));
        // intersect shrinks area to the overlap; with none, nothing is copied and -1 is returned.
        if (dst.imageFormat != src.imageFormat || !area.intersect(0, 0, dst.width, dst.height)) {
            return -1;
        }
        int w = src.width;
        // src is read from its top-left, offset by dstRect's origin.
        remap(dst, area, src, (x, y) -> (y - dstRect.top) * w + x - dstRect.left);
        return 0;
    }

    public static int convert(Bitmap dst, JBitmap src) {
        int[] argb = new int[src.width * src.height];
        getPixels(src, argb);
        // dst must be mutable and at least src's size.
        dst.setPixels(argb, 0, src.width, 0, 0, src.width, src.height);
        return 0;
    }

    /** RGBA to NV21 and back (a copy when both have one format). */
    public static int convert(JBitmap dst, JBitmap src) {
        if (dst.width != src.width || dst.height != src.height) {
            return -1;
        }
        if (dst.imageFormat == src.imageFormat) {
            // Same format: the raw bytes are copied as they are.
            System.arraycopy(src.imageData, 0, dst.imageData, 0, JBitmap.getImageSize(src.width, src.height, src.imageFormat));
        } else {
            int[] argb = new int[src.width * src.height];
            getPixels(src, argb);
            setPixels(dst, argb);
        }
        return 0;
    }

    /** Decodes a JPEG into a mutable ARGB bitmap; null if it can't. */
    public static Bitmap loadBitmap(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so the filter effects can write its pixels in place.
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeByteArray gives null for data it can't decode.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /** The frame's pixels as ARGB ints, row by row (NV21 through BT.601). */
    public static void getPixels(JBitmap src, int[] argb) {
        byte[] b = src.imageData;
        int w = src.width, h = src.height;
        if (src.imageFormat == JBitmap.FORMAT_NV21) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // BT.601 limited range, Y 16..235. Y 235 with U and V 128 gives (298 * 219 +
                    // 128) >> 8 = 255, white.
                    int c = 298 * Math.max((b[y * w + x] & 0xff) - 16, 0);
                    // Chroma row y / 2, column x rounded down to even; V comes first, then U.
                    int uv = w * h + (y >> 1) * w + (x & ~1);
                    int v = (b[uv] & 0xff) - 128, u = (b[uv + 1] & 0xff) - 128;
                    argb[y * w + x] = 0xff000000 | clamp((c + 409 * v + 128) >> 8) << 16
                            | clamp((c - 100 * u - 208 * v + 128) >> 8) << 8 | clamp((c + 516 * u + 128) >> 8);
                }
            }
        } else {
            // Bytes R G B A become one ARGB int.
            for (int i = 0; i < w * h; i++) {
                argb[i] = (b[4 * i + 3] & 0xff) << 24 | (b[4 * i] & 0xff) << 16
                        | (b[4 * i + 1] & 0xff) << 8 | (b[4 * i + 2] & 0xff);
            }
        }
    }

    /** Writes ARGB ints into the frame; NV21 takes each 2x2 block's mean colour for its V U pair. */
    public static void setPixels(JBitmap dst, int[] argb) {
        byte[] b = dst.imageData;
        int w = dst.width, h = dst.height;
        for (int i = 0; i < w * h; i++) {
            int p = argb[i], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, bl = p & 0xff;
            if (dst.imageFormat != JBitmap.FORMAT_NV21) {
                b[4 * i] = (byte) r;
                b[4 * i + 1] = (byte) g;
                b[4 * i + 2] = (byte) bl;
                b[4 * i + 3] = (byte) (p >>> 24);
                continue;
            }
            // White gives (220 * 255 + 128) >> 8 = 219, plus 16 is 235; the result stays in
            // 16..235 without clamping.
            b[i] = (byte) (((66 * r + 129 * g + 25 * bl + 128) >> 8) + 16);
            int x = i % w, y = i / w;
            // Chroma is written once per 2x2 block, at its top-left pixel.
            if (((x | y) & 1) == 0) {
                int sr = 0, sg = 0, sb = 0, n = 0;
                // The block is cut at the right and bottom edges; n counts the pixels read.
                for (int j = y; j < Math.min(y + 2, h); j++) {
                    for (int k = x; k < Math.min(x + 2, w); k++, n++) {
                        int q = argb[j * w + k];
                        sr += (q >> 16) & 0xff;
                        sg += (q >> 8) & 0xff;
                        sb += q & 0xff;
                    }
                }
                sr /= n; sg /= n; sb /= n;
                int uv = w * h + (y >> 1) * w + x;
                // V at uv, U at uv + 1, as NV21 orders them.
                b[uv] = (byte) clamp(((112 * sr - 94 * sg - 18 * sb + 128) >> 8) + 128);
                b[uv + 1] = (byte) clamp(((-38 * sr - 74 * sg + 112 * sb + 128) >> 8) + 128);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** Fills area of dst from src, pixel by pixel; NV21 takes each 2x2 block's V U from its top-left source pixel. */
    private static void remap(JBitmap dst, Rect area, JBitmap src, PixelMap map) {
        byte[] d = dst.imageData, s = src.imageData;
        int dw = dst.width, sw = src.width;
        boolean nv21 = dst.imageFormat == JBitmap.FORMAT_NV21;
        // Where each frame's chroma plane starts.
        int dUv = dw * dst.height, sUv = sw * src.height;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                int i = map.at(x, y);
                if (!nv21) {
                    System.arraycopy(s, i * 4, d, (y * dw + x) * 4, 4);
                    continue;
                }
                d[y * dw + x] = s[i];
                // As in setPixels, chroma is set only at even x and y, from the source pixel's own
                // block: row (i / sw) / 2, even column.
                if (((x | y) & 1) == 0) {
                    int di = dUv + (y >> 1) * dw + x, si = sUv + (i / sw >> 1) * sw + (i % sw & ~1);
                    d[di] = s[si];
                    d[di + 1] = s[si + 1];
                }
            }
        }
    }
}
