/*
 * Stand-in for the TNK ad SDK's NativeAdListener, which can't be had here. Called on the main thread.
 */
package com.tnkfactory.ad;

public interface NativeAdListener {
    void onFailure(int errCode);

    void onLoad(NativeAdItem nativeAdItem);

    void onClick();

    void onShow();
}
