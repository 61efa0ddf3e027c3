/*
 * Stand-in for the ExelBid ad SDK's OnAdNativeListener, which can't be had here. Called on the
 * main thread.
 */
package com.onnuridmc.exelbid.common;

public interface OnAdNativeListener {
    void onFailed(ExelBidError error);

    void onShow();

    void onClick();

    void onLoaded();
}
