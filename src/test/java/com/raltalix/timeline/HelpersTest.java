/*
 * Checks, under the US default locale, the helpers that turn numbers into text:
 * DurationFormatter's grouped decimals and unit-switching durations, TimeInterval's unit
 * conversion and wording, and the four DateDisplayFormat patterns. Each test calls the helpers
 * directly with fixed inputs and compares the exact strings or amounts, so the locale set before
 * each test and restored after it decides separators and day names.
 */
package com.raltalix.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.raltalix.timeline.TimeInterval.IntervalUnit;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The text, duration, interval and date helpers the screens use. */
public class HelpersTest {
    /**
     * Default locale in force before each test, put back afterwards so later tests in the same JVM
     * do not keep running under US.
     */
    private Locale saved;

    @Before
    public void usLocale() {
        saved = Locale.getDefault();
        // The expected strings depend on US rules: "," for grouping, "." for decimals, English day
        // names such as "Mon".
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /** formatDecimal groups thousands with one decimal; durations switch unit at 60, 3600 and 86400 s. */
    @Test
    public void durations() {
        // 1234567.26 keeps one decimal, so .26 rounds to .3; the next two lines show that a zero
        // fraction is dropped entirely ("-1,500", "2").
        assertEquals("1,234,567.3", DurationFormatter.formatDecimal(1234567.26));
        assertEquals("-1,500", DurationFormatter.formatDecimal(-1500));
        assertEquals("2", DurationFormatter.formatDecimal(2.0));
        // Each value sits at or just below a unit boundary; -5400 shows that the sign is not
        // printed, 5400 / 3600 giving "1.5 hours".
        long[] seconds = {59, 60, 3599, 3600, 86399, 86400, -5400};
        // Minutes are whole numbers while hours and days keep one decimal: 86399 s is 23.9997 h,
        // printed "24.0 hours" though still below the day boundary.
        String[] lower = {"59 seconds", "1 minutes", "59 minutes", "1.0 hours", "24.0 hours", "1.0 days", "1.5 hours"};
        String[] title = {"59 Seconds", "1 Minutes", "59 Minutes", "1.0 Hours", "24.0 Hours", "1.0 Days", "1.5 Hours"};
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(lower[i], DurationFormatter.formatDuration(seconds[i]));
            assertEquals(title[i], DurationFormatter.formatDurationTitleCase(seconds[i]));
        }
    }

    /** toLargestUnit picks the largest allowed exact unit; toSeconds and format cover every unit. */
    @Test
    public void timeIntervals() {
        // 7200 s is exactly 2 hours but not a whole number of days, so HOURS is the largest
        // allowed unit that divides evenly.
        TimeInterval twoHours = new TimeInterval(IntervalUnit.SECONDS, 7200).toLargestUnit(new IntervalUnit[]{IntervalUnit.HOURS, IntervalUnit.DAYS});
        assertEquals(IntervalUnit.HOURS, twoHours.getUnit());
        assertEquals(2, twoHours.getAmount());
        // 90 minutes is 1.5 hours, not exact, so the interval stays in minutes.
        assertEquals("90 Minutes", new TimeInterval(IntervalUnit.MINUTES, 90).toLargestUnit(new IntervalUnit[]{IntervalUnit.HOURS, IntervalUnit.MINUTES}).toString());
        assertEquals("2 Weeks", new TimeInterval(IntervalUnit.DAYS, 14).toLargestUnit(IntervalUnit.values()).toString());
        // 61 s divides evenly into no larger unit, so it falls back to SECONDS, which values()
        // allows.
        assertEquals("61 Seconds", new TimeInterval(IntervalUnit.SECONDS, 61).toLargestUnit(IntervalUnit.values()).toString());
        // 90 s is neither whole minutes nor whole hours, and SECONDS is not offered, so no unit
        // fits and the result is null.
        assertNull(new TimeInterval(IntervalUnit.SECONDS, 90).toLargestUnit(new IntervalUnit[]{IntervalUnit.MINUTES, IntervalUnit.HOURS}));
        // Zero divides evenly into every unit, so the largest allowed unit, DAYS, wins whatever
        // the source unit.
        assertEquals("0 Days", new TimeInterval(IntervalUnit.HOURS, 0).toLargestUnit(new IntervalUnit[]{IntervalUnit.MINUTES, IntervalUnit.DAYS}).toString());

        TimeInterval five = new TimeInterval(IntervalUnit.SECONDS, 5);
        // An interval already in seconds comes back as the same instance.
        assertSame(five, five.toSeconds());
        // Indexed by ordinal, so these arrays rely on the enum being declared in order from
        // seconds to weeks.
        long[] perUnit = {1, 60, 3600, 86400, 604800};
        String[] names = {"Second", "Minute", "Hour", "Day", "Week"};
        for (IntervalUnit unit : IntervalUnit.values()) {
            int i = unit.ordinal();
            assertEquals(2 * perUnit[i], new TimeInterval(unit, 2).toSeconds().getAmount());
            // With amount 1, format(false) drops the number and format(true) keeps it; amounts
            // other than 1 add a plural "s".
            assertEquals(names[i], new TimeInterval(unit, 1).format(false));
            assertEquals("1 " + names[i], new TimeInterval(unit, 1).format(true));
            assertEquals("3 " + names[i] + "s", new TimeInterval(unit, 3).format(false));
        }
    }

    /** The four date display patterns, with a lowercase am/pm marker. */
    @Test
    public void dateDisplayFormats() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the set time is an exact minute.
        c.clear();
        c.set(2023, Calendar.JANUARY, 9, 15, 4);
        long pm = c.getTimeInMillis();
        // Only the hour changes, giving 9:04 in the morning on the same date.
        c.set(Calendar.HOUR_OF_DAY, 9);
        assertEquals("1/9 Mon 9:04am", DateDisplayFormat.MONTH_SLASH_DATE.format(c.getTimeInMillis()));
        assertEquals("1/9 Mon 3:04pm", DateDisplayFormat.MONTH_SLASH_DATE.format(pm));
        assertEquals("1.9 Mon 3:04pm", DateDisplayFormat.MONTH_DOT_DATE.format(pm));
        assertEquals("2023/1/9 Mon 3:04pm", DateDisplayFormat.YEAR_SLASH_MONTH_SLASH_DATE.format(pm));
        assertEquals("2023.1.9 Mon 3:04pm", DateDisplayFormat.YEAR_DOT_MONTH_DOT_DATE.format(pm));
    }
}
