/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * A time in milliseconds; toMillis, getMillis and getMilliseconds all give the same value.
 */
package org.jdaren.subtitlefile;

public class Time {
    protected int millis;

    public Time(int millis) {
        this.millis = millis;
    }

    public int toMillis() {
        return millis;
    }

    public int getMillis() {
        return millis;
    }

    public int getMilliseconds() {
        return millis;
    }

    public void setMillis(int millis) {
        this.millis = millis;
    }
}
