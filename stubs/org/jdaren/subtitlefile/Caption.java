/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * One caption: its start and end, and its text.
 */
package org.jdaren.subtitlefile;

public class Caption {
    public Time start;
    public Time end;
    public String content = "";
}
