/*
 * Pairs an amount with a unit and converts between them: toSeconds flattens any unit to seconds,
 * toLargestUnit re-expresses those seconds in the biggest allowed unit that divides them evenly,
 * and format renders English text. No method changes an instance; conversions return a new one, or
 * the same one when already in seconds.
 */
package com.raltalix.timeline;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TimeInterval {
    public enum IntervalUnit {
        SECONDS,
        MINUTES,
        HOURS,
        DAYS,
        WEEKS
    }

    private IntervalUnit unit;
    private long amount;

    public IntervalUnit getUnit() {
        return unit;
    }

    public TimeInterval(IntervalUnit unit, long amount) {
        this.unit = unit;
        this.amount = amount;
    }

    /**
     * Units are tried from weeks down to minutes, so 172,800 seconds with WEEKS and DAYS allowed
     * becomes 2 days, since 604,800 does not divide it. Without SECONDS allowed, 90 seconds with
     * only MINUTES gives null.
     */
    public TimeInterval toLargestUnit(IntervalUnit[] units) {
        long equivalentSeconds = toSeconds().getAmount();
        Set<IntervalUnit> supportedUnits = new HashSet<>(Arrays.asList(units));
        if(supportedUnits.contains(IntervalUnit.WEEKS) && equivalentSeconds % (60 * 60 * 24 * 7) == 0) {
            return new TimeInterval(IntervalUnit.WEEKS, equivalentSeconds / (60 * 60 * 24 * 7));
        }
        if(supportedUnits.contains(IntervalUnit.DAYS) && equivalentSeconds % (60 * 60 * 24) == 0) {
            return new TimeInterval(IntervalUnit.DAYS, equivalentSeconds / (60 * 60 * 24));
        }
        if(supportedUnits.contains(IntervalUnit.HOURS) && equivalentSeconds % (60 * 60) == 0) {
            return new TimeInterval(IntervalUnit.HOURS, equivalentSeconds / (60 * 60));
        }
        if(supportedUnits.contains(IntervalUnit.MINUTES) && equivalentSeconds % (60) == 0) {
            return new TimeInterval(IntervalUnit.MINUTES, equivalentSeconds / (60));
        }
        if(supportedUnits.contains(IntervalUnit.SECONDS)) {
            return new TimeInterval(IntervalUnit.SECONDS, equivalentSeconds);
        }
        return null;
    }

    /**
     * An amount of 1 gives the singular name, with "1 " only when includeNumber is true; any other
     * amount, including 0, is always written with its number and a plural, as in "3 Hours".
     */
    public String format(boolean includeNumber) {
        switch(unit) {
            case SECONDS:
                return amount == 1 ? (includeNumber ? "1 Second" : "Second") : amount + " Seconds";
            case MINUTES:
                return amount == 1 ? (includeNumber ? "1 Minute" : "Minute") : amount + " Minutes";
            case HOURS:
                return amount == 1 ? (includeNumber ? "1 Hour" : "Hour") : amount  + " Hours";
            case DAYS:
                return amount == 1 ? (includeNumber ? "1 Day" : "Day") : amount + " Days";
            case WEEKS:
                return amount == 1 ? (includeNumber ? "1 Week" : "Week") : amount + " Weeks";
        }
        return null;
    }

    public long getAmount() {
        return amount;
    }

    /**
     * Multiplies by the unit's length in seconds, so 2 days become 172,800 seconds.
     */
    public TimeInterval toSeconds() {
        switch(unit) {
            case SECONDS:
                return this;
            case MINUTES: {
                return new TimeInterval(IntervalUnit.SECONDS, amount * 60);
            }
            case HOURS: {
                return new TimeInterval(IntervalUnit.SECONDS, amount * 60 * 60);
            }
            case DAYS: {
                return new TimeInterval(IntervalUnit.SECONDS, amount * 60 * 60 * 24);
            }
            case WEEKS: {
                return new TimeInterval(IntervalUnit.SECONDS, amount * 60 * 60 * 24 * 7);
            }
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return format(true);
    }
}
