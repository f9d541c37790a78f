// Stand-in for androidbrowserhelper (not served here): only the members this SDK calls.
package com.google.androidbrowserhelper.trusted;

import androidx.browser.trusted.Token;

/** Keeps the token of the browser that last opened a Trusted Web Activity. */
public interface TokenStore {
    void store(Token token);
}
