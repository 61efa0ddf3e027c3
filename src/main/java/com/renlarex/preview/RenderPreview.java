package com.renlarex.preview;

import com.renlarex.jdk.datastruct.JBitmap;

/**
 * RawContext Rendering클래스가 구현해야 하는 인터페이스
 * 
 *
 */
public interface RenderPreview {
	public enum RenderType {
		RGBA_32, YUV_NV21
	}

	/**
	 * Tells callers which pixel layout render() expects in the JBitmap it receives.
	 */
	public RenderType getRenderType();

	public abstract void setDisplayOrientation(int orientation);

	public abstract void setFlipHorizontal(boolean flip);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void render(JBitmap jbmp);

	/**
	 * 기본 화면 사이즈가 정사각이 아닌 경우, Raw Image를 1:1로 표현해야 할 경우 배경을 칠하고 아닌 경우 채우기한다.
	 * 
	 * @param to1By1
	 */
	public abstract void adjustRatioBy1to1(boolean to1By1);

}
