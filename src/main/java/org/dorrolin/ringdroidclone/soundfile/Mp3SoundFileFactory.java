/*
 * Registers MP3 support: "mp3" is both readable and writable, no extension is excluded, and each
 * create() call returns a new Mp3SoundFile.
 */
package org.dorrolin.ringdroidclone.soundfile;

class Mp3SoundFileFactory implements SoundFileFactory {
  @Override
  public String[] getSupportedExtensions() {
    return new String[] { "mp3" };
  }

  @Override
  public String[] getWritableExtensions() {
    return new String[] { "mp3" };
  }

  @Override
  public String[] getUnsupportedExtensions() {
    return new String[] {};
  }

  @Override
  public SoundFile create() {
    return new Mp3SoundFile();
  }
}
