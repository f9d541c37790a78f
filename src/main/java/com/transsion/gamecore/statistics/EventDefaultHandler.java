/*
 * Single-method interface, so a lambda can serve; it works on the AthenaHelper.DataBuild it is
 * given.
 */
package com.transsion.gamecore.statistics;

/**
 * Amends every event before AthenaHelper sends it.
 */
public interface EventDefaultHandler {
    void handle(AthenaHelper.DataBuild dataBuild);
}
