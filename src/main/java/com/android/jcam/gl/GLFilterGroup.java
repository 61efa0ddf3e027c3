/*
 * Combines several filters into one: by default each child draws in turn, reading the previous
 * child's output texture, and the group's output frame is taken from a chosen output filter. Size,
 * value and region calls are forwarded to every child, and init and destroy cascade to the
 * children before the group itself. Subclasses with branching graphs override draw but keep this
 * bookkeeping.
 */
package com.android.jcam.gl;

import java.util.ArrayList;
import java.util.List;

public class GLFilterGroup  extends GLFilterBase  {

    private static final String TAG = "GLFilterGroup";
    protected List<GLFilterBase> mFilters;
    /**
     * Filters whose nextAvailableTextureIndex() is nonzero; draw binds the raw source to their
     * slot 0. Only addFilter and addFilters fill this list.
     */
    protected List<GLFilterBase> mInitialFilters;
    protected GLFilterBase mOutputFilter;

    public GLFilterGroup() {
        this(null);
    }

    public GLFilterGroup(List<GLFilterBase> filters) {
        // The caller's list is kept as it is, not copied; with a non-empty list its last filter
        // becomes the output.
        mFilters = filters;
        if (mFilters == null) {
            mFilters = new ArrayList<>();
        } else if (!mFilters.isEmpty()) {
            setOutputFilter(filters.get(mFilters.size() - 1));
        }
        mInitialFilters = new ArrayList<>();
    }

    public synchronized GLFilterGroup addFilter(GLFilterBase aFilter)  {
        if (aFilter != null) {
            mFilters.add(aFilter);
            // Each add makes the new filter the output, so a subclass that wants another output
            // must call setOutputFilter after its last add.
            setOutputFilter(aFilter);
            if (aFilter.nextAvailableTextureIndex() != 0) {
                mInitialFilters.add(aFilter);
            }
        }

        return this;
    }

    public synchronized GLFilterGroup addFilters(ArrayList<GLFilterBase> filters)  {
        if (filters != null && !filters.isEmpty()) {
            mFilters.addAll(filters);
            setOutputFilter(filters.get(filters.size() - 1));
            for (GLFilterBase aFilter: filters) {
                if (aFilter.nextAvailableTextureIndex() != 0) {
                    mInitialFilters.add(aFilter);
                }
            }
        }
        return this;
    }

    public void setOutputFilter(GLFilterBase filter) {
        mOutputFilter = filter;
    }

    @Override
    public GLFrameBuffer getOutputFrame() {
        // Without an output filter the group falls back to its own frame buffer.
        return (mOutputFilter != null ? mOutputFilter.getOutputFrame() : super.getOutputFrame());
    }

    @Override
    public void destroy() {
        for (GLFilterBase filter: mFilters) {
            filter.destroy();
        }
        mFilters.clear();
        mOutputFilter = null;

        super.destroy();
    }

    @Override
    public void init() {
        for (GLFilterBase filter: mFilters) {
            filter.init();
        }

        super.init();
    }

    @Override
    public void setOutputSize(int width, int height) {
        // The group allocates its own buffer only when no output filter stands in for it; each
        // child gets the same width and height.
        if (mOutputFilter == null) {
            super.setOutputSize(width, height);
        }
        mWidth = width;
        mHeight = height;

        for (GLFilterBase filter: mFilters) {
            filter.setOutputSize(width, height);
        }
    }

    @Override
    public GLFilterBase supportValueRange(boolean isSupport) {
        for (GLFilterBase filter: mFilters) {
            filter.supportValueRange(isSupport);
        }

        return super.supportValueRange(isSupport);
    }

    @Override
    public boolean isSupportValueRange() {
        // True as soon as any child, or the group itself, supports a value range.
        for (GLFilterBase filter: mFilters) {
            if (filter.isSupportValueRange()) {
                return true;
            }
        }

        return super.isSupportValueRange();
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);
        for (GLFilterBase filter: mFilters) {
            filter.setValue(value);
        }
    }

    @Override
    public void setRegion(float x, float y, float width, float height) {
        super.setRegion(x, y, width, height);

        for (GLFilterBase filter: mFilters) {
            filter.setRegion(x, y, width, height);
        }
    }

    @Override
    public synchronized void draw() {

        for (GLFilterBase filter: mInitialFilters) {
            filter.setInputFrameBuffer(mFilterSourceTexture, 0);
        }

        int size = mFilters != null ? mFilters.size() : 0;
        int previousTexture = mFilterSourceTexture;
        // With filters A then B, A reads the source and B reads A's output texture; an empty list
        // draws nothing.
        for (int i = 0; i < size; i++) {

            GLFilterBase filter = mFilters.get(i);
            filter.setInputFrameBuffer(previousTexture);
            filter.draw();
            previousTexture = filter.getOutputTexture();
        }

    }
}
