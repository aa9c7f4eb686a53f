/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * a_2 is Caption under its short name.
 */
package org.jdaren.subtitlefile;

public class a_2 extends Caption {
}
