// Stand-in for androidbrowserhelper (not served here): only the members this SDK calls.
package com.google.androidbrowserhelper.trusted;

import androidx.browser.customtabs.CustomTabsCallback;

/** The callback of a Trusted Web Activity session; subclasses handle its events. */
public class QualityEnforcer extends CustomTabsCallback {
}
