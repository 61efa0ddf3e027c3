/*
 * Stand-in for android.support.v8.renderscript.ScriptIntrinsicYuvToRGB (not served): turns an NV21
 * input allocation into an RGBA_8888 one (BT.601, opaque), in Java.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicYuvToRGB {

    private Allocation mInput;

    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element element) {
        return new ScriptIntrinsicYuvToRGB();
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    public void forEach(Allocation out) {
        byte[] in = mInput.mData, rgba = out.mData;
        int w = mInput.mType.mX, h = mInput.mType.mY;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = 298 * Math.max((in[y * w + x] & 0xff) - 16, 0);
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (in[uv] & 0xff) - 128, u = (in[uv + 1] & 0xff) - 128;
                int o = 4 * (y * w + x);
                rgba[o] = clamp((c + 409 * v + 128) >> 8);
                rgba[o + 1] = clamp((c - 100 * u - 208 * v + 128) >> 8);
                rgba[o + 2] = clamp((c + 516 * u + 128) >> 8);
                rgba[o + 3] = (byte) 0xff;
            }
        }
    }

    private static byte clamp(int v) {
        return (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
    }

    /**
     * Does nothing here, while the real destroy releases the script's RenderScript resources.
     */
    public void destroy() {
    }
}
