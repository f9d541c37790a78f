// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
package athena.sdk.core.anr;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * A thread that posts a tick to the main thread and reports an ANR when the tick has not run
 * within the timeout.
 */
public class AnrWatchdog extends Thread {
    private final int timeoutMs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ignoreDebugger;
    private WatchdogListener listener;
    private volatile boolean ticked;

    public interface WatchdogListener {
        void onAnr(AnrError anrError);
    }

    public AnrWatchdog(int timeoutMs) {
        super("AnrWatchdog");
        this.timeoutMs = timeoutMs;
        setDaemon(true);
    }

    public AnrWatchdog setIgnoreDebugger(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }

    public AnrWatchdog setAnrListener(WatchdogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            ticked = false;
            mainHandler.post(() -> ticked = true);
            try {
                Thread.sleep(timeoutMs);
            } catch (InterruptedException e) {
                return;
            }
            if (!ticked && !(ignoreDebugger && Debug.isDebuggerConnected()) && listener != null) {
                listener.onAnr(new AnrError(Looper.getMainLooper().getThread()));
            }
        }
    }
}
