/*
 * Recolours the frame through a lookup-table bitmap held as a second texture. setBitmap only
 * records the bitmap and queues deletion of the old texture. onPreDraw uploads the table lazily
 * and binds it to slot 1 before the base binds its inputs. The intensity uniform then blends the
 * looked-up colour with the original.
 */
package com.android.jcam.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Maps colours through a 512x512 lookup image of 8x8 tiles: blue picks the tile (64 levels), red
 * the column and green the row inside it. The frame comes in slot 0, the table sits in slot 1.
 */
public class GLFilterImageLookup extends GLFilterTwoInput {
    /**
     * A blue of 0.5 gives 31.5, so tiles 31 and 32 are read and mixed half and half. tilePos(10)
     * is column 2, row 1, starting at (0.25, 0.125). The half-texel offset and the 0.125 - 1/512
     * scale put red and green from 0 to 1 on the centres of the tile's first and last texels.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform lowp float intensity;\n" +
            "\n" +
            " vec2 tilePos(float tile, vec4 color)\n" +
            " {\n" +
            "     vec2 quad = vec2(tile - floor(tile / 8.0) * 8.0, floor(tile / 8.0));\n" +
            "     return quad * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            " }\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     highp float blueColor = textureColor.b * 63.0;\n" +
            "     lowp vec4 newColor1 = texture2D(inputImageTexture2, tilePos(floor(blueColor), textureColor));\n" +
            "     lowp vec4 newColor2 = texture2D(inputImageTexture2, tilePos(ceil(blueColor), textureColor));\n" +
            "     lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "     gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.a), intensity);\n" +
            " }";

    private Bitmap mBitmap;
    private int mBitmapTexture;
    private int mIntensityLoc;

    public GLFilterImageLookup() {
        super(FRAGMENT_SHADER);
    }

    /**
     * The table is kept (not recycled) and uploaded at the next draw.
     */
    public void setBitmap(final Bitmap bitmap) {
        mBitmap = bitmap;
        if (mBitmapTexture != 0) {
            final int oldTexture = mBitmapTexture;
            // GL calls are valid only on the thread that owns the context, so the delete is queued
            // rather than run here. Resetting the texture to 0 makes the next onPreDraw upload the
            // new bitmap.
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    GlUtil.deleteTexture(oldTexture);
                }
            });
            mBitmapTexture = 0;
        }
    }

    @Override
    public void init() {
        super.init();
        // A fresh init starts with no table texture, so the next draw uploads mBitmap again.
        mBitmapTexture = 0;
    }

    @Override
    public void destroy() {
        GlUtil.deleteTexture(mBitmapTexture);
        super.destroy();
    }

    @Override
    protected void onInit() {
        super.onInit();
        mIntensityLoc = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected void onPreDraw() {
        if (mBitmapTexture == 0) {
            mBitmapTexture = GlUtil.createBitmapTexture(mBitmap);
        }
        // Set before super.onPreDraw() so the table is already in slot 1 when the base binds its
        // inputs.
        setInputFrameBuffer(mBitmapTexture, 1);
        super.onPreDraw();
        // Without a value range, the table is applied at full strength.
        setFloat(mIntensityLoc, isSupportValueRange() ? getValue() : 1.0f);
    }

    @Override
    public int nextAvailableTextureIndex() {
        // Offers only slot 0 to an upstream filter, because slot 1 always holds the table.
        return 0;
    }
}
