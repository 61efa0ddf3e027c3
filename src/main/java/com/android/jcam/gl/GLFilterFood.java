/*
 * Builds its look from five filters arranged as a small graph rather than a straight chain. The
 * source is tone-curved and saturated on one branch and converted to grayscale on another, and a
 * three-input compose pass blends the two; its result is then dehazed. The overridden draw wires
 * each stage's output texture into the next stage's input by hand, so the order in which filters
 * were added does not decide the drawing order.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

public class GLFilterFood extends GLFilterGroup {

    private GLFilterGrayscale mGrayscaleFilter;
    private GLFilterToneCurve mToneCurveFilter;
    private GLFilterSaturation mSaturationFilter;
    private GLFilterCompose mComposeFilter;
    private GLFilterDehaze mDehazeFilter;

    public GLFilterFood(Context context) {
        // Passing null gives the group a fresh empty list, so every stage comes from the addFilter
        // calls below.
        super(null);

        mGrayscaleFilter = new GLFilterGrayscale();
        addFilter(mGrayscaleFilter);

        mToneCurveFilter = new GLFilterToneCurve();
        addFilter(mToneCurveFilter);

        mSaturationFilter = new GLFilterSaturation(1.3f);
        addFilter(mSaturationFilter);

        mComposeFilter = new GLFilterCompose();
        addFilter(mComposeFilter);

        mDehazeFilter = new GLFilterDehaze(context, 1.0f);
        addFilter(mDehazeFilter);

        PointF[] tonecurvePoints = new PointF[]{
                new PointF(0.0f, 0.07f),
                new PointF(0.2f, 0.4f),
                new PointF(1.0f, 1.0f)
        };
        mToneCurveFilter.setRgbCompositeControlPoints(tonecurvePoints);

        mDehazeFilter.setAmount(1.0f);

        // addFilter already made the last-added filter the output; setting it here keeps the
        // dehaze result as the group's output frame even if the add order changes.
        setOutputFilter(mDehazeFilter);
    }

    @Override
    public void draw() {

        // Each filter that addFilter recorded in mInitialFilters gets the untouched source in slot
        // 0 before any stage runs.
        for (GLFilterBase filter: mInitialFilters) {
            filter.setInputFrameBuffer(mFilterSourceTexture, 0);
        }

        int previousTexture = mFilterSourceTexture;

        mToneCurveFilter.setInputFrameBuffer(previousTexture);
        mToneCurveFilter.draw();
        previousTexture = mToneCurveFilter.getOutputTexture();

        mSaturationFilter.setInputFrameBuffer(previousTexture);
        mSaturationFilter.draw();
        previousTexture = mSaturationFilter.getOutputTexture();

        // Slot 1 of the compose pass takes the tone-curved, saturated branch; previousTexture is
        // then reset so the grayscale branch starts again from the untouched source.
        mComposeFilter.setInputFrameBuffer(previousTexture, 1);
        previousTexture = mFilterSourceTexture;
        mGrayscaleFilter.setInputFrameBuffer(previousTexture);
        mGrayscaleFilter.draw();
        previousTexture = mGrayscaleFilter.getOutputTexture();

        mComposeFilter.setInputFrameBuffer(previousTexture, 2);
        // Compose must draw only after slots 1 and 2 are bound; it mixes its first image toward
        // the second by 1 - mask.b of the third, so a mask blue of 0.25 keeps 25% of the first and
        // takes 75% of the second.
        mComposeFilter.draw();
        previousTexture = mComposeFilter.getOutputTexture();

        mDehazeFilter.setInputFrameBuffer(previousTexture);
        mDehazeFilter.draw();
    }

    class GLFilterCompose extends GLFilterThreeInput {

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
            mIntensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        }

        @Override
        public void onPreDraw() {
            super.onPreDraw();
            float value = 1.0f;
            if (isSupportValueRange()) {
                value = getValue();
            }
            setFloat(mIntensityLocation, value);
        }

    }

}
