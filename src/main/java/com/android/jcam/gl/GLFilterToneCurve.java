/*
 * Builds a 256-entry lookup table from tone curves and applies it to each pixel. Each setter turns
 * control points into a curve with getCurve and marks the table stale. onPreDraw rebuilds the
 * texture only when it is stale: each channel's value is first mapped through its own curve, then
 * through the composite curve. The texture is then bound to slot 1 before the base class does its
 * draw setup.
 */
package com.android.jcam.gl;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Tone curves through control points (0..1), as in a photo editor: one for red, green and blue
 * each, then the rgb curve over all three. The curves are a 256x1 table in slot 1.
 */
public class GLFilterToneCurve extends GLFilterTwoInput {
    /**
     * Each channel's value is used as the x position in the 256x1 table, at its vertical middle,
     * and only the matching component is kept; alpha passes through unchanged.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp float r = texture2D(inputImageTexture2, vec2(textureColor.r, 0.5)).r;\n" +
            "     lowp float g = texture2D(inputImageTexture2, vec2(textureColor.g, 0.5)).g;\n" +
            "     lowp float b = texture2D(inputImageTexture2, vec2(textureColor.b, 0.5)).b;\n" +
            "     gl_FragColor = vec4(r, g, b, textureColor.a);\n" +
            " }";

    /**
     * These three points lie on a straight line, so every second derivative is zero and getCurve
     * returns curve[i] == i.
     */
    private static final PointF[] IDENTITY = {new PointF(0.0f, 0.0f), new PointF(0.5f, 0.5f), new PointF(1.0f, 1.0f)};

    private int[] mRgbCompositeCurve = getCurve(IDENTITY);
    /**
     * All three channel curves share the identity array. This is harmless because the setters
     * replace the reference and never write into the array.
     */
    private int[] mRedCurve = mRgbCompositeCurve;
    private int[] mGreenCurve = mRgbCompositeCurve;
    private int[] mBlueCurve = mRgbCompositeCurve;
    private int mCurveTexture;
    /**
     * Starts true so the first onPreDraw builds the table.
     */
    private boolean mIsCurveChanged = true;

    public GLFilterToneCurve() {
        super(FRAGMENT_SHADER);
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        mRgbCompositeCurve = getCurve(points);
        mIsCurveChanged = true;
    }

    public void setRedControlPoints(PointF[] points) {
        mRedCurve = getCurve(points);
        mIsCurveChanged = true;
    }

    public void setGreenControlPoints(PointF[] points) {
        mGreenCurve = getCurve(points);
        mIsCurveChanged = true;
    }

    public void setBlueControlPoints(PointF[] points) {
        mBlueCurve = getCurve(points);
        mIsCurveChanged = true;
    }

    @Override
    public void init() {
        super.init();
        // Forgets the old texture id without deleting it and forces a rebuild; deleteTexture on 0
        // does nothing.
        mCurveTexture = 0;
        mIsCurveChanged = true;
    }

    @Override
    public void destroy() {
        GlUtil.deleteTexture(mCurveTexture);
        super.destroy();
    }

    @Override
    protected void onPreDraw() {
        if (mIsCurveChanged) {
            GlUtil.deleteTexture(mCurveTexture);
            // 256 entries of 4 bytes each, RGBA, one texel per input level.
            byte[] table = new byte[256 * 4];
            for (int i = 0; i < 256; i++) {
                // The channel curve runs first, then the composite: a red level of 64 becomes
                // mRgbCompositeCurve[mRedCurve[64]]. getCurve clamps to 0..255, so the inner
                // result is always a valid index; a level such as 200 is stored in the byte with
                // the same bits that GL reads back as 200.
                table[i * 4] = (byte) mRgbCompositeCurve[mRedCurve[i]];
                table[i * 4 + 1] = (byte) mRgbCompositeCurve[mGreenCurve[i]];
                table[i * 4 + 2] = (byte) mRgbCompositeCurve[mBlueCurve[i]];
                table[i * 4 + 3] = (byte) 255;
            }
            // genTexture sets linear filtering and clamp-to-edge, so a lookup that falls between
            // two texels blends them.
            mCurveTexture = GlUtil.createImageTexture(ByteBuffer.wrap(table), 256, 1, GLES20.GL_RGBA);
            mIsCurveChanged = false;
        }
        // Sets the second-slot texture here so that the base onPreDraw binds it on unit 1.
        setInputFrameBuffer(mCurveTexture, 1);
        super.onPreDraw();
    }

    @Override
    public int nextAvailableTextureIndex() {
        // Sends a chained input to slot 0, because slot 1 holds the curve table.
        return 0;
    }

    /**
     * The natural cubic spline through the points, sampled at 0..255; flat beyond the first and
     * last point.
     */
    static int[] getCurve(PointF[] controlPoints) {
        // Sorts a copy by x so the caller's array keeps its order.
        PointF[] p = controlPoints.clone();
        Arrays.sort(p, new Comparator<PointF>() {
            @Override
            public int compare(PointF a, PointF b) {
                return Float.compare(a.x, b.x);
            }
        });
        int n = p.length;
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            // Works in level units: x = 0.25 becomes 63.75.
            x[i] = p[i].x * 255.0;
            y[i] = p[i].y * 255.0;
        }
        // second derivatives, natural ends (Numerical Recipes' spline)
        double[] y2 = new double[n];
        double[] u = new double[n];
        // Forward sweep of the tridiagonal solve. y2[0] and u[0] stay 0, which gives the natural
        // end at the first point.
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double q = sig * y2[i - 1] + 2.0;
            y2[i] = (sig - 1.0) / q;
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / q;
        }
        // Back substitution from n-2 down to 0. y2[n-1] stays 0, which gives the natural end at
        // the last point. With a single point both loops are skipped.
        for (int k = n - 2; k >= 0; k--) {
            y2[k] = y2[k] * y2[k + 1] + u[k];
        }
        int[] curve = new int[256];
        // k is kept across iterations because i only grows, so the segment search only moves
        // forward.
        int k = 0;
        for (int i = 0; i < 256; i++) {
            double v;
            if (i <= x[0]) {
                v = y[0];
            } else if (i >= x[n - 1]) {
                v = y[n - 1];
            } else {
                while (i > x[k + 1]) k++;
                double h = x[k + 1] - x[k];
                double a = (x[k + 1] - i) / h;
                double b = (i - x[k]) / h;
                // a and b are the weights of the two ends of the segment. For the identity points
                // at i = 64: a = (127.5-64)/127.5 ≈ 0.498 and b ≈ 0.502. With y2 all zero, v =
                // 0.502 * 127.5 ≈ 64.
                v = a * y[k] + b * y[k + 1] + ((a * a * a - a) * y2[k] + (b * b * b - b) * y2[k + 1]) * h * h / 6.0;
            }
            // Rounds and clamps, because the spline can overshoot below 0 or above 255 between
            // points. This keeps the value a valid table index for onPreDraw.
            curve[i] = (int) Math.max(0, Math.min(255, Math.round(v)));
        }
        return curve;
    }
}
