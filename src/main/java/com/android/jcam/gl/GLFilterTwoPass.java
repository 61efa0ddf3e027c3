/*
 * Wraps two plain shader passes in a filter group, adding the first pass and then the second pass,
 * with no extra wiring of its own.
 */
package com.android.jcam.gl;

public class GLFilterTwoPass extends GLFilterGroup {

    public GLFilterTwoPass(String firstVertexShader, String firstFragmentShader,
            String secondVertexShader,
            String secondFragmentShader) {
        super(null);
        GLFilterBase pass1 = new GLFilterBase(firstVertexShader, firstFragmentShader);
        addFilter(pass1);

        GLFilterBase pass2 = new GLFilterBase(secondVertexShader, secondFragmentShader);
        addFilter(pass2);
    }
}
