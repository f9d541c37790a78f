// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.splashad.api;

/**
 * Passed to onAdDismiss. The callers read nothing from it.
 */
public class ATSplashAdExtraInfo {
    ATSplashAdExtraInfo() {
    }
}
