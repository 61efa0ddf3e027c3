/*
 * Stand-in for the ExelBid ad SDK's ExelBidError, which can't be had here: why a load failed.
 */
package com.onnuridmc.exelbid.common;

public enum ExelBidError {
    NETWORK_EXCEPTION("Network exception"),
    NO_FILL("No fill");

    private final String mMessage;

    ExelBidError(String message) {
        mMessage = message;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
