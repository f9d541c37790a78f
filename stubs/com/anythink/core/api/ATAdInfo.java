// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.core.api;

/**
 * Describes the ad behind a callback. The stand-in only knows the placement id.
 */
public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId='" + placementId + "'}";
    }
}
