package com.transsion.gamead.deeplink;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.transsion.TestSupport;
import com.transsion.gamead.GameRun;
import com.transsion.gamead.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkActivityTest {
    /**
     * The whole string, orientation included, becomes the pinned shortcut's id and its
     * shortcut_url extra unchanged.
     */
    private static final String PLAY = "https://game.example/play?orientation=1";

    @Test
    public void shortcutCommandPinsTheGamePageAndLoadCommandOpensIt() throws Exception {
        GameRun.start("partner", true).stop();
        Application app = RuntimeEnvironment.getApplication();
        // Uri.encode percent-encodes the page address so its own ? and = don't split the deeplink
        // query; %20 in the name decodes to "My Game".
        Intent link = link("cmd=shortcut&name=My%20Game&url=" + Uri.encode(PLAY));
        // Resolving the link through the package manager confirms the manifest routes this scheme
        // to DeeplinkActivity.
        assertEquals(DeeplinkActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(DeeplinkActivity.class, link).setup();
        // The same link sent a second time must not add a second shortcut: the count stays one and
        // a result=exist line is logged.
        Robolectric.buildActivity(DeeplinkActivity.class, link).setup();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        ShortcutInfo shortcut = pinned.get(0);
        assertEquals(PLAY, shortcut.getId());
        assertEquals("My Game", shortcut.getShortLabel());
        assertEquals(GmaActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals(PLAY, shortcut.getIntent().getStringExtra("shortcut_url"));
        // The icon is compared pixel by pixel with the packaged game_shortcut drawable.
        BitmapDrawable icon = (BitmapDrawable) app.getDrawable(R.drawable.game_shortcut);
        assertTrue(icon.getBitmap().sameAs(shortcut.getIcon().getBitmap()));
        // The exist line is waited for, and then the line for the first request, result=new with
        // the page as value, is checked directly.
        TestSupport.waitFor(() -> findLog("Athena", "target=shortcut", "result=exist") != null);
        assertNotNull(findLog("Athena", "target=shortcut", "action=add", "result=new", "value=" + PLAY));

        // screen=1 opens GmaActivity with the address in the gamesdk_url extra, while screen=2
        // goes to TwaActivity.
        Robolectric.buildActivity(DeeplinkActivity.class, link("cmd=load&url=" + Uri.encode("https://game.example/h5?screen=1"))).setup();
        Robolectric.buildActivity(DeeplinkActivity.class, link("cmd=load&url=" + Uri.encode("https://game.example/h5?screen=2"))).setup();
        // the most recent start comes first
        assertEquals(TwaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent webView = shadowOf(app).getNextStartedActivity();
        assertEquals(GmaActivity.class.getName(), webView.getComponent().getClassName());
        assertEquals("https://game.example/h5?screen=1", webView.getStringExtra("gamesdk_url"));

        // without pkg, url, orientation or screen: a click does nothing, a page opens and is pinned as a twa
        Robolectric.buildActivity(DeeplinkActivity.class, link("cmd=click&pkg=com.example.other")).setup();
        Robolectric.buildActivity(DeeplinkActivity.class, link("cmd=click")).setup();
        Intent page = link("cmd=load&url=" + Uri.encode("https://game.example/h5"));
        Robolectric.buildActivity(DeeplinkActivity.class, page).setup();
        assertEquals(TwaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Replacing "load" with "shortcut" changes only cmd, since the encoded address holds no
        // other "load"; the pinned intent then targets TwaActivity, as the load did.
        Robolectric.buildActivity(DeeplinkActivity.class, page.setData(Uri.parse(page.getDataString().replace("load", "shortcut")))).setup();
        assertEquals(TwaActivity.class.getName(), app.getSystemService(ShortcutManager.class).getPinnedShortcuts().stream()
                .filter(s -> s.getId().endsWith("h5")).findFirst().get().getIntent().getComponent().getClassName());
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("gamesdk://deeplink?" + query));
    }
}
