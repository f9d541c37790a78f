package com.transsion.gamead.impl.admob;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.transsion.TestSupport;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameRun;
import com.transsion.gamead.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerTest {

    @Test
    public void bannerShowsInItsContainerAndCloses() throws Exception {
        GameRun.start("aha", true).stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener listener = new GameRun.Listener();

        AdHelper.showBanner(activity, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150), listener);
        TestSupport.waitFor(() -> listener.events.contains("impression"));
        assertEquals(List.of("loaded", "impression"), listener.events);
        ViewGroup container = activity.findViewById(R.id.banner_ad_container);
        AdView adView = container.findViewById(R.id.banner_ad);
        assertNotNull(adView);
        assertNotNull(findLog("Athena", "target=banner", "action=load", "result=1", "source=admob"));

        AdHelper.closeBanner(activity);
        assertNull(container.findViewById(R.id.banner_ad));
    }
}
