/*
 * Implemented by each reader's factory. SoundFile's static block reads the three extension lists
 * once and calls create for each new reader.
 */
package org.dorrolin.ringdroidclone.soundfile;

/**
 * Makes the SoundFile subclass for the extensions it lists: those it reads, those it can write
 * back, and those it refuses.
 */
interface SoundFileFactory {
    SoundFile create();

    String[] getSupportedExtensions();

    String[] getWritableExtensions();

    String[] getUnsupportedExtensions();
}
