/*
 * Blends three views of the source with a three-input compose pass. One branch applies a composite
 * tone curve, per-channel tone curves and a colour overlay; a second applies another tone curve
 * and a 1.2 saturation boost; the third is grayscale. The overridden draw wires these branches by
 * hand, each restarting from the untouched source, and the compose result is the group's output.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

public class GLFilterLove extends GLFilterGroup {

    private GLFilterGrayscale mGrayscaleFilter;
    private GLFilterToneCurve mToneCurveFilter;
    private GLFilterSaturation mSaturationFilter;
    private GLFilterCompose mComposeFilter;

    private GLFilterToneCurve mPreToneCurveFilter;
    private GLFilterToneCurve mPostToneCurveFilter;
    private GLFilterTwoColor mColorOverlayFilter;

    public GLFilterLove(Context context) {
        // The single-argument form passes a fixed packed colour int to the two-argument
        // constructor.
        this(context, 0x40FF10BE);
    }

    public GLFilterLove(Context context, int color) {
        super(null);

        mGrayscaleFilter = new GLFilterGrayscale();
        addFilter(mGrayscaleFilter);

        mToneCurveFilter = new GLFilterToneCurve();
        addFilter(mToneCurveFilter);

        mSaturationFilter = new GLFilterSaturation(1.2f);
        addFilter(mSaturationFilter);

        mComposeFilter = new GLFilterCompose();
        addFilter(mComposeFilter);

        mPreToneCurveFilter = new GLFilterToneCurve();
        addFilter(mPreToneCurveFilter);

        mPostToneCurveFilter = new GLFilterToneCurve();
        addFilter(mPostToneCurveFilter);

        // The field is typed GLFilterTwoColor but holds a GLFilterColorOverlay built from the
        // given colour int.
        mColorOverlayFilter = new GLFilterColorOverlay(color);
        addFilter(mColorOverlayFilter);

        PointF[] tonecurvePoints = new PointF[]{
                new PointF(0.0f, 0.06f),
                new PointF(0.2f, 0.4f),
                new PointF(1.0f, 1.0f)
        };
        mToneCurveFilter.setRgbCompositeControlPoints(tonecurvePoints);

        // Red and blue get the same four control points; green differs only at its two middle
        // points.
        tonecurvePoints = new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.3254902f, 0.17254902f),
                new PointF(0.6627451f, 0.8392157f),
                new PointF(1.0f, 1.0f)
        };
        mPostToneCurveFilter.setRedControlPoints(tonecurvePoints);

        tonecurvePoints = new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.3254902f, 0.25882354f),
                new PointF(0.6627451f, 0.78431374f),
                new PointF(1.0f, 1.0f)
        };
        mPostToneCurveFilter.setGreenControlPoints(tonecurvePoints);

        tonecurvePoints = new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.3254902f, 0.17254902f),
                new PointF(0.6627451f, 0.8392157f),
                new PointF(1.0f, 1.0f)
        };
        mPostToneCurveFilter.setBlueControlPoints(tonecurvePoints);


        tonecurvePoints = new PointF[]{
                new PointF(0.0f, 0.0f),
                new PointF(0.06666667f, 0.11764706f),
                new PointF(0.7529412f, 0.8039216f),
                new PointF(1.0f, 1.0f)
        };
        mPreToneCurveFilter.setRgbCompositeControlPoints(tonecurvePoints);

        // addFilter left the colour overlay as output; this makes the composite the frame returned
        // by getOutputFrame.
        setOutputFilter(mComposeFilter);
    }

    @Override
    public void draw() {

        // Unlike GLFilterGroup.draw, no source is bound through mInitialFilters here; every
        // compose slot is set explicitly below.
        int previousTexture = mFilterSourceTexture;

        mPreToneCurveFilter.setInputFrameBuffer(previousTexture);
        mPreToneCurveFilter.draw();
        previousTexture = mPreToneCurveFilter.getOutputTexture();

        mPostToneCurveFilter.setInputFrameBuffer(previousTexture);
        mPostToneCurveFilter.draw();
        previousTexture = mPostToneCurveFilter.getOutputTexture();

        mColorOverlayFilter.setInputFrameBuffer(previousTexture);
        mColorOverlayFilter.draw();
        previousTexture = mColorOverlayFilter.getOutputTexture();

        // Slot 0 takes the overlay branch; previousTexture is then reset so the next branch starts
        // from the untouched source.
        mComposeFilter.setInputFrameBuffer(previousTexture, 0);

        previousTexture = mFilterSourceTexture;
        mToneCurveFilter.setInputFrameBuffer(previousTexture);
        mToneCurveFilter.draw();
        previousTexture = mToneCurveFilter.getOutputTexture();

        mSaturationFilter.setInputFrameBuffer(previousTexture);
        mSaturationFilter.draw();
        previousTexture = mSaturationFilter.getOutputTexture();

        mComposeFilter.setInputFrameBuffer(previousTexture, 1);

        // The grayscale of the source feeds slot 2; compose draws only after all three slots are
        // bound.
        previousTexture = mFilterSourceTexture;
        mGrayscaleFilter.setInputFrameBuffer(previousTexture);
        mGrayscaleFilter.draw();
        previousTexture = mGrayscaleFilter.getOutputTexture();

        mComposeFilter.setInputFrameBuffer(previousTexture, 2);
        mComposeFilter.draw();
        previousTexture = mComposeFilter.getOutputTexture();

    }

    class GLFilterCompose extends GLFilterThreeInput {

        /**
         * Mixes the first input toward the second by 1 - mask.b from the third, forcing alpha to
         * 1.0, then mixes the first input toward that by intensity: with mask.b 0.2 and intensity
         * 0.5, the colour is 0.6 first plus 0.4 second.
         */
        public static final String COMPOSITING_FRAGMENT_SHADER = "" +
                "precision lowp float;\n" +
                " varying highp vec2 textureCoordinate;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " \n" +
                " uniform lowp float intensity;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "    vec4 image = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 toneCurveImage = texture2D(inputImageTexture2, textureCoordinate);\n" +
                "    vec4 mask = texture2D(inputImageTexture3, textureCoordinate);\n" +
                "    \n" +
                "    vec4 fragColor = vec4(mix(image.rgb,toneCurveImage.rgb,1.0 - mask.b),1.0);\n" +
                "    gl_FragColor = mix(image, fragColor, intensity);\n" +
                " }";

        private int mIntensityLocation;

        public GLFilterCompose() {
            super(COMPOSITING_FRAGMENT_SHADER);
        }

        @Override
        public void onInit() {
            super.onInit();
            // The intensity location is looked up once after the program is built and reused on
            // every draw.
            mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        }

        @Override
        public void onPreDraw() {
            super.onPreDraw();
            float value = 1.0f;
            // Intensity stays 1.0, the full mask blend, unless value-range support is on; then the
            // value GLFilterGroup.setValue pushed into every child applies, so 0.0 returns the
            // first input unchanged.
            if (isSupportValueRange()) {
                value = getValue();
            }
            setFloat(mIntensityLocation, value);
        }

    }

}
