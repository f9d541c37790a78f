/*
 * Checks that ad events reach the Athena log with their shared fields. With ad_source set to 3 in
 * the game_sdk_security preferences, GameRun starts against a backend that serves no float-ad
 * list, so the request made at start logs a start and then a Not Found failure. An interstitial is
 * then loaded and shown through AdHelper, whose listener records each callback, and each step's
 * log line is matched. Last, a load made with no active network fails, and a following load still
 * succeeds.
 */
package com.transsion.gamead.statistics;

import static com.transsion.TestSupport.findLog;
import static com.transsion.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.backend.BackendServer;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AdStatisticsTest {

    @Test
    public void theEventsOfATopOnInterstitialAndOfTheFloatListRequestReachAthena() throws Exception {
        // The preference is written before GameRun.start and before any ad call, so every later
        // step sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("game_sdk_security", Context.MODE_PRIVATE)
                .edit().putInt("ad_source", 3).commit();
        BackendServer backend = GameRun.start("partner", true);
        // the float-ad list requested at start, which the backend does not serve
        waitFor(() -> findLog("Athena", "element_type=floatAd", "result_status=fail") != null);
        // The backend is stopped only after the failure is logged, so the Not Found error comes
        // from the running backend and not from a refused connection.
        backend.stop();
        assertNotNull(findLog("Athena", "event=game_sdk_trigger", "element_type=floatAd", "action_module=request",
                "result_status=start", "element_id=1", "value=100", "app_key=online-app-key", "ad_version=ad-1.0"));
        assertNotNull(findLog("Athena", "element_type=floatAd", "action_module=request", "error=Not Found"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener listener = new GameRun.Listener();
        AdHelper.loadInterstitial(activity, listener);
        // The first listener event is the load result. The show call is made only after it, so it
        // finds a loaded ad.
        waitFor(() -> listener.events.size() == 1);
        AdHelper.showInterstitialWhenLoaded(activity, listener);
        // Showing adds three more events, for four in all, before the log lines are checked.
        waitFor(() -> listener.events.size() == 4);
        // Fields shared by every interstitial event. Each step's own fields are joined to these
        // into a single findLog query.
        String[] ad = {"event=game_sdk_trigger", "target=interstitial", "source=topon", "value=partner-topon-interstitial",
                "app_key=online-app-key", "ad_ver=ad-1.0", "session="};
        for (String[] event : new String[][]{{"action=load", "result=1"}, {"action=userShow"}, {"action=show", "result=1"},
                {"action=close"}}) {
            // The step's first field is the assertion message, so a missing log line names its
            // action.
            assertNotNull(event[0], findLog("Athena", Stream.concat(Stream.of(ad), Stream.of(event)).toArray(String[]::new)));
        }

        // a load that fails finally, here for want of a network, does not stop a later one
        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the next load fail. The saved info is put back afterwards,
        // so the following load can succeed.
        shadowOf(network).setActiveNetworkInfo(null);
        AdHelper.loadInterstitial(activity, listener);
        waitFor(() -> listener.events.size() == 5);
        shadowOf(network).setActiveNetworkInfo(online);
        AdHelper.loadInterstitial(activity, listener);
        waitFor(() -> listener.events.size() == 6);
        // subList(4, 6) takes the fifth and sixth events: the results of the offline load and the
        // online load, after the four from the first round.
        assertEquals(List.of("failedToLoad 2 network is unavailable", "loaded"), listener.events.subList(4, 6));
    }
}
