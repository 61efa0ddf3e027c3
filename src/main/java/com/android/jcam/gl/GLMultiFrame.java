/*
 * Draws one input texture as a grid of identical tiles into the output framebuffer. setMultiFrame
 * precomputes one screen quad per tile and one shared texture quad. draw sets the program, texture
 * and matrices once, then issues one strip draw per tile quad. When the column and row counts
 * differ, the shared texture quad crops the source center so each tile keeps its own aspect
 * instead of stretching. Both methods lock the instance, so a grid change never swaps buffers
 * during a draw.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class GLMultiFrame extends GLSingleFrame {

    private int mCol;

    private int mRow;

    private FloatBuffer mTexCoordArray;

    /**
     * One vertex buffer per tile, stored row by row starting at the top, so index = row * mCol +
     * col.
     */
    ArrayList<FloatBuffer> mMultiFrame = new ArrayList<>();

    public GLMultiFrame() {
        // mCol and mRow start at 0, so this call passes the same-size check and builds a single
        // full-screen tile.
        setMultiFrame(1, 1);
    }

    public synchronized void setMultiFrame(int col, int row) {
        if (col == mCol && row == mRow) {
            return;
        }

        mCol = col;
        mRow = row;

        mMultiFrame.clear();
        for (int i=0; i<mRow; i++) {
            for (int j=0; j<mCol; j++) {
                FloatBuffer vertexArray = GlUtil.createFloatBuffer(getVertexArrayAt(j, i));
                mMultiFrame.add(vertexArray);
            }
        }

        mTexCoordArray = getTexCoordArrayAt(mCol, mRow);

    }

    public boolean isMultiFrames() {
        // Equal counts give v == 1 in getTexCoordArrayAt, so the full texture rectangle is used
        // and nothing is cropped.
        return (mCol * mRow > 1);
    }

    public boolean isNoCropped() {
        return mCol == mRow;
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    @Override
    protected void onPreDraw() {
        GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
        GLES20.glUniform1i(mFilterInputTextureUniform, 0);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, IDENTITY_MATRIX, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
    }

    @Override
    public synchronized void draw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());

        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + getClass().getSimpleName());
        }

        GLES20.glUseProgram(getProgram());
        checkGlError("glUseProgram");

        onPreDraw();

        // Every tile uses the same texture coordinates, so every tile shows the same image.
        for (FloatBuffer vertexArray : mMultiFrame) {
            GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, vertexArray);
            GLES20.glEnableVertexAttribArray(mVerticesAttr);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
        }
    }

    private FloatBuffer getTexCoordArrayAt(int col, int row) {
        FloatBuffer texCoordArray;
        // A tile's aspect is the frame aspect times row/col, so the sampled region shrinks by that
        // factor. With 1 column and 2 rows, v = 2, v1 = 0.5 and v2 = 0.25, so y runs 0.25..0.75.
        // With 2 columns and 1 row, v = 0.5, so x runs 0.25..0.75.
        float v = (float) row / col;
        if (v == 1.0f) {
            texCoordArray = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
        } else {
            float[] coords = {
                    0.0f, 0.0f,     // 0 bottom left
                    1.0f, 0.0f,     // 1 bottom right
                    0.0f, 1.0f,     // 2 top left
                    1.0f, 1.0f,     // 3 top right
            };
            if (v > 1.0f) {
                float v1 = 1.0f - 1.0f / v;
                float v2 = v1 / 2.0f;
                coords[1] = coords[3] = v2;
                coords[5] = coords[7] = 1.0f - v2;
            } else if (v < 1.0f) {
                float v1 = 1.0f - v;
                float v2 = v1 / 2.0f;
                coords[0] = coords[4] = v2;
                coords[2] = coords[6] = 1.0f - v2;
            }
            texCoordArray = GlUtil.createFloatBuffer(coords);
        }
        return texCoordArray;
    }

    private float[] getVertexArrayAt(int col, int row) {
        float[] coords = new float[8];
        float width = Math.abs(2.0f);
        float horzStep = width / mCol;
        float vertStep = width / mRow;

        // Flips the row because clip-space y grows upward while row 0 is the top tile. In a 2x2
        // grid, col 1 and row 0 give steps of 1.0 and realRow 1, so x runs 0..1 and y runs 0..1:
        // the top-right quarter.
        int realRow = mRow - row - 1;
        coords[0] = -1.0f + horzStep * col;
        coords[1] = -1.0f + vertStep * realRow;
        coords[2] = coords[0] + horzStep;
        coords[3] = coords[1];
        coords[4] = coords[0];
        coords[5] = coords[1] + vertStep;
        coords[6] = coords[2];
        coords[7] = coords[5];

        return coords;
    }
}
