/*
 * Splits the source texture into a col by row grid of tiles, runs a separate filter on each tile,
 * and draws each result back into the matching area of one output target. setMultiFilter builds,
 * for each cell, texture coordinates that crop the source and vertex coordinates that place the
 * tile in clip space, and fills the filters in row-major order. draw first destroys filters queued
 * by earlier replacements. It then copies each cell's crop into the shared tile buffer
 * mMultiFrameBuffer, runs that cell's filter on it and composites the output. Replaced filters are
 * destroyed only inside draw or destroy, where the GL context is current.
 */
package com.android.jcam.gl;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class GLMultiFilter extends GLFilterGroup {

    private static final String TAG = "GLMultiFilter";
    private static final boolean USE_FILTER_REGION = false;
    private int mCol;
    private int mRow;

    /**
     * Has its own lock because destroy and init are not synchronized methods, while the setters
     * and draw are.
     */
    ArrayList<GLFilterBase> mDeleteQueue = new ArrayList<GLFilterBase>();
    /**
     * One tile-sized target reused by every cell; each cell's filter reads it before the next cell
     * overwrites it.
     */
    GLFrameBuffer mMultiFrameBuffer = new GLFrameBuffer();
    /**
     * Indexed like mFilters, at element mCol * row + col.
     */
    ArrayList<FloatBuffer> mMultiTexCoordArray = new ArrayList<FloatBuffer>();
    ArrayList<FloatBuffer> mMultiVertexArray = new ArrayList<FloatBuffer>();


    /**
     * filterlist must hold at least col*row entries in row-major order, or get() throws. A null
     * entry becomes a pass-through GLFilterBase. Filters of an earlier grid are queued and destroyed
     * on the next draw, on the GL thread.
     */
    public synchronized void setMultiFilter(int col, int row, ArrayList<GLFilterBase> filterlist) {
        // mCol and mRow must be nonzero, because draw divides the output size by them.
        mCol = col;
        mRow = row;
        mMultiTexCoordArray.clear();
        mMultiVertexArray.clear();
        synchronized (mDeleteQueue) {
            mDeleteQueue.addAll(mFilters);
        }
        mFilters.clear();
        mInitialFilters.clear();


        for (int i = 0; i < mRow; i++) {
            for (int j = 0; j < mCol; j++) {
                int index = mCol * i + j;
                GLFilterBase filter = filterlist.get(index);
                if (filter == null) {
                    filter = new GLFilterBase();
                }
                if (filter != null) {
                    RectF rect = getDivisionRect(j, i);

                    // Vertex order matches FULL_RECTANGLE_COORDS: bottom left, bottom right, top
                    // left, top right.
                    coords[0] = rect.left;
                    coords[1] = rect.bottom;
                    coords[2] = rect.right;
                    coords[3] = rect.bottom;
                    coords[4] = rect.left;
                    coords[5] = rect.top;
                    coords[6] = rect.right;
                    coords[7] = rect.top;

                    // The texture buffer is built before the loop below rewrites coords in place.
                    // Example for a 2x2 grid, cell col 1, row 0: s and t both run 0.5 to 1, and
                    // the vertex coordinates become 0 to 1 in x and y, the upper-right quadrant of
                    // clip space.
                    mMultiTexCoordArray.add(GlUtil.createFloatBuffer(coords));
                    // map texture space [0, 1] to vertex space [-1, 1]
                    for (int k = 0; k < coords.length; k++) {
                        coords[k] = coords[k] * 2 - 1;
                    }
                    mMultiVertexArray.add(GlUtil.createFloatBuffer(coords));
                    addFilter(filter);
                }
            }
        }

    }

    /**
     * Out-of-range indexes are ignored and null becomes a pass-through filter. The old filter is
     * queued for destruction and leaves mInitialFilters; the new one joins mInitialFilters when
     * its nextAvailableTextureIndex is nonzero.
     */
    public synchronized void setFilterAt(int index, GLFilterBase filter) {
        if (index < 0 || index >= mFilters.size()) {
            return;
        }
        if (filter == null) {
            filter = new GLFilterBase();
        }
        GLFilterBase oldFilter = mFilters.get(index);
        synchronized (mDeleteQueue) {
            mDeleteQueue.add(oldFilter);
        }
        if (mInitialFilters.contains(oldFilter)) {
            mInitialFilters.remove(oldFilter);
        }
        mFilters.set(index, filter);
        if (filter != null) {
            if (filter.nextAvailableTextureIndex() != 0) {
                mInitialFilters.add(filter);
            }
        }
    }

    /**
     * Scratch array reused for every cell in setMultiFilter.
     */
    private float[] coords = new float[8];

    /**
     * Returns the cell's area in texture space [0, 1]. top (1/mRow) is above bottom (0), so
     * height() is negative and -offsetY moves the rect up: with mRow 2, row 0 spans t 0.5 to 1 and
     * row 1 spans t 0 to 0.5.
     */
    private RectF getDivisionRect(int col, int row) {

        RectF rect = new RectF(0, 1.0f / mRow, 1.0f / mCol, 0);

        rect.offsetTo(0, 1.0f / mRow);

        float offsetX = col * rect.width();
        float offsetY = (mRow - row - 1) * rect.height();

        rect.offset(offsetX, -offsetY);

        return rect;
    }

    @Override
    public void setOutputFilter(GLFilterBase filter) {

    }

    @Override
    public void setOutputSize(int width, int height) {
        // Sizes only this object's own target; each cell filter is sized to the tile inside draw.
        mWidth = width;
        mHeight = height;
        mOutputFrameBuffer.prepareFrameBuffer(mWidth, mHeight);
    }

    @Override
    public void destroy() {
        // Queued filters are destroyed first, then the tile target and per-cell buffers, then the
        // inherited state.
        synchronized (mDeleteQueue) {
            for (GLFilterBase filter : mDeleteQueue) {
                filter.destroy();
            }
            mDeleteQueue.clear();
        }
        mMultiFrameBuffer.destroy();
        mMultiTexCoordArray.clear();
        mMultiVertexArray.clear();
        super.destroy();
    }

    @Override
    public void init() {
        // Unlike destroy, queued filters are dropped without being destroyed, in line with init
        // only forgetting handles.
        super.init();
        mMultiFrameBuffer.init();
        synchronized (mDeleteQueue) {
            mDeleteQueue.clear();
        }
    }

    @Override
    public synchronized void draw() {
        // Destroying here keeps GL deletes on the drawing thread, even when a setter replaced the
        // filter from another thread.
        synchronized (mDeleteQueue) {
            if (!mDeleteQueue.isEmpty()) {
                Iterator<GLFilterBase> it = mDeleteQueue.iterator();
                GLFilterBase instance = null;
                while (it.hasNext()) {
                    instance = it.next();
                    if (instance != null) {
                        instance.destroy();
                    }
                }
                mDeleteQueue.clear();
            }
        }

        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + this.getClass().getSimpleName());
        }

        // Filters in mInitialFilters also get the group's full source texture at index 0 on each
        // frame.
        for (GLFilterBase filter : mInitialFilters) {
            filter.setInputFrameBuffer(mFilterSourceTexture, 0);
        }

        int index = 0;
        // Integer division: a 1080 x 1920 output on a 3 x 2 grid gives 360 x 960 tiles, and
        // remainders are dropped; an unchanged tile size keeps the existing target.
        mMultiFrameBuffer.prepareFrameBuffer(mWidth / mCol, mHeight / mRow);

        for (int i = 0; i < mRow; i++) {

            for (int j = 0; j < mCol; j++) {
                index = mCol * i + j;
                GLFilterBase filter = mFilters.get(index);

                // First pass: draws this cell's crop of the source, chosen by its texture
                // coordinates, over the whole tile with the full-quad vertices.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mMultiFrameBuffer.getFrameBuffer());
                GLES20.glViewport(0, 0, mMultiFrameBuffer.getWidth(), mMultiFrameBuffer.getHeight());
                GLES20.glUseProgram(getProgram());
                checkGlError("glUseProgram");
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture);
                GLES20.glUniform1i(mFilterInputTextureUniform, 0);

                GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getVertexArray());
                GLES20.glEnableVertexAttribArray(mVerticesAttr);

                GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, mMultiTexCoordArray.get(index));
                GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
                checkGlError("glDrawArrays");

                // If the cell has no filter, the crop itself is composited.
                int inputTextureID = mMultiFrameBuffer.getTexture();

                if (filter != null) {

                    // The filter renders into its own output target at tile size, so
                    // mMultiFrameBuffer serves only as its input and is free for the next cell
                    // afterwards.
                    filter.setOutputSize(mMultiFrameBuffer.getWidth(), mMultiFrameBuffer.getHeight());
                    filter.setInputFrameBuffer(mMultiFrameBuffer.getTexture());

                    filter.draw();

                    inputTextureID = filter.getOutputTexture();
                }
                // Second pass: full output viewport, with the cell's vertex buffer confining the
                // quad to its area and the full texture coordinates sampling the whole tile
                // result.
                bindOutputFrameBuffer();
                checkGlError("bindOutputFrameBuffer(" + mCol + "x" + mRow + "), index=" + index);
                GLES20.glViewport(0, 0, mWidth, mHeight);
                GLES20.glUseProgram(getProgram());
                checkGlError("glUseProgram(" + mCol + "x" + mRow + "), index=" + index);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTextureID);
                GLES20.glUniform1i(mFilterInputTextureUniform, 0);

                GLES20.glVertexAttribPointer(mVerticesAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, mMultiVertexArray.get(index));
                GLES20.glEnableVertexAttribArray(mVerticesAttr);

                GLES20.glVertexAttribPointer(mTexCoordsAttr, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
                GLES20.glEnableVertexAttribArray(mTexCoordsAttr);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
                checkGlError("glDrawArrays");

            }
        }
    }
}
