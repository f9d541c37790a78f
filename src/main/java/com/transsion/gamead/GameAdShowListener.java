/*
 * Callbacks covering one ad show, from display through dismissal or failure.
 */
package com.transsion.gamead;

public interface GameAdShowListener {
    void onAdShown();
    void onAdImpression();
    void onAdClicked();
    void onAdDismissed();
    void onAdFailedToShow(final int errorCode, final String errorMessage);
}
