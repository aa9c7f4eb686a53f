/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * A time read from text: format "ms" takes milliseconds, any other a clock like 01:02:03,500.
 */
package org.jdaren.subtitlefile;

public class TimeCode extends Time {
    public TimeCode(String format, String value) {
        super("ms".equals(format) ? (int) Long.parseLong(value.trim()) : parseClock(value));
    }

    /** h:mm:ss with a fraction after '.' or ',' (".5" is half a second), or mm:ss. */
    static int parseClock(String value) {
        String[] parts = value.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part.replace(',', '.'));
        }
        return (int) Math.round(seconds * 1000);
    }
}
