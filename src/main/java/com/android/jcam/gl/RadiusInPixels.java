/*
 * Holds a radius given in pixels or as a fraction of image width, and converts it to pixels for a
 * given image size.
 */
package com.android.jcam.gl;

public class RadiusInPixels {

	private float mValue;
	
	private float mRadiusInPixels;
	private RadiusUnit mUnit;
	
	public static enum RadiusUnit {
		Pixel,
		FractionOfImageWidth,
	}
	
	public RadiusInPixels() {
		this(RadiusUnit.FractionOfImageWidth);
	}
	
	public RadiusInPixels(RadiusUnit unit) {
		mUnit = unit;
	}

	public void setValue(float value) {
		mValue = value;
	}
	
	public float getRadius() {
		return mRadiusInPixels;
	}
	
	public float updateRadius(int imageWidth, int imageHeight) {
		// A zero or negative area keeps the last radius; otherwise a value of 0.05 at width 640
		// gives 32 pixels.
		if(imageWidth*imageHeight > 0){
			switch(mUnit){
			case FractionOfImageWidth:
				mRadiusInPixels = imageWidth*mValue;
				break;
			case Pixel:
				mRadiusInPixels = mValue;
				break;
			}
		}
		return mRadiusInPixels;
	}
	
}
