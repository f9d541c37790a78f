/*
 * Exercises GameSdkUtils with the platform shaped through Robolectric shadows. These give it a
 * pinned shortcut in ShortcutManager and a home activity with a favorites ContentProvider for the
 * path below API 25. They also set an installer package and a system property for the installer
 * source. Tests that don't start the SDK call CoreUtil.init first so the utilities have a context.
 */
package com.transsion.gamead;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.transsion.TestSupport;
import com.transsion.core.CoreUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Only trackEvent and the unit ids need the SDK started; the others need no more than the context
 * it keeps. The start runs last (by name), as its threads outlive its test.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameSdkUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trackEventReachesGameAnalyticsAndUnitIdsAreTheChannels() throws Exception {
        GameRun.start("partner", true).stop();
        // The third argument is empty and the logged event has no result= field at all, while the
        // other three appear as target, action and value.
        GameSdkUtils.trackEvent("shop", "open", "", "sword");
        TestSupport.waitFor(() -> findLog("Athena", "target=shop") != null);
        String event = findLog("Athena", "event=game_sdk_trigger", "target=shop", "action=open", "value=sword");
        // Passing the event as the message prints the whole line if result= does appear.
        assertFalse(event, event.contains("result="));
        assertEquals(List.of("partner-banner", "partner-interstitial", "partner-native", "partner-reward", "partner-app-open"),
                List.of(GameSdkUtils.getBannerAdUnitId(), GameSdkUtils.getInterstitialAdUnitId(), GameSdkUtils.getNativeAdUnitId(),
                        GameSdkUtils.getRewardAdUnitId(), GameSdkUtils.getAppOpenAdUnitId()));
    }

    @Test
    public void shortcutManagerAnswersByShortcutId() {
        CoreUtil.init(app);
        // The shortcut id is the page address, and the title argument below is left empty, so the
        // match comes from the id alone.
        ShortcutInfo info = new ShortcutInfo.Builder(app, "https://game.example/play").setShortLabel("Game")
                .setIntent(new Intent(Intent.ACTION_VIEW)).build();
        // A null IntentSender is accepted, and Robolectric's ShortcutManager then lists the
        // shortcut among the pinned ones.
        app.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
        assertTrue(GameSdkUtils.isShortcutPinned("https://game.example/play", ""));
        assertFalse(GameSdkUtils.isShortcutPinned("https://game.example/other", ""));
    }

    @Test
    public void beforeApi25TheDefaultLauncherFavoritesAnswerByTitle() {
        CoreUtil.init(app);
        // An activity filtering MAIN with HOME and DEFAULT becomes the home activity, and
        // getDefaultLauncherPackage reports its package.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        // Favorites is registered under the launcher's settings authority, which the lookup below
        // API 25 has to query for the title checks to pass.
        Robolectric.setupContentProvider(Favorites.class, "com.example.launcher.settings");
        assertEquals("com.example.launcher", GameSdkUtils.getDefaultLauncherPackage());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 24 so the title-based branch runs; the finally block restores the
        // real value for the rest of the run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            assertTrue(GameSdkUtils.isShortcutPinned("any", "Game"));
            assertFalse(GameSdkUtils.isShortcutPinned("any", "Other"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void installerSourceIsTheDebugPropertyElsePlayStoreElseZero() {
        CoreUtil.init(app);
        // With no installer and no property the answer is 0; installing from com.android.vending
        // gives 3, and the debug.game.installer property value 5 overrides both.
        assertEquals(0, GameSdkUtils.getInstallerSource());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertEquals(3, GameSdkUtils.getInstallerSource());
        ShadowSystemProperties.override("debug.game.installer", "5");
        assertEquals(5, GameSdkUtils.getInstallerSource());
    }

    /** A launcher's favorites: one shortcut titled "Game". */
    public static class Favorites extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection and the row holds one value, so the
            // projection must name one column. A row comes back only when the selection is exactly
            // "title=? ", trailing space included, and the first argument is Game. Any other query
            // gets an empty cursor, which reads as not pinned.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("title=? ".equals(selection) && "Game".equals(args[0])) {
                cursor.addRow(new Object[] {"Game"});
            }
            return cursor;
        }
    }
}
