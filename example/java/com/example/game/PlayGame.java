/*
 * Plays the example under Robolectric with ExampleGame as the application and native graphics, so
 * bitmaps are really drawn and compressed. It starts the lifecycle provider, creates and resumes
 * ExampleActivity, then pumps the main looper until done is set or sixty seconds pass.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the host that plays the example game. Robolectric stands in for the device; this
 * starts the game's activity as the launcher would and lets the main thread run until the game
 * has called every job of the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {

    @Test
    public void play() throws InterruptedException {
        // the system starts the process lifecycle's provider of the game's merged manifest
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.example.game.lifecycle-process");
        Robolectric.buildActivity(ExampleActivity.class).setup();
        long end = System.currentTimeMillis() + 60_000;
        // Each pass runs every main-thread task now due, then sleeps 20 ms so background work and
        // delayed posts can come due.
        while (!ExampleActivity.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Stopped before the check, so the server goes down whether the game finished or timed
        // out.
        ExampleGame.backend.stop();
        if (!ExampleActivity.done) {
            throw new AssertionError("the game did not get through its jobs in time");
        }
    }
}
