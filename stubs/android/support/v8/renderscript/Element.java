/*
 * Stand-in for android.support.v8.renderscript.Element (not served): the cell kinds the app uses,
 * one byte (U8) or four (U8_4, RGBA_8888: R G B A).
 */
package android.support.v8.renderscript;

public class Element {

    final int mBytes;

    private Element(int bytes) {
        mBytes = bytes;
    }

    public static Element U8(RenderScript rs) {
        return new Element(1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }

    public static Element RGBA_8888(RenderScript rs) {
        return new Element(4);
    }
}
