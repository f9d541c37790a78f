/*
 * Shows a url in a full-screen, landscape-locked WebView with JavaScript, DOM storage and database
 * enabled. The WebView is registered with MobileAds before it is rendered. A gamesdk_url is first
 * extended by TwaActivity.buildH5Url, while a shortcut_url is loaded as it is. Either one is
 * loaded only if it passes the scheme check. App-open is switched off in onCreate and onResume and
 * back on in onDestroy.
 */
package com.transsion.gamead.deeplink;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.R;

public class GmaActivity extends Activity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Android window rules require the title feature to be requested before
        // setContentView; otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_gma);
        // The screen is always landscape. The orientation extra only ends up in the url's query.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AdHelper.enableAppOpen(false);

        webView = findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Call the MobileAds.registerWebView method
            // BEFORE the WebView is rendered.
            MobileAds.registerWebView(webView);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Remote debugging of the page is turned on only for debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // When both extras are present, gamesdk_url wins and shortcut_url is ignored.
        if (getIntent().getStringExtra("gamesdk_url")!=null){
            String mUrl = getIntent().getStringExtra("gamesdk_url");
            String appid = getIntent().getStringExtra("appId");
            // DeeplinkActivity puts neither appId nor orientation into the intent, so the default
            // ORIENTATION_LANDSCAPE is used and appid is null.
            String buildUrl = TwaActivity.buildH5Url(mUrl, getIntent().getIntExtra("orientation", Configuration.ORIENTATION_LANDSCAPE), appid);
            if (isWebPage(buildUrl)) {
                webView.loadUrl(buildUrl);
            }
        }else if (getIntent().getStringExtra("shortcut_url")!=null){
            String shortcutUrl = getIntent().getStringExtra("shortcut_url");
            if (isWebPage(shortcutUrl)) {
                webView.loadUrl(shortcutUrl);
            }
            // The click is tracked even when the scheme check rejects the url and nothing loads.
            GameSdkUtils.trackEvent("shortcut", "click", "webview", shortcutUrl);
        }
    }

    /**
     * Only http and https pages are loaded; other schemes (file, content, javascript, intent) are
     * not.
     */
    private static boolean isWebPage(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdHelper.enableAppOpen(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App-open is switched off again on every return to the foreground, not only in onCreate.
        AdHelper.enableAppOpen(false);
    }
}
