/*
 * Groups two one-pass sampling filters so that the first offsets only horizontally and the second
 * only vertically, giving a separable effect across two child filters instead of one program drawn
 * twice.
 */
package com.android.jcam.gl;

public class GLFilterTwoPassTextureSampling extends GLFilterGroup {

    protected GLFilterOnePassTextureSampling mFilter1;
    protected GLFilterOnePassTextureSampling mFilter2;

    public GLFilterTwoPassTextureSampling(String vertexShader, String fragmentShader) {
        // Uses the same shader pair for both passes; only the offsets set by setTexlOffsetRatio
        // tell them apart.
        this(vertexShader, fragmentShader, vertexShader, fragmentShader);
    }

    public GLFilterTwoPassTextureSampling(String firstVertexShader, String firstFragmentShader,
            String secondVertexShader, String secondFragmentShader) {
        super(null);
        mFilter1 = new GLFilterOnePassTextureSampling(firstVertexShader, firstFragmentShader);
        addFilter(mFilter1);

        mFilter2 = new GLFilterOnePassTextureSampling(secondVertexShader, secondFragmentShader);
        addFilter(mFilter2);
    }

    /**
     * Must be called to give the passes any offset; for example, ratio 1 gives the first pass (1,
     * 0) and the second pass (0, 1).
     */
    public void setTexlOffsetRatio(float ratio) {
        mFilter1.setRatio(ratio, 0.0F);
        mFilter2.setRatio(0.0F, ratio);
    }
}
