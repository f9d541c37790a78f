/*
 * Declares an empty final utility class with no members or behavior.
 */
package com.transsion.analytics;

public final class AnalyticsUtil {
}
