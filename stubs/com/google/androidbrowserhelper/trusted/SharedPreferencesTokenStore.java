// Stand-in for androidbrowserhelper (not served here): only the members this SDK calls.
package com.google.androidbrowserhelper.trusted;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.browser.trusted.Token;

/** Keeps the token Base64-encoded in a preferences file of its own; null removes it. */
public class SharedPreferencesTokenStore implements TokenStore {
    private final SharedPreferences preferences;

    public SharedPreferencesTokenStore(Context context) {
        preferences = context.getSharedPreferences("twa_token_store", Context.MODE_PRIVATE);
    }

    @Override
    public void store(Token token) {
        if (token == null) {
            preferences.edit().remove("token").apply();
        } else {
            preferences.edit().putString("token", Base64.encodeToString(token.serialize(), Base64.NO_WRAP)).apply();
        }
    }
}
