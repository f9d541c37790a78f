// Stand-in for androidbrowserhelper (not served here): only the members this SDK calls.
// launch connects to the browser's Custom Tabs service, opens a session with the given callback,
// starts the Trusted Web Activity intent built for that session, stores the browser's token and
// then runs the completion callback. With no Custom Tabs browser the url opens in any browser.
// Splash screens are not shown.
package com.google.androidbrowserhelper.trusted;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.trusted.Token;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;

import com.google.androidbrowserhelper.trusted.splashscreens.SplashScreenStrategy;

public class TwaLauncher {
    private final Context context;
    private final String providerPackage;
    private final int sessionId;
    private final TokenStore tokenStore;

    /** @param providerPackage the browser to use; null picks the default Custom Tabs browser */
    public TwaLauncher(Context context, String providerPackage, int sessionId, TokenStore tokenStore) {
        this.context = context;
        this.providerPackage = providerPackage;
        this.sessionId = sessionId;
        this.tokenStore = tokenStore;
    }

    public void launch(final TrustedWebActivityIntentBuilder builder, final CustomTabsCallback callback,
            SplashScreenStrategy splashScreenStrategy, final Runnable completionCallback) {
        // Unlike androidbrowserhelper, which picks a browser that supports Trusted Web Activities
        // when no package is given and otherwise falls back to a plain Custom Tab, this stub takes
        // the default Custom Tabs browser and always builds a Trusted Web Activity intent once its
        // service binds.
        final String provider = providerPackage != null ? providerPackage : CustomTabsClient.getPackageName(context, null);
        // The connection lives as long as the application, so the session keeps its callback.
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                start(builder.build(client.newSession(callback, sessionId)).getIntent());
                tokenStore.store(Token.create(provider, context.getPackageManager()));
                if (completionCallback != null) {
                    completionCallback.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (provider == null || !CustomTabsClient.bindCustomTabsService(context.getApplicationContext(), provider, connection)) {
            start(new Intent(Intent.ACTION_VIEW, builder.getUri()));
            if (completionCallback != null) {
                completionCallback.run();
            }
        }
    }

    private void start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
