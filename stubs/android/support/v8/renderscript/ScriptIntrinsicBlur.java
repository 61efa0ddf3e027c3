/*
 * Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (not served): a Gaussian blur
 * of a four-byte input allocation into an output one of the same size, in Java.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation mInput;
    private float mRadius = 5f;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    /**
     * No range check here; the real ScriptIntrinsicBlur rejects a radius outside 0 < r <= 25 with
     * an exception.
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void forEach(Allocation out) {
        int w = mInput.mType.mX, h = mInput.mType.mY, r = (int) Math.ceil(mRadius);
        float sigma = 0.4f * mRadius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
        }
        byte[] across = new byte[mInput.mData.length];
        pass(mInput.mData, across, w, h, kernel, 1, w);
        pass(across, out.mData, h, w, kernel, w, 1);
    }

    /** Weighs each cell with its neighbours along lines of len cells. */
    private static void pass(byte[] in, byte[] out, int len, int lines, float[] kernel, int step, int stride) {
        int r = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                for (int ch = 0; ch < 4; ch++) {
                    float sum = 0, weight = 0;
                    for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                        sum += (in[4 * (line * stride + k * step) + ch] & 0xff) * kernel[k - i + r];
                        weight += kernel[k - i + r];
                    }
                    out[4 * (line * stride + i * step) + ch] = (byte) Math.round(sum / weight);
                }
            }
        }
    }

    /**
     * Does nothing here, while the real destroy releases the script's RenderScript resources.
     */
    public void destroy() {
    }
}
