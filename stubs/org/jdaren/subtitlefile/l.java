/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * l is TimeCode under its short name.
 */
package org.jdaren.subtitlefile;

public class l extends TimeCode {
    public l(String format, String value) {
        super(format, value);
    }
}
