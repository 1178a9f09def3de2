/*
 * Maps each of four date-display choices to a SimpleDateFormat pattern and renders epoch
 * milliseconds with it. TimelineApplication stores the constant's name and reads it back with
 * valueOf, and rows in the goal screen are formatted through it.
 */
package com.raltalix.timeline;

import java.text.SimpleDateFormat;
import java.util.Date;

public enum DateDisplayFormat {
    MONTH_SLASH_DATE,
    MONTH_DOT_DATE,
    YEAR_SLASH_MONTH_SLASH_DATE,
    YEAR_DOT_MONTH_DOT_DATE;

    /**
     * Formats a time in this style, with a lowercase am/pm marker.
     *
     * @return The formatted date
     */
    public String format(long millis) {
        SimpleDateFormat fmt = null;
        switch (this) {
            case MONTH_DOT_DATE:
                // A new formatter is built on every call, so no SimpleDateFormat instance is
                // shared between callers.
                fmt = new SimpleDateFormat("M.d E h:mma");
                break;
            case YEAR_SLASH_MONTH_SLASH_DATE:
                fmt = new SimpleDateFormat("yyyy/M/d E h:mma");
                break;
            case YEAR_DOT_MONTH_DOT_DATE:
                fmt = new SimpleDateFormat("yyyy.M.d E h:mma");
                break;
            // MONTH_SLASH_DATE lands here, along with any constant without its own case; in an
            // English locale it gives text such as 3/7 Tue 4:05pm.
            default:
                fmt = new SimpleDateFormat("M/d E h:mma");
                break;
        }
        // Only the exact substrings PM and AM are lowercased, so a marker that a locale renders
        // differently passes through as produced.
        return fmt.format(new Date(millis)).replace("PM", "pm").replace("AM", "am");
    }
}
