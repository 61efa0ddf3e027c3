/*
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript), which no
 * registry serves: the context the other stand-ins of this package are made from. Their work is
 * done in Java on the calling thread.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Does nothing in this stub, unlike the real destroy.
     */
    public void destroy() {
    }
}
