/*
 * Builds rounded-rectangle and circle drawables with solid, gradient or stroked styles, renders
 * drawables into new ARGB_8888 bitmaps, crops bitmaps to circles, and paints resource patterns and
 * offset shadows into existing bitmaps or canvases. Helpers that draw into a passed bitmap through
 * a Canvas need it to be mutable, and makeCircleBitmap recycles its input.
 */
package com.android.jcam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeUtil {

	public static Bitmap getRoundedRectBitmap(int width, int height, Rect rect, float radious, int backColor) {
		return getRoundedRectBitmap(width, height, rect, radious, backColor, 0);
	}
	
	/**
	 * Only rect is filled; the rest of the width by height bitmap stays transparent.
	 */
	public static Bitmap getRoundedRectBitmap(int width, int height, Rect rect, float radious, int backColor, int strokeColor) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if(bitmap != null) {
			Canvas canvas = new Canvas(bitmap);
			Drawable drawable = getRoundedRectDrawable(backColor, strokeColor, radious);
			drawable.setBounds(rect);
			drawable.draw(canvas);
					
		} else { 
			bitmap = null;
		}
		
		return bitmap;
	}
	
	public static Drawable getRoundedRectDrawable(int backColor, float radious) {
		return getRoundedRectDrawable(backColor, 0, radious);
	}
	
	/**
	 * A stroke color of 0 means no border, so fully transparent black cannot be a stroke; other
	 * colors get a 3 px border.
	 */
	public static Drawable getRoundedRectDrawable(int backColor, int strokeColor, float radious) {
		GradientDrawable g_drawable = new GradientDrawable();
		g_drawable.setShape(GradientDrawable.RECTANGLE);
		g_drawable.setCornerRadius(radious);
		g_drawable.setColor(backColor);
		if(strokeColor != 0)
			g_drawable.setStroke(3, strokeColor);		
		return g_drawable;
	}
	
	/**
	 * The oval fills the whole bitmap, so unequal sides give an ellipse.
	 */
	public static Bitmap getCircleBitmap(int width, int height, int color ) {		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);	
		Canvas canvas = new Canvas(bitmap);
		Drawable drawable = getCircleDrawable(color);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		
		return bitmap;
	}

	/**
	 * Blends from centerColor at the middle to endColor at the given gradient radius.
	 */
	public static Drawable getCircleDrawable(float radious, int centerColor, int endColor ) {		
		GradientDrawable g_drawable = new GradientDrawable();		
		g_drawable.setShape(GradientDrawable.OVAL);
		g_drawable.setColors( new int[] {centerColor, endColor} );
		g_drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		g_drawable.setGradientRadius(radious);		
		return g_drawable;
	}
	
	public static Drawable getCircleDrawable(int color ) {		
		GradientDrawable g_drawable = new GradientDrawable();		
		g_drawable.setShape(GradientDrawable.OVAL);
		g_drawable.setColor(color);
		return g_drawable;
	}
	
	/**
	 * The cast holds because getCircleDrawable(int) builds a GradientDrawable.
	 */
	public static Drawable getCircleDrawable(int color, int strokeWidth, int strokeColor, float dashWidth, float dashGap ) {		
		GradientDrawable g_drawable = (GradientDrawable) getCircleDrawable(color);
		g_drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
		return g_drawable;
	}
	
	public static Drawable getCircleDrawable(int color, int strokeWidth, int strokeColor ) {		
		GradientDrawable g_drawable = (GradientDrawable) getCircleDrawable(color);		
		g_drawable.setStroke(strokeWidth, strokeColor);
		return g_drawable;
	}
	
	/**
	 * Returns null or empty input unchanged. Otherwise it copies the central square of side
	 * min(width, height) into a circle on a new bitmap and recycles the input. For a 400x300
	 * source the result is 300x300 and the shader shifts by (300-400)/2 = -50 in x, so the middle
	 * 300 columns show.
	 */
	public static Bitmap makeCircleBitmap(Bitmap bitmap) {
		Bitmap resultBitmap = bitmap;
		if(bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 )
			return resultBitmap;

		int nSize = Math.min(bitmap.getWidth(), bitmap.getHeight() );
		
		resultBitmap = Bitmap.createBitmap(nSize, nSize, Bitmap.Config.ARGB_8888);
		 BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		shader.getLocalMatrix(m);
		int left = (resultBitmap.getWidth() - bitmap.getWidth()) / 2;
		int top = (resultBitmap.getHeight() - bitmap.getHeight()) / 2;
		m.setTranslate(left, top);
		 shader.setLocalMatrix(m);

		 Paint paint = new Paint();
		 paint.setAntiAlias(true);
		 paint.setDither(true);
		 paint.setShader(shader);
		 
		 Canvas canvas = new Canvas(resultBitmap);
		 float radious = canvas.getWidth() / 2;
		 canvas.drawCircle(radious, radious, radious, paint);

		 bitmap.recycle();
		 return resultBitmap;
	}

	/**
	 * 패턴을 그림.
	 * @param context
	 * @param appliedBitmap 패턴이 적용될 Bitmap.
	 * @param resId 패턴으로 사용할 리소스 아이디.
	 * @param repeat 반복될 패턴인지 여부.
	 */
	public static void drawPattern(Context context, Bitmap appliedBitmap, int resId, boolean repeat) {
		Canvas canvas = new Canvas(appliedBitmap);
		drawPattern( context, canvas, resId, repeat );
	}
	
	/**
	 * 패턴을 그림.
	 * @param context
	 * @param appliedCanvas 패턴이 적용될 Canvas.
	 * @param resId 패턴으로 사용할 리소스 아이디.
	 * @param repeat 반복될 패턴인지 여부.
	 */
	public static void drawPattern(Context context, Canvas appliedCanvas, int resId, boolean repeat) {
		// SRC_IN paints the pattern only where the canvas already has pixels, keeping their alpha.
		// A resource that fails to decode leaves the canvas untouched.
		if(context == null || appliedCanvas == null) return;
		
	    int w = appliedCanvas.getWidth();
	    int h = appliedCanvas.getHeight();
	    
	    Bitmap patternBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if(patternBitmap != null ) {
			
			// A non-repeating pattern narrower than the canvas is scaled to the canvas width
			// keeping its aspect, e.g. 200x100 on a 600 wide canvas becomes 600x300. CLAMP then
			// extends its edge pixels.
			if(!repeat && patternBitmap.getWidth() < w) {
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(patternBitmap, w, patternBitmap.getHeight() * w/ patternBitmap.getWidth(), true);
				patternBitmap.recycle();
				patternBitmap = scaledBitmap;
				
			}
			
			Shader.TileMode shaderMode = repeat? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
		    BitmapShader shader = new BitmapShader( patternBitmap, shaderMode, shaderMode);
		    Paint paint = new Paint();
		    paint.setAntiAlias(true);
		    paint.setDither(true);
		    paint.setShader(shader);
		    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    
		    appliedCanvas.drawRect(0, 0, w, h, paint);
		    
		    patternBitmap.recycle();
		}
	}
	
	public static void drawShadow(Bitmap srcBitmap, int left, int top ) {
		drawShadow(srcBitmap, left, top, 0xAFCFCFCF );
	}
	
	/**
	 * 비트맵에 그림자를 추가한다.
	 * @param srcBitmap
	 * @param left
	 * @param top
	 * @param argbMask 그림자 효과 및 투명도.
	 */
	public static void drawShadow(Bitmap srcBitmap, int left, int top, int argbMask ) {
		// A copy is drawn at the offset, tinted by argbMask, whose SRC_IN filter keeps the copy's
		// alpha shape but replaces its color. The untinted copy is then drawn at the origin on
		// top, so the shadow shows only where it sticks out. The copy is needed because the canvas
		// writes into srcBitmap.
		Canvas canvas = new Canvas(srcBitmap);
		Bitmap shadowBitmap = Bitmap.createBitmap(srcBitmap);
		
		Paint shadowPaint = new Paint();
		shadowPaint.setColorFilter(new PorterDuffColorFilter(argbMask, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(shadowBitmap, left, top, shadowPaint);
		canvas.drawBitmap(shadowBitmap, 0, 0, null );
		
		shadowBitmap.recycle();
	}

	/**
	 * Returns null when either size is not positive.
	 */
	public static Bitmap drawableToBitmap(Drawable bitmapDrawable, int width, int height) {
		Bitmap bitmap = null;
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			bitmapDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			bitmapDrawable.draw(canvas);
		}
		return bitmap;
	}	
}
