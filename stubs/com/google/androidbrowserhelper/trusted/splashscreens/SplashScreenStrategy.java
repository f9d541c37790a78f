// Stand-in for androidbrowserhelper (not served here): only the members this SDK calls.
package com.google.androidbrowserhelper.trusted.splashscreens;

/** A splash screen shown while a Trusted Web Activity opens; the SDK passes none. */
public interface SplashScreenStrategy {
}
