/*
 * Raises contrast, scales down the blue channel, then blends a Gaussian-blurred copy over the
 * unblurred result with an overlay filter; the overlay was added last, so it is the group's
 * output.
 */
package com.android.jcam.gl;

public class GLFilterHolga extends GLFilterGroup {
    private GLFilterContrast mContrastFilter;
    private GLFilterBase mBlueDownScalingFilter;
    private GLFilterGaussianBlur mGaussianBlur;
    private GLFilterBlendOverlay mOverlayFilter;

    public GLFilterHolga() {
        mContrastFilter = new GLFilterContrast(40);
        addFilter(mContrastFilter);

        mBlueDownScalingFilter = new GLFilterBase(BLUE_DOWN_SCALING_FRAGMENT_SHADER);
        addFilter(mBlueDownScalingFilter);

        mGaussianBlur = new GLFilterGaussianBlur();
        addFilter(mGaussianBlur);

        mOverlayFilter = new GLFilterBlendOverlay();
        addFilter(mOverlayFilter);
    }

    @Override
    public void draw() {
        int texture = mFilterSourceTexture;

        mContrastFilter.setInputFrameBuffer(texture);
        mContrastFilter.draw();
        texture = mContrastFilter.getOutputTexture();
        // Each GL error check is labelled with the stage just drawn, so a failure names its stage.
        GlUtil.checkGlError("contrast");

        mBlueDownScalingFilter.setInputFrameBuffer(texture);
        mBlueDownScalingFilter.draw();
        texture = mBlueDownScalingFilter.getOutputTexture();
        // Slot 0 of the overlay is bound to the downscaled texture before the blur runs, while
        // texture still holds that output.
        mOverlayFilter.setInputFrameBuffer(texture, 0);
        GlUtil.checkGlError("downscaling");

        mGaussianBlur.setInputFrameBuffer(texture);
        mGaussianBlur.draw();
        // Slot 1 of the overlay is the blurred copy.
        mOverlayFilter.setInputFrameBuffer(mGaussianBlur.getOutputTexture(), 1);
        GlUtil.checkGlError("gaussian");

        mOverlayFilter.draw();
        GlUtil.checkGlError("overlay");

    }

    /**
     * Multiplies only blue by 220/255, about 0.863: a blue of 1.0 becomes roughly 0.863 while red,
     * green and alpha pass through.
     */
    public static final String BLUE_DOWN_SCALING_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "  lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  textureColor.b = textureColor.b * 220.0 / 255.0;\n" +
            "\n" +
            "  gl_FragColor = textureColor;\n" +
            "}";
}
