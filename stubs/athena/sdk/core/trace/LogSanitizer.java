// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
package athena.sdk.core.trace;

/** Drops the blank lines of a stack trace; null when nothing is left. */
public class LogSanitizer {
    public static String sanitize(String trace) {
        if (trace == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String line : trace.split("\n")) {
            if (!line.trim().isEmpty()) {
                builder.append(line).append('\n');
            }
        }
        return builder.length() == 0 ? null : builder.toString();
    }
}
