/*
 * Computes centered aspect-ratio rectangles, splits a rectangle into a grid of cells and strokes
 * those cells as frames. drawFrames gets its cells from makeDivisionRect, passing the Y division
 * as rows and the X division as columns, then pulls in the edges that touch the outer area.
 */
package com.android.jcam.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ScreenLayoutUtil {
	/**
	 * Ratio_4to3 gives 4/3; anything else, including null, gives 1.
	 */
	public static float getRatio(ScreenLayout size)	{
		float ratio = 1.0f;
		if(size == ScreenLayout.Ratio_4to3) {
			ratio = 4.0f / 3.0f;
		}
		return ratio;
	}
	
	/**
	 * Centers a band whose length is the shorter side times ratio along the longer side. For
	 * 1920x1080 at 4/3 the band is 1440 wide with 240 padding, so 240..1680 by 0..1080. Square
	 * input is treated as portrait.
	 */
	public static RectF getRectfByRatio(int width, int height, float ratio) {
		RectF ret = null;
		if(width > height) {
			float fitWidth = height*(ratio);
			float padding = (width-fitWidth) / 2f;
			ret = new RectF(padding, 0, padding + fitWidth, height);
			
		} else {		
			float fitHeight = width*(ratio);
			float padding = (height-fitHeight) / 2f;			
			ret = new RectF(0, padding, width, padding + fitHeight);
		}
		return ret;
	}
	
	/**
	 * As in the RectF version, but band length and padding are truncated to whole pixels.
	 */
	public static Rect getRectByRatio(int width, int height, float ratio) {
		Rect ret = null;
		if(width > height) {
			int fitWidth = (int) (height*(ratio));
			int padding = (int) ((width-(float)fitWidth) / 2f);
			ret = new Rect(padding, 0, padding + fitWidth, height);
			
		} else {		
			int fitHeight = (int) (width*(ratio));
			int padding = (int) ((height-(float)fitHeight) / 2f);			
			ret = new Rect(0, padding, width, padding + fitHeight);
		}
		return ret;
	}
	
	/**
	 * Modifies and returns the given rect; a margin of zero or less leaves that axis unchanged.
	 */
	public static Rect narrowRect(Rect rect, int marginX, int marginY) {
		if(marginX > 0) {			
			rect.left += marginX;
			rect.right -= marginX;
		}

		if(marginY > 0) {
			rect.top += marginY; 
			rect.bottom -= marginY;
		}
		return rect;
	}
	
	public static RectF narrowRect(RectF rect, int marginX, int marginY) {
		if(marginX > 0) {			
			rect.left += marginX;
			rect.right -= marginX;
		}

		if(marginY > 0) {
			rect.top += marginY; 
			rect.bottom -= marginY;
		}
		return rect;
	}
	
	/**
	 * Cell size is the rect size over the count, raised to an even value, and the last row and
	 * column end at the rect's edge: width 100 in 3 columns gives 34, so 0-34, 34-68 and 68-100.
	 * Without rotate, cells are stored row by row. With rotate, index row*x + (row-y-1) stores
	 * them column by column with rows reversed, so for 2 rows cell (0,0) lands at index 1.
	 */
	public static Rect[] makeDivisionRect(Rect rect, int row, int col, boolean rotate) {
		Rect[] divRect = new Rect[row*col];
		int divWidth = rect.width() / col;
		int divHeight = rect.height() / row;

		if(divWidth % 2 == 1) divWidth++;
		if(divHeight % 2 == 1) divHeight++;		
		
		for(int y = 0; y < row; ++y) {
			for(int x = 0; x < col; ++x) {
				Rect rc = new Rect();				
				rc.left = rect.left + (x * divWidth);				
				rc.top = rect.top + (y * divHeight);
				rc.right  = (x==col-1) ? rect.right : rect.left + ((x+1) * divWidth);
				rc.bottom = (y==row-1) ? rect.bottom : rect.top + ((y+1) * divHeight);
				if(rotate) {
					divRect[(row * x) + (row - y - 1)] =	rc;
				} else {
					divRect[(y * col) + x] =	rc;
				}
			}
		}		
		return divRect;
	}
	
	/**
	 * Cell sizes are truncated to integers and, unlike in makeDivisionRect, are not raised to
	 * even.
	 */
	public static RectF[] makeDivisionRectf(RectF rect, int divX, int divY, boolean rotate) {
		RectF[] divRect = new RectF[divX*divY];
		int divWidth = (int)rect.width() / divX;
		int divHeight = (int)rect.height() / divY;
		
		for(int y = 0; y < divY; ++y) {
			for(int x = 0; x < divX; ++x) {
				RectF rc = new RectF();				
				rc.left = rect.left + (x * divWidth);				
				rc.top = rect.top + (y * divHeight);
				rc.right  = (x==divX-1) ? rect.right : rect.left + ((x+1) * divWidth);
				rc.bottom = (y==divY-1) ? rect.bottom : rect.top + ((y+1) * divHeight);
				if(rotate) {
					divRect[(divY * x) + (divY - y - 1)] =	rc;
				} else {
					divRect[(y * divX) + x] =	rc;
				}
			}
		}		
		return divRect;
	}
	
	/**
	 * 화면을 골덴타입으로 분할해서 선을 그림.
	 * @param bitmap
	 * @param nDivX 분할하려는, X축 개수.
	 * @param nDivY 분할하려는, Y축 개수.
	 * @param color 선 색상
	 * @param nStorkeWidth 선 두께
	 */
	public static void drawFrames(Bitmap bitmap, int nDivX, int nDivY, int color, float nStorkeWidth) {
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		Canvas canvas = new Canvas(bitmap);
		
		drawFrames(canvas, new Rect(0,0,imageWidth, imageHeight), nDivX, nDivY, color, nStorkeWidth, nDivX*nDivY );		
	}
	
	/**
	 * 화면을 골덴타입으로 분할해서 선을 그림.
	 * @param canvas 
	 * @param rectArea 실제 그려질 rect 영역
	 * @param nDivX 분할하려는, X축 개수.
	 * @param nDivY 분할하려는, Y축 개수.
	 * @param color 선 색상
	 * @param nStorkeWidth 선 두께
	 * @param nDrawCount 그리려는 사각형 개수
	 */
	public static void drawFrames(Canvas canvas, Rect rectArea, int nDivX, int nDivY, int color, float nStorkeWidth, int nDrawCount) {
		Paint paint = new Paint();		
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);		
		paint.setStrokeWidth(nStorkeWidth);
		Rect[] rcDivs = makeDivisionRect(rectArea, nDivY, nDivX, false);
		
		float fHalfOfWidth = nStorkeWidth / 2;
		int nDrawRectCount = Math.min(rcDivs.length, nDrawCount);
		for(int i = 0; i < nDrawRectCount; ++i) {
			// Cells come in row-major order, so nDrawCount keeps the first ones. The int fields
			// truncate the half-stroke shift: with a 3 px stroke, a left edge at 0 becomes 1 and a
			// right edge at 100 becomes 98.
			Rect rcDiv = rcDivs[i];
			
			// 아무 예외 없이 그대로 그리면 그리는 쪽의 중심에 선이 그려짐.
			// 즉, 선의 반만큼만 그려지므로, halfOfWidth 만큼 축소해서 그리도록 한다.
			if(rcDiv.left == rectArea.left) rcDiv.left += fHalfOfWidth;
			if(rcDiv.top == rectArea.top) rcDiv.top += fHalfOfWidth;
			if(rcDiv.right == rectArea.right) rcDiv.right -= fHalfOfWidth;
			if(rcDiv.bottom == rectArea.bottom) rcDiv.bottom -= fHalfOfWidth;
			
			canvas.drawRect(rcDiv, paint);
		}
	}
	
	public enum ScreenLayout {
		Ratio_1to1(1.0f),
		Ratio_4to3(4.0f/3.0f);
		
		private float mRatio = 1.0f;
		private ScreenLayout(float ratio) {
			mRatio = ratio;
		}
		
		public float getRatio() {
			return mRatio;
		}
	}
}
