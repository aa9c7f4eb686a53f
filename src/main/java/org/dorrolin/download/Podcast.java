/*
 * Entry declares no methods; it only marks types that count as feed entries.
 */
package org.dorrolin.download;

/**
 * What a feed holds: its entries, the episodes that the feed parsers return.
 */
public class Podcast {
    public interface Entry {
    }
}
