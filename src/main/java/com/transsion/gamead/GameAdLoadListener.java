/*
 * Receives the outcome of an ad load: success, or a code and a message.
 */
package com.transsion.gamead;

public interface GameAdLoadListener {
    void onAdLoaded();
    /**
     * An off switch arrives here as code -4, "switch disabled".
     */
    void onAdFailedToLoad(final int errorCode, final String errorMessage);
}
