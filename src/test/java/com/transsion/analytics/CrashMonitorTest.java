/*
 * A single Robolectric test walks CrashMonitor through crashes, reported exceptions, broadcast
 * events and ANRs, checking what AthenaAnalytics logs under the Athena tag. Before each run, the
 * default uncaught-exception handler is swapped for a recorder so that handing a crash on can be
 * observed. The NotRespondingActivityManager shadow makes this process always appear not
 * responding, and the ANR watchdog reads that state.
 */
package com.transsion.analytics;

import static com.transsion.TestSupport.findLog;
import static com.transsion.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.os.Process;

import com.transsion.TestSupport;
import com.transsion.athena.data.HostAppInfo;
import com.transsion.athena.data.TrackData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class-wide shadow config, so every ActivityManager in this test reports the process as not
 * responding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashMonitorTest.NotRespondingActivityManager.class)
public class CrashMonitorTest {
    /**
     * Static so the handler lambda and the assertions share one slot; it holds only the most
     * recent throwable handed on.
     */
    private static final AtomicReference<Throwable> handedOn = new AtomicReference<>();
    /**
     * Saved so that tearDown can restore the JVM-wide handler for later tests.
     */
    private Thread.UncaughtExceptionHandler original;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before CrashMonitor.init, so the monitor finds this recorder as the handler to
        // pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
        // Athena is set up with tid 3622, the id that the crash store path athena_events/3622 and
        // the broadcast below also use.
        AthenaAnalytics.init(app, "aha", 3622, false, true);
        CrashMonitor.init(app);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void crashesExceptionsAnrsAndBroadcastsAreTracked() throws Exception {
        // before the host app is known nothing is tracked, and the crash is still handed on
        HostAppInfo.setHostAppId(0);
        RuntimeException early = new RuntimeException("early");
        CrashMonitor.getInstance().uncaughtException(Thread.currentThread(), early);
        CrashMonitor.getInstance().trackException(new AnalyticsException("early", new IllegalStateException()));
        assertSame(early, handedOn.get());
        AthenaAnalytics.submitAll();
        // submitAll flushes pending events to the log, so a missing line here means the early
        // events were dropped, not just delayed.
        assertNull(findLog("Athena", "early"));

        // Calling init again makes the host app known, which tracking needs after setHostAppId(0).
        AthenaAnalytics.init(app, "aha", 3622, false, true);
        RuntimeException boom = new RuntimeException("boom");
        CrashMonitor.getInstance().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, handedOn.get());
        // the crash is kept where it outlives the process, and sent once
        File store = new File(app.getFilesDir(), "athena_events/3622");
        // The store is read right after the crash and before any submit, to show the events
        // reached disk first.
        String kept = new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);
        assertTrue(kept.contains("athena_crash_simple") && kept.contains("athena_crash_full") && kept.contains("boom"));
        // Nothing is logged before a submit; at this point the crash exists only in the store.
        assertNull(findLog("Athena", "event=athena_crash"));
        AthenaAnalytics.submitAll();
        // A second submit must not resend: after the first one the store file is gone, and the
        // full crash appears exactly once.
        AthenaAnalytics.submitAll();
        assertFalse(store.exists());
        List<String> athena = logs("Athena");
        assertEquals(1, athena.stream().filter(line -> line.contains("event=athena_crash_full")).count());
        // indexOf on the found message gives its position in log order, or -1 if it is absent.
        int simple = athena.indexOf(findLog("Athena", "event=athena_crash_simple"));
        String full = findLog("Athena", "event=athena_crash_full", "pid=" + Process.myPid(), "message=boom",
                "stackTrace=java.lang.RuntimeException: boom", "channel=aha");
        // The simple crash event must be logged before the full one.
        assertTrue(simple >= 0 && simple < athena.indexOf(full));

        // exceptions: an sql failure carries the class name and the free space, addJSON is skipped
        AnalyticsException.report("sql insert failed", new SQLiteFullException("full"));
        AnalyticsException.report("addJSON failed", new IllegalStateException());
        CrashMonitor.getInstance().trackException(new AnalyticsException("plain", new IllegalStateException("inner")));
        AthenaAnalytics.submitAll();
        assertNotNull(findLog("Athena", "event=ev_athena", "eid=sql insert failed",
                "stackTrace=android.database.sqlite.SQLiteFullException", "usableSpace="));
        // A report whose text starts with addJSON produces no ev_athena line at all.
        assertNull(findLog("Athena", "event=ev_athena", "eid=addJSON"));
        String plain = findLog("Athena", "event=ev_athena", "eid=plain", "stackTrace=java.lang.IllegalStateException: inner");
        // usableSpace appears only for the sql case, not for a plain exception.
        assertTrue(plain != null && !plain.contains("usableSpace"));

        // a broadcast event is tracked with its session; the first connectivity change is skipped
        TrackData data = new TrackData().put("level", "3");
        // tid is put as a long (3622L) and equals the id passed to init.
        app.sendBroadcast(new Intent("com.transsion.athena.track_event").putExtra("tid", 3622L)
                .putExtra("eventName", "remote_event").putExtra("trackData", data).putExtra("sessionId", "s1"));
        // waitFor(() -> true) only idles the main looper once, which delivers the broadcast.
        TestSupport.waitFor(() -> true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> true);
        // After the first connectivity change the broadcast event is still not logged.
        assertNull(findLog("Athena", "event=remote_event"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The second connectivity change lets it through; the session id s1 shows up as scode.
        TestSupport.waitFor(() -> findLog("Athena", "event=remote_event", "level=3", "scode=s1") != null);

        // the main thread stops answering: the watchdog reports the ANR
        CrashMonitor.getInstance().startAnrWatchdog();
        // Real-time polling, because the watchdog runs on its own thread; each pass flushes what
        // has been queued, and 15 seconds bounds the wait.
        long end = System.currentTimeMillis() + 15_000;
        while (findLog("Athena", "event=athena_anr_full") == null && System.currentTimeMillis() < end) {
            sleep(200);
            AthenaAnalytics.submitAll();
        }
        // The simple ANR event is checked only after the full one was found or time ran out.
        assertNotNull(findLog("Athena", "event=athena_anr_simple"));
        // From the shadow's longMsg, only the two lines after the first, each with its newline,
        // are expected in cpu; kernel and the later lines are left out.
        assertNotNull(findLog("Athena", "event=athena_anr_full", "tag=main blocked", "process=" + app.getPackageName(),
                "cpu=CPU usage 90%\nuser 80%\n"));
    }

    /**
     * Turns an interruption into a test failure instead of a checked exception.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The system's view of this process: not responding. */
    @Implements(ActivityManager.class)
    public static class NotRespondingActivityManager extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
            // The pid of this very process, so the entry matches the process being watched.
            info.pid = Process.myPid();
            info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
            info.tag = "main blocked";
            // Six lines, of which the test expects the second and third to form cpu.
            info.longMsg = "ANR in app\nCPU usage 90%\nuser 80%\nkernel 10%\nio 0%\nlast line";
            return Collections.singletonList(info);
        }
    }
}
