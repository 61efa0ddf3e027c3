/*
 * Maps a menu filter id to a newly built GL filter with its colours, strengths or control points
 * fixed in the code. Filters that take a Context get it from the caller. Any id without a case
 * returns null.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.PointF;

import com.infinityApp.sweet_selfie_camera_photo.R;

/**
 * The GL filter catalogue: the ids are FilterMenu's. Each call builds a new filter, which takes
 * its input in slot 0. A filter whose own code reads the slider value gets supportValueRange;
 * for the rest the renderer fades between the unfiltered and the filtered frame instead.
 */
public class GLFilterType {

    /**
     * Private constructor: the class is used only through its static method.
     */
    private GLFilterType() {
    }

    /**
     * Null for 0 (no filter) and for ids the menu doesn't hold.
     */
    public static GLFilterBase getFilterSet(Context context, int id) {
        switch (id) {
            case 19:
                // supportValueRange returns the filter itself, so it can be chained in the return
                // statement.
                return new GLFilterCold().supportValueRange(true);
            case 23:
                return new GLFilterColorOverlay(0xFFFF9040).supportValueRange(true);
            case 24:
                return new GLFilterColorScreen(0xFF4080FF, 0xFFFF80C0).supportValueRange(true);
            case 26:
                return new GLFilterColorSoftLight(0xFFFFC080).supportValueRange(true);
            case 44:
                return new GLFilterColorLinear(0xFF00C0FF, 0xFFFF4080,
                        GLFilterTwoColor.GradationDirection.VERTICAL).supportValueRange(true);
            case 54:
                return new GLFilterColorGrayScale(0xFFFFE0B0).supportValueRange(true);
            case 56:
                return new GLFilterColorSelective(1.0f, 0.0f, 0.0f).supportValueRange(true);
            case 59:
                return new GLFilterBlendExclusion(0xFF1A3050).supportValueRange(true);
            case 60:
                // Takes the context as well as a colour.
                return new GLBlendColorHue(context, 0xFFFF6080).supportValueRange(true);
            case 86: {
                // the colour's alpha is the vivid light's strength
                GLFilterVivid vivid = new GLFilterVivid(context);
                vivid.setColor(0x60FF8040);
                return vivid;
            }
            case 88:
                return new GLFilterSketch().supportValueRange(true);
            case 90:
                // Same class as 88, built with the false flag.
                return new GLFilterSketch(false).supportValueRange(true);
            case 99:
                return new GLFilterCircle(context);
            case 101:
                return new GLFilterGlow(context);
            case 102:
                return new GLFilterHolga();
            case 128:
                return new GLFilterLove(context).supportValueRange(true);
            case 130:
                return new GLFilterFood(context).supportValueRange(true);
            case 132:
                return new GLFilterNight(context);
            case 201:
                return new GLFilterSoftElegance(context);
            case 203:
                return new GLFilterDehaze(context);
            case 206:
                return new GLFilterBilateralBlur(context);
            case 209:
                // setOverlayResource returns the filter, so the overlay image is chosen inline.
                return new GLFilterOverlayImage(context).setOverlayResource(R.drawable.overlay_light);
            case 211:
                return new GLFilterGaussianSelectiveBlur();
            case 221:
                // Two shader pairs, both using the default vertex shader: the grayscale fragment
                // shader in the first and Holga's blue down-scaling fragment shader in the second.
                return new GLFilterTwoPass(GLFrameBase.DEFAULT_VERTEX_SHADER, GLFilterGrayscale.FRAGMENT_SHADER,
                        GLFrameBase.DEFAULT_VERTEX_SHADER, GLFilterHolga.BLUE_DOWN_SCALING_FRAGMENT_SHADER);
            case 224: {
                // Uses the Gaussian blur shaders through a texture-sampling filter; the texel
                // offset ratio is set to 3 before returning.
                GLFilterTextureSampling blur = new GLFilterTextureSampling(GLFilterGaussianBlur.VERTEX_SHADER,
                        GLFilterGaussianBlur.FRAGMENT_SHADER);
                blur.setTexlOffsetRatio(3.0f);
                return blur.supportValueRange(true);
            }
            case 225:
                return new GLFilterGrayscale();
            case 303:
                return new GLFilterSaturation(1.5f);
            case 305:
                return new GLFilterContrast(1.3f);
            case 2018:
                return new GLFilterGamma(0.7f);
            case 2019:
                return new GLFilterVignette();
            case 2021: {
                // An S-shaped composite curve: the point at 0.25 sits below the diagonal (level 64
                // maps to about 46) and the one at 0.75 sits above it. The channel curves stay
                // identity.
                GLFilterToneCurve curve = new GLFilterToneCurve();
                curve.setRgbCompositeControlPoints(new PointF[]{new PointF(0.0f, 0.0f),
                        new PointF(0.25f, 0.18f), new PointF(0.75f, 0.82f), new PointF(1.0f, 1.0f)});
                return curve;
            }
            case 2053:
                return new GLFilterSkinSmoothingPlus(context, 1.0f);
            case 2201:
                return new GLFilterBrightness(25.0f);
            // Id 0 and any id not listed above end here.
            default:
                return null;
        }
    }
}
