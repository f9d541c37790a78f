/*
 * Installs itself as the process-wide default uncaught-exception handler and records crash and ANR
 * reports as tracked events before the process goes down. init must run once with a Context: it
 * saves the previous handler and puts this one in its place, and getInstance returns null until
 * then. A crash sends a short event and a full event (pid, message, trimmed trace, optional extra
 * text from setExtra), waits a second, then passes the crash to the saved handler or kills the
 * process. startAnrWatchdog starts a watchdog whose listener checks the system's error-state list
 * before it reports. trackException reports internal errors as another event.
 */
package com.transsion.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.os.Process;
import android.util.Log;

import athena.sdk.core.anr.AnrError;
import athena.sdk.core.anr.AnrWatchdog;
import athena.sdk.core.trace.LogSanitizer;
import athena.sdk.core.util.AthenaLogger;
import com.transsion.athena.data.HostAppInfo;
import com.transsion.athena.data.TrackData;

import java.util.List;

public class CrashMonitor implements Thread.UncaughtExceptionHandler {
  /**
   * Set once by init; before that getInstance returns null.
   */
  private static CrashMonitor instance = null;
  private final Context context;
  /**
   * Null when no handler was installed before init; in that case the crash path kills the process
   * itself instead of forwarding.
   */
  private final Thread.UncaughtExceptionHandler defaultHandler;

  private AnrWatchdog watchdog;
  /**
   * Extra text attached to both the crash and the ANR full events; each report reads it into a
   * local once, so the null check and the put see the same value.
   */
  private String extraInfo;
  /**
   * Latch set by the ANR listener once the system confirms this process is not responding; nothing
   * clears it, so at most one ANR is reported per process.
   */
  private volatile boolean anrReported = false;

  private CrashMonitor(Context context) {
    this.context = context;
    // The old handler must be read before the replacement, otherwise this instance would forward
    // crashes to itself and recurse.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  /**
   * Double-checked creation: only the first Context is kept and later calls do nothing.
   */
  public static void init(Context context) {
    if (instance == null) {
      synchronized (CrashMonitor.class) {
        if (instance == null) {
          instance = new CrashMonitor(context);
        }
      }
    }
  }

  public static CrashMonitor getInstance() {
    return instance;
  }

  public void setExtra(String extraInfo) {
    this.extraInfo = extraInfo;
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    // An id of 0 means no host app is set up: nothing is tracked, but the crash is still passed on
    // after the one-second wait below.
    int tid = HostAppInfo.getHostAppId();
    if (AthenaLogger.isDebug()) {
      AthenaLogger.logger.info("uncaughtException hostAppId = " + tid + "," + Log.getStackTraceString(e));
    }
    if (tid != 0) {
      String s = e.getClass().getName();
      String info = Log.getStackTraceString(e);
      // system-level failures are passed straight on without being tracked
      if ("java.util.concurrent.TimeoutException".equals(s) ||
          "android.app.RemoteServiceException".equals(s) ||
          info.startsWith("java.lang.RuntimeException: android.os.DeadSystemException")) {
        // These crashes skip both the tracking and the one-second wait.
        if (defaultHandler != null) {
          defaultHandler.uncaughtException(t, e);
        } else {
          Process.killProcess(Process.myPid());
          System.exit(10);
        }
        return;
      }
      // Caps the trace at 2048 characters; a 5000-character trace keeps its first 2048.
      if (info.length() > 2048) {
        info = info.substring(0, 2048);
      }
      // The short event is sent first, so it exists even if building the full event fails.
      AthenaAnalytics.getInstance(tid).trackEvent(tid, "athena_crash_simple");
      TrackData data = new TrackData();
      data.put("pid", Process.myPid());
      data.put("message", e.getMessage());
      data.put("stackTrace", info);
      String extraStr = extraInfo;
      if (extraStr != null) {
        data.put("extra", extraStr);
      }
      AthenaAnalytics.getInstance(tid).trackEvent("athena_crash_full", data, tid);
    }
    // Waits one second even when tid is 0; an interrupt only shortens the wait.
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    if (defaultHandler != null) {
      defaultHandler.uncaughtException(t, e);
    } else {
      Process.killProcess(Process.myPid());
      System.exit(10);
    }
  }

  /**
   * Synchronized with a null check, so repeated calls keep the first watchdog and start nothing
   * new; 5000 is the timeout passed to it.
   */
  public synchronized void startAnrWatchdog() {
    if (watchdog == null) {
      watchdog = new AnrWatchdog(5000);
      watchdog.setIgnoreDebugger(true);
      watchdog.setAnrListener(new AnrWatchdog.WatchdogListener() {
        @Override
        public void onAnr(AnrError anrError) {
          String stackInfo = "";
          String cpuInfo = "";
          // Once one ANR has been confirmed, later watchdog callbacks return at once.
          if (anrReported) {
            return;
          }
          try {
            int pid = Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
            // poll the system for this process' ANR state, up to 20 times every 500 ms
            for (int i = 0; i < 20L; i++) {
              List<ActivityManager.ProcessErrorStateInfo> errorStateInfos =
                  activityManager.getProcessesInErrorState();
              if (errorStateInfos != null && errorStateInfos.size() > 0) {
                for (ActivityManager.ProcessErrorStateInfo errorStateInfo : errorStateInfos) {
                  // Only an entry for this pid with the NOT_RESPONDING condition counts; crash
                  // entries for the same pid are skipped.
                  if (errorStateInfo.pid == pid
                      && ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                      == errorStateInfo.condition) {
                    anrReported = true;
                    // A null tag is stored as an empty string, so the tag field is never null.
                    stackInfo = errorStateInfo.tag == null ? "" : errorStateInfo.tag;
                    cpuInfo = filterCpuUsage(errorStateInfo.longMsg);
                    break;
                  }
                }
              }
              if (anrReported) {
                break;
              }
              try {
                Thread.sleep(500);
              } catch (Exception ignored) {
              }
            }
          } catch (Exception e) {
            // A failure while querying is only logged; the report below still goes out if a match
            // was found before the failure.
            AthenaLogger.logger.error(Log.getStackTraceString(e));
          }
          if (anrReported) {
            int tid = HostAppInfo.getHostAppId();
            AthenaAnalytics.getInstance(tid).trackEvent(tid, "athena_anr_simple");
            // The short event has already been sent at this point. If sanitizing gives null, only
            // the raw trace is logged and no full event is sent.
            String stackTrace = LogSanitizer.sanitize(Log.getStackTraceString(anrError));
            if (stackTrace != null) {
              TrackData data = new TrackData();
              data.put("pid", Process.myPid());
              data.put("process", DeviceUtils.getProcessName(context));
              data.put("cpu", cpuInfo);
              data.put("tag", stackInfo);
              // available memory in MB, -1 if it cannot be read
              long availMem = -1L;
              try {
                ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(memoryInfo);
                // Bytes divided twice by 1024; 3221225472 bytes gives 3072.
                availMem = memoryInfo.availMem / 1024L / 1024L;
              } catch (Exception ignored) {
              }
              data.put("fmem", availMem);
              data.put("stackTrace", stackTrace);
              String extraStr = extraInfo;
              if (extraStr != null) {
                data.put("extra", extraStr);
              }
              AthenaAnalytics.getInstance(tid).trackEvent("athena_anr_full", data, tid);
            } else {
              AthenaLogger.logger.error(Log.getStackTraceString(anrError));
            }
          }
        }
      });
      watchdog.start();
    }
  }

  /**
   * Keeps the "CPU usage" line with the three lines after it, and any "iowait" line.
   */
  private String filterCpuUsage(String msg) {
    // A null message, or any exception while filtering, gives an empty string. For the lines "CPU
    // usage x", "a", "b", "c", "d iowait", the result is the first four lines, each with a
    // newline, followed by "d iowait" with no newline. An iowait line that falls within the three
    // lines after "CPU usage" is kept as one of those three.
    try {
      if (msg != null) {
        StringBuilder builder = new StringBuilder();
        boolean isFound = false;
        int cnt = 0;
        for (String line : msg.split("\n")) {
          if (line.startsWith("CPU usage")) {
            isFound = true;
            builder.append(line).append("\n");
          } else if (isFound) {
            builder.append(line).append("\n");
            cnt++;
            if (cnt >= 3) {
              isFound = false;
            }
          } else if(line.contains("iowait")) {
            builder.append(line);
          }
        }
        return builder.toString();
      }
    } catch (Exception e) {
      AthenaLogger.logger.error(Log.getStackTraceString(e));
    }
    return "";
  }

  public void trackException(AnalyticsException analyticsException) {
    int tid = HostAppInfo.getHostAppId();
    // Without a host app id the exception is only logged as a warning.
    if (tid == 0) {
      AthenaLogger.logger.warn("trackException tid not configure");
      return;
    }
    String eid = analyticsException.getErrorMessage();
    // Error messages that contain "addJSON" are dropped without tracking.
    if (!eid.contains("addJSON")) {
      TrackData data = new TrackData();
      data.put("count", 1, 1);
      data.put("eid", eid);
      data.put("pid", Process.myPid(), 2);
      data.put("extra", analyticsException.getExtras(), 2);

      String stackInfo = null;
      Throwable throwable = analyticsException.getCause();
      if (throwable != null) {
        // A full-storage error records only its class name, not its trace.
        if (throwable instanceof SQLiteFullException) {
          stackInfo = throwable.getClass().getName();
        } else {
          // Prefers the cause's own cause when there is one; the trace is then capped at 2048
          // characters, as in the crash path.
          stackInfo =
              throwable.getCause() != null ? Log.getStackTraceString(throwable.getCause()) : Log.getStackTraceString(throwable);
          if (stackInfo.length() > 2048) {
            stackInfo = stackInfo.substring(0, 2048);
          }
        }
      }
      // stackTrace is put as null when the exception has no cause.
      data.put("stackTrace", stackInfo);
      if (eid.contains("sql")) {
        // Stays 0 when reading the free space fails.
        long usableSpace = 0;
        try {
          usableSpace = context.getFilesDir().getUsableSpace();
        } catch (Exception e) {
          e.printStackTrace();
        }
        data.put("usableSpace", usableSpace);
      }
      AthenaAnalytics.getInstance(tid).trackEvent("ev_athena", data, tid);
    }
  }
}
