// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
package athena.sdk.core.anr;

/** What the main thread was doing when it stopped answering: its stack. */
public class AnrError extends Error {
    public AnrError(Thread thread) {
        super("Application Not Responding");
        setStackTrace(thread.getStackTrace());
    }
}
