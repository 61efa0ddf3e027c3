/*
 * Each public effect builds an Effect and passes it to run. run reads the whole image as ARGB
 * ints, lets the effect rewrite that array, and writes it back; for a JBitmap this goes through
 * BitmapUtil in the frame's own format. Per-channel curves use a 256-entry lookup table. Presets
 * combine saturation with a contrast, gain and offset step. glow and variableBlur share a two-pass
 * box blur. Every effect keeps each pixel's alpha except where variableBlur copies in blurred
 * pixels, whose alpha is averaged.
 */
package com.renlarex.jdk.jni;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.util.BitmapUtil;

import java.util.function.IntUnaryOperator;

/**
 * The filter effects. The native library that did them can't be had, so they are done here in
 * Java, in place on the pixels of a JBitmap (RGBA or NV21) or an Android Bitmap; each returns 0
 * when done. Levels are 0..200 with 100 for "as it is" (brightness, contrast, saturation) or
 * 0..100 with 0 for "none" (brightnessGamma, glow, variableBlur).
 */
public class JFilterEffectJNI {

    /**
     * One colour preset per filter id of the app's filter menu: id, brightness offset, contrast %,
     * saturation %, red, green and blue gain %.
     */
    private static final int[][] PRESETS = {
            {19, 10, 110, 120, 105, 100, 95},   {23, 0, 100, 0, 100, 100, 100},
            {24, 0, 120, 0, 110, 100, 85},      {26, -10, 130, 80, 100, 100, 110},
            {44, 15, 90, 110, 100, 105, 100},   {54, 5, 105, 130, 110, 100, 90},
            {56, 0, 100, 60, 95, 100, 115},     {59, 20, 95, 100, 105, 105, 100},
            {60, -5, 115, 140, 100, 100, 100},  {86, 0, 100, 100, 115, 95, 90},
            {88, 0, 100, 100, 90, 100, 115},    {90, 10, 110, 90, 100, 110, 100},
            {99, -15, 125, 70, 105, 100, 100},  {101, 25, 85, 100, 100, 100, 105},
            {102, 0, 140, 110, 100, 100, 100},  {128, 0, 100, 0, 115, 100, 80},
            {130, 10, 100, 120, 100, 100, 90},  {132, 5, 110, 110, 110, 105, 95},
            {201, -10, 100, 50, 100, 110, 120}, {203, 0, 120, 130, 115, 100, 100},
            {206, 15, 100, 80, 100, 100, 100},  {209, -20, 120, 100, 100, 100, 100},
            {211, 0, 90, 150, 100, 100, 100},   {221, 10, 100, 100, 100, 115, 100},
            {224, 0, 100, 100, 120, 100, 100},  {225, 0, 100, 100, 100, 100, 125},
            {303, 20, 110, 0, 100, 100, 100},   {305, -10, 130, 0, 100, 100, 100},
            {2018, 5, 105, 90, 112, 102, 88},   {2019, 5, 105, 90, 88, 102, 112},
            {2021, 10, 95, 110, 104, 108, 96},  {2053, -5, 110, 120, 108, 96, 104},
            {2201, 15, 105, 85, 102, 100, 108},
    };

    /**
     * Rewrites px in place; px is a w by h image of ARGB ints, row by row.
     */
    private interface Effect {
        void run(int[] px, int w, int h);
    }

    /**
     * There is nothing to set up or free, so create and destroy only report success.
     */
    public static int create() {
        return 0;
    }

    public static int destroy() {
        return 0;
    }

    public static int apply(JBitmap img, int id) {
        return apply(img, id, null);
    }

    public static int apply(Bitmap img, int id) {
        return apply(img, id, null);
    }

    /** Applies filter id's preset inside roi (all the image when null); id 0 (none) leaves it, an unknown id gives -1. */
    public static int apply(JBitmap img, int id, Rect roi) {
        int[] preset = findPreset(id);
        // The preset is looked up before run, so an id without a preset never touches the pixels.
        return preset == null ? (id == 0 ? 0 : -1) : run(img, preset(preset, roi));
    }

    public static int apply(Bitmap img, int id, Rect roi) {
        int[] preset = findPreset(id);
        return preset == null ? (id == 0 ? 0 : -1) : run(img, preset(preset, roi));
    }

    public static int brightness(JBitmap img, int level) {
        // Level 100 adds 0. Level 130 adds 30 to each channel, so 240 becomes 270 and the table
        // clamps it to 255.
        return run(img, channels(c -> c + level - 100));
    }

    public static int brightness(Bitmap img, int level) {
        return run(img, channels(c -> c + level - 100));
    }

    public static int contrast(JBitmap img, int level) {
        // Each channel moves away from mid-grey 128 by level %. At 150, 200 becomes 128 + 108 =
        // 236, and 50 becomes 128 - 117 = 11.
        return run(img, channels(c -> 128 + (c - 128) * level / 100));
    }

    public static int contrast(Bitmap img, int level) {
        return run(img, channels(c -> 128 + (c - 128) * level / 100));
    }

    public static int saturation(JBitmap img, int level) {
        return run(img, saturation(level));
    }

    public static int saturation(Bitmap img, int level) {
        return run(img, saturation(level));
    }

    public static int brightnessGamma(JBitmap img, int level) {
        return run(img, gamma(level));
    }

    public static int brightnessGamma(Bitmap img, int level) {
        return run(img, gamma(level));
    }

    public static int glow(JBitmap img, int level) {
        return run(img, glow(level));
    }

    public static int glow(Bitmap img, int level) {
        return run(img, glow(level));
    }

    /** Draws the image's edges toward colour; intensity 10 reaches it fully in the corners. */
    public static int colorVignetting(JBitmap img, int intensity, int colour) {
        return run(img, vignetting(intensity, colour));
    }

    public static int colorVignetting(Bitmap img, int intensity, int colour) {
        return run(img, vignetting(intensity, colour));
    }

    /** Blurs all but rect, the more the higher level. */
    public static int variableBlur(JBitmap img, Rect rect, int level) {
        return run(img, variableBlur(rect, level));
    }

    public static int variableBlur(Bitmap img, Rect rect, int level) {
        return run(img, variableBlur(rect, level));
    }

    private static int run(JBitmap img, Effect effect) {
        // One int per pixel; the effect edits this array, and setPixels writes it back into the
        // frame's own format.
        int[] px = new int[img.width * img.height];
        BitmapUtil.getPixels(img, px);
        effect.run(px, img.width, img.height);
        BitmapUtil.setPixels(img, px);
        return 0;
    }

    private static int run(Bitmap img, Effect effect) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = new int[w * h];
        // The write back needs a mutable bitmap, because setPixels throws on an immutable one.
        img.getPixels(px, 0, w, 0, 0, w, h);
        effect.run(px, w, h);
        img.setPixels(px, 0, w, 0, 0, w, h);
        return 0;
    }

    /**
     * Scans PRESETS for the id in column 0; the first match is returned.
     */
    private static int[] findPreset(int id) {
        for (int[] preset : PRESETS) {
            if (preset[0] == id) {
                return preset;
            }
        }
        return null;
    }

    private static Effect preset(int[] t, Rect roi) {
        return (px, w, h) -> {
            Rect area = new Rect(0, 0, w, h);
            // area starts as the whole image. intersect cuts it to roi, or returns false when they
            // don't overlap, and then nothing changes. An roi past the edges is clipped to them.
            if (roi != null && !area.intersect(roi)) {
                return;
            }
            for (int y = area.top; y < area.bottom; y++) {
                for (int x = area.left; x < area.right; x++) {
                    // Saturation (column 3) comes first. Then each channel goes through tone with
                    // its own gain: column 4, 5 or 6.
                    int p = saturate(px[y * w + x], t[3]);
                    px[y * w + x] = p & 0xff000000 | tone(p >> 16 & 0xff, t, t[4]) << 16
                            | tone(p >> 8 & 0xff, t, t[5]) << 8 | tone(p & 0xff, t, t[6]);
                }
            }
        };
    }

    private static int tone(int c, int[] t, int gain) {
        // Contrast about 128, then gain, then the offset, with one clamp at the end. For preset 19
        // and red 200: (128 + 79) * 105 / 100 + 10 = 217 + 10 = 227.
        return clamp((128 + (c - 128) * t[2] / 100) * gain / 100 + t[1]);
    }

    /** The same curve on red, green and blue. */
    private static Effect channels(IntUnaryOperator curve) {
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            // The curve runs only 256 times and is clamped here, so a curve may return any int.
            lut[i] = clamp(curve.applyAsInt(i));
        }
        return (px, w, h) -> {
            for (int i = 0; i < px.length; i++) {
                int p = px[i];
                px[i] = p & 0xff000000 | lut[p >> 16 & 0xff] << 16 | lut[p >> 8 & 0xff] << 8 | lut[p & 0xff];
            }
        };
    }

    private static Effect gamma(int level) {
        double inverse = 1 / (1 + level / 50.0);
        // Level 0 gives exponent 1, which leaves the image as it is. Level 100 gives exponent 1/3,
        // which lifts mid-grey 128 to 255 * 0.502^(1/3), about 203.
        return channels(c -> (int) Math.round(255 * Math.pow(c / 255.0, inverse)));
    }

    private static Effect saturation(int level) {
        return (px, w, h) -> {
            for (int i = 0; i < px.length; i++) {
                px[i] = saturate(px[i], level);
            }
        };
    }

    /** Moves each channel from the pixel's grey by level %. */
    private static int saturate(int p, int level) {
        int r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
        // The weights sum to 256, so >> 8 gives a weighted mean; pure red 255 gives grey 76.
        int grey = (77 * r + 150 * g + 29 * b) >> 8;
        // Level 100 keeps the colour and 0 gives grey. Above 100, each channel is pushed further
        // from grey and clamped.
        return p & 0xff000000 | clamp(grey + (r - grey) * level / 100) << 16
                | clamp(grey + (g - grey) * level / 100) << 8 | clamp(grey + (b - grey) * level / 100);
    }

    /** A blurred copy laid over the image in screen mode, level % strong. */
    private static Effect glow(int level) {
        return (px, w, h) -> {
            // The radius is a fortieth of the longer side, at least 1; a 1280x720 image gets
            // radius 32.
            int[] blurred = blur(px, w, h, Math.max(1, Math.max(w, h) / 40));
            for (int i = 0; i < px.length; i++) {
                int p = px[i], q = blurred[i], out = p & 0xff000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    int c = p >> shift & 0xff, s = q >> shift & 0xff;
                    // A screen blend weighted by level: each channel rises toward 255 by s/255 of
                    // the gap. For c 100, s 200 and level 100, that is 100 + 121 = 221. Level 0
                    // leaves the channel as it is.
                    out |= (c + (255 - c) * s / 255 * level / 100) << shift;
                }
                px[i] = out;
            }
        };
    }

    private static Effect vignetting(int intensity, int colour) {
        return (px, w, h) -> {
            // far is the squared distance from the centre to a corner, so the mix weight grows
            // with squared distance relative to a corner.
            float cx = w / 2f, cy = h / 2f, far = cx * cx + cy * cy;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // k is capped at 1, which means the full colour. At intensity 5 a corner gets
                    // k 0.5; at 20, every point past half the corner's squared distance is fully
                    // colour.
                    float k = Math.min(1f, intensity / 10f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / far);
                    int p = px[y * w + x], out = p & 0xff000000;
                    for (int shift = 0; shift < 24; shift += 8) {
                        int c = p >> shift & 0xff;
                        // Each channel is mixed linearly toward colour's matching byte; colour's
                        // alpha byte is not used.
                        out |= Math.round(c + ((colour >> shift & 0xff) - c) * k) << shift;
                    }
                    px[y * w + x] = out;
                }
            }
        };
    }

    private static Effect variableBlur(Rect rect, int level) {
        return (px, w, h) -> {
            // The radius grows with level and is at least 2; level 49 on a 1000 px longer side
            // gives 1000 * 50 / 100 = 500.
            int[] blurred = blur(px, w, h, Math.max(2, Math.max(w, h) * (level + 1) / 100));
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Rect.contains treats right and bottom as exclusive, so the pixels kept sharp
                    // run from left to right-1 and from top to bottom-1.
                    if (!rect.contains(x, y)) {
                        px[y * w + x] = blurred[y * w + x];
                    }
                }
            }
        };
    }

    /** Box blur of the given radius, across then down. */
    private static int[] blur(int[] px, int w, int h, int radius) {
        // Each pass writes to its own buffer, so no pass reads a pixel it has already averaged.
        int[] across = new int[px.length], out = new int[px.length];
        boxPass(px, across, w, h, radius, 1, w);
        // The second pass treats columns as lines of h pixels each: it steps w per pixel and 1 per
        // line.
        boxPass(across, out, h, w, radius, w, 1);
        return out;
    }

    /** Averages each pixel with its neighbours within radius along lines of len pixels. */
    private static void boxPass(int[] in, int[] out, int len, int lines, int radius, int step, int stride) {
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut at the line's ends, so n counts only pixels inside it, and
                // edge pixels average fewer neighbours.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += p >> 16 & 0xff;
                    g += p >> 8 & 0xff;
                    b += p & 0xff;
                }
                // Alpha is averaged as well; the >>> 24 above keeps it non-negative when its top
                // bit is set.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
