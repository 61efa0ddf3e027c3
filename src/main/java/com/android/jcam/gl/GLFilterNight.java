/*
 * Night-mode filter: the source frame is brightened by a tone curve and a saturation boost, then
 * blended with the original under a grayscale copy of the source used as a mask, and the result
 * gets extra contrast. draw drives the chain itself in a fixed order rather than relying on the
 * group, and the contrast stage it renders last is registered as the group's output.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.PointF;

public class GLFilterNight extends GLFilterGroup{

	/**
	 * Result is image × mask.b + toneCurveImage × (1 − mask.b): mask 0 gives only the second
	 * texture, mask 1 only the first, mask 0.25 gives 75% second and 25% first. Alpha is forced to
	 * 1.
	 */
	public static final String COMPOSITING_FRAGMENT_SHADER = "" +
			"precision lowp float;\n" +
			" varying highp vec2 textureCoordinate;\n" +
			"\n" +
			" uniform sampler2D inputImageTexture;\n" +
			" uniform sampler2D inputImageTexture2;\n" +
			" uniform sampler2D inputImageTexture3;\n" +
			" \n" +
			" void main()\n" +
			" {\n" +
			"    vec4 image = texture2D(inputImageTexture, textureCoordinate);\n" +
			"    vec4 toneCurveImage = texture2D(inputImageTexture2, textureCoordinate);\n" +
			"    vec4 mask = texture2D(inputImageTexture3, textureCoordinate);\n" +
			"    \n" +
			"    gl_FragColor = vec4(mix(image.rgb,toneCurveImage.rgb,1.0 - mask.b),1.0);\n" +
			" }";
	
	private GLFilterGamma mGammaFilter;
	private GLFilterBilateralBlur mBilateralBlurFilter;
	private GLFilterBrightness mBrightnessFilter;
	private GLFilterGrayscale mGrayscaleFilter = new GLFilterGrayscale();
	private GLFilterToneCurve mGrayToneCurveFilter;
	private GLFilterToneCurve mToneCurveFilter;
	private GLFilterDehaze mDehazeFilter;
	private GLFilterSaturation mSaturationFilter;
	private GLFilterContrast mContrastFilter1;
	private GLFilterContrast mContrastFilter2;
	private GLFilterThreeInput mComposeFilter;
		
	public GLFilterNight(Context context){
		super(null);
		// gray
		addFilter(mGrayscaleFilter);
		
		mGammaFilter = new GLFilterGamma(1.7f);
		addFilter(mGammaFilter);
		
		mBrightnessFilter = new GLFilterBrightness(0.0f);
		addFilter(mBrightnessFilter);
				
		// get gray
		mGrayToneCurveFilter = new GLFilterToneCurve();
		addFilter(mGrayToneCurveFilter);
		
		mToneCurveFilter = new GLFilterToneCurve();
		addFilter(mToneCurveFilter);
		
		mDehazeFilter = new GLFilterDehaze(context,1.0f);
		addFilter(mDehazeFilter);
		
		mSaturationFilter = new GLFilterSaturation(1.3f);
		addFilter(mSaturationFilter);
		
		mContrastFilter1 = new GLFilterContrast(1.3f);
		addFilter(mContrastFilter1);
		mContrastFilter2 = new GLFilterContrast(2.0f);
		addFilter(mContrastFilter2);		
		
		
		// compose
		mComposeFilter = new GLFilterThreeInput(COMPOSITING_FRAGMENT_SHADER);
		addFilter(mComposeFilter);
		
		// Points are in 0–1 units; dividing 8-bit levels by 255 means input level 68 maps to
		// output 128.
		PointF[] points1 = new PointF[4];
		points1[0] = new PointF(0.0f, 0.0f);
		points1[1] = new PointF(33.f/255.f, 26.f/255.f);
		points1[2] = new PointF(68.f/255.f, 128.f/255.f);
		points1[3] = new PointF(1.0f,1.0f);
		mGrayToneCurveFilter.setRgbCompositeControlPoints(points1);	
		
		// Black is lifted to 0.07 and 0.2 maps to 0.40, so shadows roughly double while white
		// stays at 1.
		PointF[] points = new PointF[3];
		points[0] = new PointF(0.0f, 0.07f);
		points[1] = new PointF(0.2f, 0.40f);
		points[2] = new PointF(1.0f,1.0f);
		mToneCurveFilter.setRgbCompositeControlPoints(points);
				
		mDehazeFilter.setAmount(1.0f);
		mBrightnessFilter.setBrightness(20);		
		setOutputFilter(mContrastFilter1);
	}
	
	@Override
	public void draw() {
		// Each entry filter of the group receives the untouched source frame at texture index 0.
		for(GLFilterBase filter:mInitialFilters){
			filter.setInputFrameBuffer(mFilterSourceTexture, 0);
		}
		int mid = mFilterSourceTexture;
		mToneCurveFilter.setInputFrameBuffer(mFilterSourceTexture);
		mToneCurveFilter.draw();
		
		mid = mToneCurveFilter.getOutputTexture();
		mSaturationFilter.setInputFrameBuffer(mid);
		mSaturationFilter.draw();
		
		// final:image part
		mid = mSaturationFilter.getOutputTexture();
		// The tone-curved, saturated frame goes to compositor texture index 1.
		mComposeFilter.setInputFrameBuffer(mid, 1);
		
		// get mask
		mid = mFilterSourceTexture;
		mGrayscaleFilter.setInputFrameBuffer(mid);
		mGrayscaleFilter.draw();
		
		mid = mGrayscaleFilter.getOutputTexture();
		// The grayscale source goes to index 2 as the mask, so darker source areas take more of
		// the brightened frame.
		mComposeFilter.setInputFrameBuffer(mid, 2);
		
        int previousTexture = mFilterSourceTexture;
		// Both compositor inputs have to be set before this draw, or it blends against whatever
		// textures were bound before.
		mComposeFilter.draw();
		
		previousTexture = mComposeFilter.getOutputTexture();
		// The composite feeds the output contrast stage, so contrast 1.3 is applied last.
		mContrastFilter1.setInputFrameBuffer(previousTexture);
		mContrastFilter1.draw();
		mid = mContrastFilter1.getOutputTexture();
		
	}

}
