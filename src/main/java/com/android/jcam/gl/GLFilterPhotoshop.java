/*
 * Builds a GLFilterColor fragment shader from a highp precision line, the shared functions read
 * from the photoshop_math_fp raw resource, and then the caller's filter code, which can call those
 * functions.
 */
package com.android.jcam.gl;

import android.content.Context;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class GLFilterPhotoshop extends GLFilterColor {

	public GLFilterPhotoshop(Context context,String fragmentShader) {
		super(getFragmentShader(context, fragmentShader));
	}
	
	private static String getFragmentShader(Context context,String filter) {
		return "precision highp float;\n"
				+ getShaderFunc(context)
				+ "\n\n"
				+ filter;
	}
	
	private static String getShaderFunc(Context context) {
		return GlUtil.readTextFileFromRawResource(context, R.raw.photoshop_math_fp);
	} 
}
