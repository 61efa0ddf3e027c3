/*
 * Stand-in for the TNK ad SDK's ServiceCallback, which can't be had here: a TnkSession answer,
 * called on the main thread.
 */
package com.tnkfactory.ad;

import android.content.Context;

public interface ServiceCallback {
    void onReturn(Context context, Object data);
}
