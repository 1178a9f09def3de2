/*
 * Static helpers that turn numbers into short display text. One renders a decimal with at most one
 * fraction digit and thousands grouping. The other two render a duration in seconds, without its
 * sign, in the largest of seconds, minutes, hours or days that fits, worded in lowercase or in
 * title case.
 */
package com.raltalix.timeline;

import java.text.DecimalFormat;

public class DurationFormatter {
    /**
     * @return The number with at most one decimal place and digit grouping
     */
    public static String formatDecimal(double val) {
        // The pattern 0.# drops a trailing zero and rounds half-even, so 2.0 prints as 2 and
        // 1234.56 as 1,234.6 with the default locale's separators.
        DecimalFormat df = new DecimalFormat("0.#");
        df.setGroupingUsed(true);
        df.setGroupingSize(3);
        return df.format(val);
    }

    public static String formatDuration(long seconds) {
        // The sign is dropped, so past and future offsets print alike; -90 becomes 90 and prints
        // as 1 minutes.
        seconds = Math.abs(seconds);
        if (seconds < 60) {
            return String.format("%d seconds", (int)seconds);
        } else if (seconds < 3600) {
            // The cast applies to seconds before the division, and integer division truncates, so
            // 119 seconds gives 1 minutes.
            return String.format("%d minutes", (int)seconds / 60);
        } else if (seconds < 86400) {
            // Hours and days keep one decimal: 5400 seconds gives 1.5 hours and 90000 seconds
            // gives 1.0 days.
            return String.format("%.1f hours", (double)seconds / 3600);
        } else {
            return String.format("%.1f days", (double)seconds / 86400);
        }
    }

    public static String formatDurationTitleCase(long seconds) {
        // The thresholds match formatDuration; only the unit words are capitalized.
        seconds = Math.abs(seconds);
        if (seconds < 60) {
            return String.format("%d Seconds", (int)seconds);
        } else if (seconds < 3600) {
            return String.format("%d Minutes", (int)seconds / 60);
        } else if (seconds < 86400) {
            return String.format("%.1f Hours", (double)seconds / 3600);
        } else {
            return String.format("%.1f Days", (double)seconds / 86400);
        }
    }
}
