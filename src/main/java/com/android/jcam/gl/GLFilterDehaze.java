/*
 * Remaps each color channel through a lookup image passed as the second input texture, then mixes
 * the remapped color with the source by an amount. The lookup bitmap is decoded once into a static
 * field. onInit uploads it as a GL texture and binds it to input index 1, and onPreDraw sends the
 * mix amount each frame. destroy releases the texture.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class GLFilterDehaze extends GLFilterTwoInput {
    /**
     * The lookup image is read as three horizontal bands, and 0.16666, 0.5 and 0.83333 are their
     * vertical centers (1/6, 3/6 and 5/6). Each channel value is used as the x coordinate in its
     * own band. With mixValue 0.5, base 0.4 and looked-up 0.6, the output is 0.5.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision lowp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform float mixValue;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec3 base = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     mediump vec3 texel = base;\n" +
            "     \n" +
            "     vec2 red = vec2(texel.r, 0.16666);\n" +
            "     vec2 green = vec2(texel.g, 0.5);\n" +
            "     vec2 blue = vec2(texel.b, 0.83333);\n" +
            "     \n" +
            "     texel = vec3(\n" +
            "           texture2D(inputImageTexture2, red).r,\n" +
            "           texture2D(inputImageTexture2, green).g,\n" +
            "           texture2D(inputImageTexture2, blue).b);\n" +
            "     \n" +
            "     vec3 frag = mix(base, texel, mixValue);\n" +
            "     gl_FragColor = vec4(frag, 1.0);\n" +
            " }";

    /**
     * Static, so the decoded bitmap is shared by every instance. It is loaded only by the first
     * constructor call that finds it null.
     */
    protected static Bitmap mLomoMap;

    private int mAmountUniformLoc;
    private float mAmount;
    private int mBitmapTexture;

    /**
     * The default amount of 0.5 gives an equal mix of the source and the looked-up color.
     */
    public GLFilterDehaze(Context activity) {
        this(activity, 0.5f);
    }

    public GLFilterDehaze(Context activity, float amount) {
        super(FRAGMENT_SHADER);
        setAmount(amount);
        // Value range support is turned off, since the strength comes only from mAmount.
        supportValueRange(false);
        loadBitmap(activity);
    }

    private void loadBitmap(Context activity) {
        if (mLomoMap == null) {
            mLomoMap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.lookup_lomo_map);
        }
    }

    /**
     * Only stores the value; it reaches the shader at the next onPreDraw.
     */
    public void setAmount(final float mix) {
        mAmount = mix;
    }

    @Override
    public void init() {
        super.init();
        // Resets the handle after the parent's init so that the next onInit uploads a fresh
        // texture instead of reusing an old id.
        mBitmapTexture = 0;
    }

    @Override
    public void destroy() {
        // Deleted before the parent tears down its own GL objects.
        GlUtil.deleteTexture(mBitmapTexture);
        super.destroy();
    }

    @Override
    protected void onInit() {
        super.onInit();
        mAmountUniformLoc = GLES20.glGetUniformLocation(getProgram(), "mixValue");
        // Guarded so that repeated onInit calls reuse one texture rather than uploading the bitmap
        // again.
        if (mBitmapTexture == 0) {
            mBitmapTexture = GlUtil.createBitmapTexture(mLomoMap);
        }
        // The lookup map is fed in as the second input texture
        setInputFrameBuffer(mBitmapTexture, 1);
        checkGlError("onInit");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Uploaded every frame, so changes made through setAmount take effect without
        // re-initializing.
        setFloat(mAmountUniformLoc, mAmount);
        checkGlError("onPreDraw");
    }

    @Override
    public int nextAvailableTextureIndex() {
        // This override returns 0 whatever input textures are bound.
        return 0;
    }
}
