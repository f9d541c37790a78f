/*
 * Used by the ad tests to bring the SDK up the way a game would and to record listener callbacks.
 * start puts the channel and ad version into the app's meta-data and starts the backend. It lets
 * the caller register answers, initialises GameAnalytics and then AdInitializer, and blocks until
 * the "AdInitializer end" log appears. The BackendServer is returned so a test can add answers,
 * read requests or stop it.
 */
package com.transsion.gamead;

import static com.transsion.TestSupport.findLog;

import android.app.Application;

import com.transsion.TestSupport;
import com.transsion.backend.BackendServer;
import com.transsion.game.analytics.GameAnalytics;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A game's start of the SDK, and a listener that records what it hears, in order. */
public final class GameRun {

    /** Starts the SDK as a game does, with the backend stand-in, and waits for its setup. */
    public static BackendServer start(String channel, boolean adEnabled) throws Exception {
        return start(channel, adEnabled, backend -> {
        });
    }

    /** The same, with the backend's answers given before the SDK asks at start. */
    public static BackendServer start(String channel, boolean adEnabled, Consumer<BackendServer> answers) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel set here later shows up as GameCoreInitializer's channel and selects the
        // unit ids; the ad version appears as ad_ver in the init event.
        TestSupport.putMetaData("game_channel", channel);
        TestSupport.putMetaData("game_ad_version", "ad-1.0");
        BackendServer backend = TestSupport.startBackend();
        // Answers are registered before either init runs, so a request sent during start already
        // finds them.
        answers.accept(backend);
        GameAnalytics.init(new GameAnalytics.Builder(app));
        AdInitializer.init(new AdInitializer.Builder(app).setAdEnabled(adEnabled));
        // Tests read SDK state right after start returns, so start polls here for the log line
        // that marks the end of setup.
        TestSupport.waitFor(() -> findLog("GameSDK", "AdInitializer end") != null);
        return backend;
    }

    /**
     * Implements both the banner and the reward-show listener interfaces, so one object can be
     * passed to every AdHelper call. Each callback appends one string, and failures keep their
     * code and message, so tests can compare whole sequences.
     */
    public static class Listener implements GameAdBannerListener, GameAdRewardShowListener {
        public final List<String> events = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode, String errorMessage) {
            events.add("failedToLoad " + errorCode + " " + errorMessage);
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdImpression() {
            events.add("impression");
        }

        @Override
        public void onAdShown() {
            events.add("shown");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdFailedToShow(int errorCode, String errorMessage) {
            events.add("failedToShow " + errorCode + " " + errorMessage);
        }

        @Override
        public void onRewardEarned(GameRewardItem rewardItem) {
            events.add("reward");
        }
    }

    private GameRun() {
    }
}
