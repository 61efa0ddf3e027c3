/*
 * Stand-in for android.support.v8.renderscript.Allocation (not served): a byte buffer of a Type,
 * copied from and to arrays and ARGB bitmaps (four-byte cells are R G B A).
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    final Type mType;
    final byte[] mData;

    private Allocation(Type type) {
        mType = type;
        mData = new byte[type.getByteCount()];
    }

    /**
     * The rs and usage arguments are ignored here; every allocation is a plain Java byte array.
     */
    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Allocation a = new Allocation(new Type(Element.U8_4(rs), w, h, 0));
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            a.mData[4 * i] = (byte) (px[i] >> 16);
            a.mData[4 * i + 1] = (byte) (px[i] >> 8);
            a.mData[4 * i + 2] = (byte) px[i];
            a.mData[4 * i + 3] = (byte) (px[i] >>> 24);
        }
        return a;
    }

    public void copyFrom(byte[] data) {
        System.arraycopy(data, 0, mData, 0, mData.length);
    }

    public void copyTo(byte[] data) {
        System.arraycopy(mData, 0, data, 0, mData.length);
    }

    public void copyTo(Bitmap bitmap) {
        int[] px = new int[mType.mX * mType.mY];
        for (int i = 0; i < px.length; i++) {
            px[i] = (mData[4 * i + 3] & 0xff) << 24 | (mData[4 * i] & 0xff) << 16
                    | (mData[4 * i + 1] & 0xff) << 8 | (mData[4 * i + 2] & 0xff);
        }
        bitmap.setPixels(px, 0, mType.mX, 0, 0, mType.mX, mType.mY);
    }

    /**
     * Does nothing here, while the real destroy releases the allocation's RenderScript memory.
     */
    public void destroy() {
    }
}
