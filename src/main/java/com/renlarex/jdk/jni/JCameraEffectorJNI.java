package com.renlarex.jdk.jni;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.define.J_Genernal;

/**
 * Thin static bridge to the native filter library; each effect comes as a Bitmap overload and a
 * JBitmap overload taking the same arguments.
 */
public class JCameraEffectorJNI
{
  static
  {
    // Runs once, when the class is first used, so every native method below is bound before it can
    // be called; JNILoader loads only on its first call, so later library lists are ignored.
    JNILoader.loadLibrary(J_Genernal.LIBRARY_LIST);
  }
  
  /**
   * Declared but never read in this class.
   */
  private static final String TAG = "JCameraEffectorJNI";
  
  /**
   *  combine type 
   *  0 : soft light, 1 : linear burn, 2 : over lay, 3 : screen
   */
  public static int BLEND_TYPE_SOFTLIGHT = 0; public static int BLEND_TYPE_LINEAR = 1; public static int BLEND_TYPE_OVERLAY = 2; public static int BLEND_TYPE_SCREEN = 3;
  /**
   *  gamma type 
   */
  public static int GAMMA_TYPE_NORMAL = 0; public static int GAMMA_TYPE_DARK = 1; public static int GAMMA_TYPE_BRIGHT=2;
  /**
   *  artshot type 
   *  0 : gray scale, 1 : romantic warm, 2 : impresionism cold, 3 : normal
   */
  public static int ARTSHOT_TYPE_EGRAYSCALE = 0; public static int ARTSHOT_TYPE_EWARM = 1; public static int ARTSHOT_TYPE_ECOLD = 2; public static int ARTSHOT_TYPE_ENORMAL = 3;
  /**
   *  seasons type 
   *  0 : spring, 1 : summer, 2 : autumn, 3 : winter
   */
  public static int SEASONS_TYPE_ESPRING = 0; public static int SEASONS_TYPE_ESUMMER = 1; public static int SEASONS_TYPE_EAUTUMN = 2; public static int SEASONS_TYPE_EWINTER = 3;
  
  
  /**
   *  initial
   */
  public static native int initialize();
  
  /**
   *  
   *  initial
   */
  public static native int create();
  /**
   *  
   *  destroy
   */
  public static native int destroy();
  
  /**
   *  link frame resource
   */
  public static native int linkFrameResource(String resFilePath);
  
  /**
   *  this test function for the selecting effect, you can use this function to test speed of the function in various device instead of byte related effect function
   */
  public static native int test(final Bitmap inputedt, int progress, int smooth, int resize);
  /**
   * Same timing test as the Bitmap overload, for a JBitmap input.
   */
  public static native int test(final JBitmap inputedt, int progress, int smooth, int resize);
  
  
  /**
   *  1. stage 
   *  effect function, interaction with UI
   * use brightness JNI single function
   *  [in] iBrightness : 0~ 200
   */
  public static native int brightness(final Bitmap inputedt, int iBrightness);
  /**
   * Native brightness on a JBitmap; iBrightness is documented as 0 to 200.
   */
  public static native int brightness(final JBitmap inputedt, int iBrightness);
  /**
   *  
   *  effect function, interaction with UI
   */
  public static native int contrast(final Bitmap inputedt, int iContrast);
  /**
   * No range is documented for iContrast; check the native side before passing UI values.
   */
  public static native int contrast(final JBitmap inputedt, int iContrast);
  /**
   * use saturation JNI single function, interaction with UI
   *  [in] iSaturation : 0~ 200
   */
  public static native int saturation(final Bitmap inputedt, int iSaturation);
  /**
   * Native saturation on a JBitmap; iSaturation is documented as 0 to 200.
   */
  public static native int saturation(final JBitmap inputedt, int iSaturation);
  /**
   * use HSL JNI single function, interaction with UI
   *  [in] iHue : 0~ 360, [in] iSqaturation : 0~ 200, [in] iLightness : 0~ 200
   */
  public static native int hsl(final Bitmap inputedt, int iHue, int iSqaturation, int iLightness);
  /**
   * Native HSL on a JBitmap; hue 0 to 360, saturation and lightness 0 to 200.
   */
  public static native int hsl(final JBitmap inputedt, int iHue, int iSqaturation, int iLightness);
  /**
   *  make bright to input image, interaction with UI
   *  [in] iInv : 0~ 100
   */
  public static native int brightnessGamma(final Bitmap inputedt, int iInv);
  /**
   * Native gamma brighten on a JBitmap; iInv is documented as 0 to 100.
   */
  public static native int brightnessGamma(final JBitmap inputedt, int iInv);
  
  /**
   *  auto make brightness to input image, interaction with UI
   */
  public static native int autoLevel(final Bitmap inputedt);
  /**
   * Takes no level argument; the adjustment is derived from the image itself.
   */
  public static native int autoLevel(final JBitmap inputedt);
  
  /**
   *  Invert Effect for input image, interaction with UI 
   */
  public static native int invert(final Bitmap inputedt);
  /**
   * Invert takes no strength; it always applies fully.
   */
  public static native int invert(final JBitmap inputedt);
  
  
  /**
   *  2. stage 
   * embossing effect for input image, interaction with UI
   *  [in] iPow : 0~ 10
   */
  public static native int emboss(final Bitmap inputedt, int iPow);
  /**
   * Emboss has the narrow range 0 to 10, unlike the 0 to 100 used by most other effects.
   */
  public static native int emboss(final JBitmap inputedt, int iPow);
  
  /**
   * soft smooth effect with original source, interaction with UI
   *  [in] iPow : 0~ 100
   */
  public static native int gaussianBlur(final Bitmap inputedt, int iPow);
  /**
   * Native blur on a JBitmap; iPow is documented as 0 to 100.
   */
  public static native int gaussianBlur(final JBitmap inputedt, int iPow);
  /**
   * soft smooth effect with original source, interaction with UI
   *  [in] rect : variable blur area, [in] iPow : 0~ 100
   */
  public static native int variableBlur(final Bitmap inputedt, Rect rtRgn, int iPow);
  /**
   * rtRgn is passed to native code as given; CMath.ClipRect can bound it to the image first.
   */
  public static native int variableBlur(final JBitmap inputedt, Rect rtRgn, int iPow);
  /**
   * difference effect with original source, interaction with UI
   *  [in] iPow : 0~ 100
   */
  public static native int sketch(final Bitmap inputedt, int iPow);
  /**
   * Native sketch on a JBitmap; iPow is documented as 0 to 100.
   */
  public static native int sketch(final JBitmap inputedt, int iPow);
  /**
   *  vignetting effect for central point of original source, interaction with UI
   *  [in] iPow : 0~ 100
   */
  public static native int vignetting(final Bitmap inputedt, int iPow);
  /**
   * Native vignetting on a JBitmap; iPow is documented as 0 to 100.
   */
  public static native int vignetting(final JBitmap inputedt, int iPow);
  /**
   *  emulate Old Film
   */
  public static native int oldFilm(final Bitmap inputedt);
  /**
   * Fixed effect on a JBitmap with no strength parameter.
   */
  public static native int oldFilm(final JBitmap inputedt);
  /**
   *  emulate cartoon effect from edge detection and gray scale and brightness, contrast and smoothing (NOT make cartoon *""*)
   */
  public static native int cartoon(final Bitmap inputedt);
  /**
   * Fixed effect on a JBitmap with no strength parameter.
   */
  public static native int cartoon(final JBitmap inputedt);
  /**
   *  make glowing effect for input image, interaction with UI
   *  [in] iPow : 0~ 100
   */
  public static native int glow(final Bitmap inputedt, int iPow);
  /**
   * Native glow on a JBitmap; iPow is documented as 0 to 100.
   */
  public static native int glow(final JBitmap inputedt, int iPow);
  
  
  /**
   *  3 stage
   */
  /**
   *  emulate like Holga camera, interaction with UI
   */
  public static native int holga(final Bitmap inputedt);
  /**
   * Fixed effect on a JBitmap with no strength parameter.
   */
  public static native int holga(final JBitmap inputedt);
  /**
   *  emulate vivied color camera, interaction with UI
   */
  public static native int vivid(final Bitmap inputedt);
  /**
   * Fixed effect on a JBitmap with no strength parameter.
   */
  public static native int vivid(final JBitmap inputedt);
  /**
   *  emulate vintage old color process, interaction with UI
   */
  public static native int vintage(final Bitmap inputedt);
  /**
   * Fixed effect on a JBitmap with no strength parameter.
   */
  public static native int vintage(final JBitmap inputedt);
  /**
   *  emulate artshot like art picture effect, interaction with UI
   */
  public static native int artShot(final Bitmap inputedt, int iType);
  /**
   * iType takes one of the ARTSHOT_TYPE_ values, 0 to 3.
   */
  public static native int artShot(final JBitmap inputedt, int iType);
  /**
   *  appied 2 effect, face beauty and makeup effect
   *  [in] rtFaces : RT array of face region
   *  [in] iSmooth : 0~ 100, smoothing value of skin, [in] iRuddy : 0~ 100, ruddy value of skin
   *  [in] iWhiten : 0~ 100, whiten value of skin, [in] iSlim : 0~ 100, slim value of face
   */
  public static native int facebeauty(final Bitmap inputedt, Rect[] rtFaces, int iSmooth, int iWhiten, int iRuddy, int iSlim);
  /**
   * Each strength is documented as 0 to 100; rtFaces gives the face regions.
   */
  public static native int facebeauty(final JBitmap inputedt, Rect[] rtFaces, int iSmooth, int iWhiten, int iRuddy, int iSlim);
  /**
   *  emulate single color gray
   */
  public static native int singleColorGray(final Bitmap inputedt, int iType);
  /**
   * No values are documented for iType on this effect.
   */
  public static native int singleColorGray(final JBitmap inputedt, int iType);
  /**
  * iType : 0 = red, 1 = orange, 2 = yellow
  * 3 : green, 4 = blue
  */
public static native int colorGrayScale(final Bitmap inputedt, int iType, int iPow);
/**
 * iType selects the colour, 0 to 4 (red, orange, yellow, green, blue).
 */
public static native int colorGrayScale(final JBitmap inputedt, int iType, int iPow);
/**
 *  this effect same to Gradient map in Photoshop
 * iType values are below
 * 0 = black ~ color * ~ white
 * 1 = color ~ color ~ white
 * 2 = custom RGB value
 */
public static native int colorGradation(final Bitmap inputedt, int iType);
/**
 * iType is 0, 1 or 2, with 2 meaning a custom RGB value.
 */
public static native int colorGradation(final JBitmap inputedt, int iType);
/**
 * same to colorGradation but this function does directly process on location that you choose
 */
public static native int customColorGradation(final Bitmap inputedt, int left, int right, int top);
/**
 * The three ints are positions in the image; no bottom coordinate is passed.
 */
public static native int customColorGradation(final JBitmap inputedt, int left, int right, int top);
/**
 *  this function used to make up picture with middle light.
 * changing intensity of each light in middle light.
 */
public static native int colorVignetting(final Bitmap inputedt, int iType, int iPow);
/**
 * iType and iPow set which middle light changes and by how much; no ranges are documented.
 */
public static native int colorVignetting(final JBitmap inputedt, int iType, int iPow);

/**
 ** 이미지에 프레임을 적용한다. 
 * iType 프레임의 종류를 결정한다. 
 */
public static native int frame(final Bitmap inputedt, int iType);
/**
 * Applies a frame to the image; iType picks the frame kind.
 */
public static native int frame(final JBitmap inputedt, int iType);

/**
 * seasons적용
 */
public static native int seasons(final Bitmap inputedt, int iType);
/**
 * iType takes one of the SEASONS_TYPE_ values, 0 to 3.
 */
public static native int seasons(final JBitmap inputedt, int iType);

/**
 * auto color adjust as judging color
 */
public static native int autoColor(final Bitmap inputedt);
/**
 * Takes no argument; the correction is derived from the image's colours.
 */
public static native int autoColor(final JBitmap inputedt);

/**
 *apply customize color gradation
 * horizontal 
 */
public static native int customColorGradationHorizontal(final Bitmap inputedt, int left, int right, int top);
/**
 * Horizontal variant: left and right span the gradient, top fixes the row.
 */
public static native int customColorGradationHorizontal(final JBitmap inputedt, int left, int right, int top);

/**
 *apply customize color gradation
 * vertical 
 */
public static native int customColorGradationVertical(final Bitmap inputedt, int top, int bottom, int left);
/**
 * Vertical variant: top and bottom span the gradient, left fixes the column.
 */
public static native int customColorGradationVertical(final JBitmap inputedt, int top, int bottom, int left);
}
