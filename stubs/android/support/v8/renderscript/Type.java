/*
 * Stand-in for android.support.v8.renderscript.Type (not served): an x by y grid of one Element,
 * or an NV21 frame of that size when given that YUV format.
 */
package android.support.v8.renderscript;

import android.graphics.ImageFormat;

public class Type {

    final Element mElement;
    final int mX;
    final int mY;
    final int mYuvFormat;

    Type(Element element, int x, int y, int yuvFormat) {
        mElement = element;
        mX = x;
        mY = y;
        mYuvFormat = yuvFormat;
    }

    int getByteCount() {
        return mYuvFormat == ImageFormat.NV21 ? mX * mY * 3 / 2 : mX * mY * mElement.mBytes;
    }

    public static class Builder {
        private final Element mElement;
        private int mX = 1;
        private int mY = 1;
        private int mYuvFormat;

        public Builder(RenderScript rs, Element element) {
            mElement = element;
        }

        /**
         * No check in this stub; the real setX throws for values below 1.
         */
        public Builder setX(int x) {
            mX = x;
            return this;
        }

        public Builder setY(int y) {
            mY = y;
            return this;
        }

        public Builder setYuvFormat(int yuvFormat) {
            mYuvFormat = yuvFormat;
            return this;
        }

        public Type create() {
            return new Type(mElement, mX, mY, mYuvFormat);
        }
    }
}
