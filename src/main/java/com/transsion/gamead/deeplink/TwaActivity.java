/*
 * Hands a url to H5Entrance and closes. A gamesdk_url is extended by buildH5Url first. A
 * shortcut_url is opened as it is, and the shortcut click is tracked. buildH5Url is static and is
 * also used by GmaActivity, so both activities add the same query parameters.
 */
package com.transsion.gamead.deeplink;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.twa.H5Entrance;
import com.transsion.sdk.oneid.OneID;

public class TwaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // gamesdk_url takes precedence over shortcut_url.
        if (getIntent().getStringExtra("gamesdk_url")!=null){
            String mUrl = getIntent().getStringExtra("gamesdk_url");
            String appId = getIntent().getStringExtra("appId");
            String h5Url = buildH5Url(mUrl, getIntent().getIntExtra("orientation", Configuration.ORIENTATION_LANDSCAPE), appId);
            H5Entrance.open(h5Url, this, null);
            finish();
        }else if (getIntent().getStringExtra("shortcut_url")!=null){
            String url = getIntent().getStringExtra("shortcut_url");
            H5Entrance.open(url, this, null);
            GameSdkUtils.trackEvent("shortcut", "click", "twa", url);
        }
        //只要调用finish方法，这个Activity就结束了
        finish();

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Appends uuid, pkg, orientation, t=twa, utm_source and appKeyFrom (both set to appId), and
     * shortcut (1 or 0) after any query the url already has. For example, a url with query a=1 and
     * orientation 2 becomes ?a=1&uuid=...&pkg=...&orientation=2&t=twa&... .
     */
    public static String buildH5Url(String mUrl, int orientation, String appId) {
        String uuid = "";
        // Any Throwable from OneID is caught, so the url is still built and uuid keeps its initial
        // value.
        try {
            uuid = OneID.instance().getId(3622);
            Log.i("GameSDK", "oneID is " + uuid);
        } catch (Throwable e) {
            Log.e("GameSDK", "can not get one ID!");
            e.printStackTrace();
        }
        // Pinned state is checked against the url as it was passed in, before parameters are
        // added. This is the same key DeeplinkActivity uses when pinning.
        boolean shortcut = GameSdkUtils.isShortcutPinned(mUrl,"");

        String packageName = CoreUtil.getContext().getPackageName();
        // buildUpon keeps the existing query, and appended names are added rather than replaced. A
        // url that already has a uuid or pkg parameter ends up with two of them.
        Uri.Builder urlBuilder = Uri.parse(mUrl).buildUpon();
        urlBuilder.appendQueryParameter("uuid", uuid);
        urlBuilder.appendQueryParameter("pkg", packageName);
        urlBuilder.appendQueryParameter("orientation", String.valueOf(orientation));
        urlBuilder.appendQueryParameter("t", "twa");
        urlBuilder.appendQueryParameter("utm_source", appId);
        urlBuilder.appendQueryParameter("appKeyFrom", appId);
        urlBuilder.appendQueryParameter("shortcut", String.valueOf(shortcut?1:0));

        return urlBuilder.build().toString();
    }
}
