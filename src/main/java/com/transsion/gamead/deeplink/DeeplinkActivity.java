/*
 * Turns an incoming deep link into an action and then closes. The link's query gives a cmd and a
 * url. With cmd=shortcut, it asks the launcher to pin a home-screen shortcut whose intent opens
 * TwaActivity or GmaActivity with the url in the shortcut_url extra. With cmd=load, it opens the
 * url at once in one of those two activities through the gamesdk_url extra. Every path ends in
 * finish(), so this activity shows no screen of its own.
 */
package com.transsion.gamead.deeplink;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.R;
import com.transsion.gamecore.util.GameSDKUtils;

import java.net.URLDecoder;

public class DeeplinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App-open is switched off through AdHelper before the hand-off; of these activities, only
        // GmaActivity's onDestroy switches it back on.
        AdHelper.enableAppOpen(false);

        Intent intent = getIntent();
        // Without data there is no query to read, so the activity closes at once.
        if(intent==null || intent.getData()==null){
            finish();
            return;
        }
        Uri uri = Uri.parse(intent.getData().toString());
        String cmd = uri.getQueryParameter("cmd");
        String url = uri.getQueryParameter("url");
        if (url != null) {
            url = URLDecoder.decode(url);
        }

        GameSDKUtils.logger.info("Receive deeplink: " + uri.toString());

        if (!TextUtils.isEmpty(cmd)) {
            // A shortcut needs a url, because the url is also the shortcut id and the key for the
            // pinned check below.
            if (cmd.equals("shortcut") && url != null) {
                BitmapDrawable icon = (BitmapDrawable) getResources().getDrawable(R.drawable.game_shortcut);
                Bitmap bitmapIcon = icon.getBitmap();

                // The pinned check is keyed only by url. A url that is already pinned is tracked
                // as "exist" and shown in a toast, and no new request is made.
                if (!GameSdkUtils.isShortcutPinned(url, "")) {
                    String name = uri.getQueryParameter("name");

                    // A missing or empty name gives the label "game". A given name is decoded a
                    // second time, like url.
                    if (TextUtils.isEmpty(name)) {
                        name = "game";
                    } else {
                        name = URLDecoder.decode(name);
                    }
                    Context context = CoreUtil.getContext();
                    // If the launcher cannot pin shortcuts, nothing is requested and no event is
                    // tracked.
                    if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                        GameSdkUtils.trackEvent("shortcut", "add", "new", url);

                        if (!TextUtils.isEmpty(name)) {
                            Uri urlShort = Uri.parse(url);
                            Intent openIntent = new Intent(context, TwaActivity.class);
                            // orientation=1 inside the target url makes the shortcut open
                            // GmaActivity (in-app WebView). Any other value, or no value, opens
                            // TwaActivity.
                            if ("1".equals(urlShort.getQueryParameter("orientation"))) {
                                openIntent = new Intent(context, GmaActivity.class);
                            }
                            openIntent.setAction("test");
                            // Both target activities look for shortcut_url only when gamesdk_url
                            // is absent, so this extra marks a launch from the shortcut.
                            openIntent.putExtra("shortcut_url", url);


                            IconCompat iconCompat = IconCompat.createWithBitmap(bitmapIcon);
                            // Using the url as the shortcut id means that a request for the same
                            // url again refers to the same shortcut.
                            ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, url);
                            builder.setShortLabel(name);
                            builder.setIcon(iconCompat);
                            builder.setIntent(openIntent);

                            ShortcutInfoCompat shortcutInfo = builder.build();

                            // The success broadcast is limited to this app's own package. Its
                            // action is the package name plus ".action.SHORTCUT_CREATE".
                            Intent successCallback = new Intent(CoreUtil.getContext().getPackageName() + ".action.SHORTCUT_CREATE");
                            successCallback.setPackage(CoreUtil.getContext().getPackageName());

                            // The request code is name.hashCode(). Two requests with the same
                            // label therefore share one PendingIntent, and FLAG_UPDATE_CURRENT
                            // refreshes it.
                            ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo,
                                    PendingIntent.getBroadcast(
                                            context,
                                            name.hashCode(),
                                            successCallback,
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                    ).getIntentSender()
                            );
                        }
                    }
                } else {
                    GameSdkUtils.trackEvent("shortcut", "add", "exist", url);

                    ToastUtil.showToast("Shortcut already exists!");
                }
            } else if (cmd.equals("load") && url != null) {
                Uri loadUri = Uri.parse(url);
                // screen=1 in the url picks GmaActivity; anything else picks TwaActivity. Both
                // receive gamesdk_url, so both extend the url through TwaActivity.buildH5Url
                // before opening it.
                if("1".equals(loadUri.getQueryParameter("screen"))){

                    Intent pageIntent = new Intent(this, GmaActivity.class);
                    pageIntent.putExtra("gamesdk_url", url);
                    // The opened page is started in a new task, because this activity finishes
                    // right after.
                    pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pageIntent);
                    GameSdkUtils.trackEvent("float_h5", "load", "webview", url);

                }else{
                    Intent pageIntent = new Intent(this, TwaActivity.class);
                    pageIntent.putExtra("gamesdk_url", url);
                    pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(pageIntent);
                    GameSdkUtils.trackEvent("float_h5", "load", "twa", url);

                }

            } else if (cmd.equals("click")) {
                String pkg = uri.getQueryParameter("pkg");
                if (pkg != null) {
                    pkg = URLDecoder.decode(pkg);
                }
            }
        }


        // This is reached for every cmd, including unknown ones and a "shortcut" or "load" without
        // a url.
        finish();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

}
