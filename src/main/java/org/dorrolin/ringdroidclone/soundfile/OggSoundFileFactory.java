/*
 * Registers OGG support: "ogg" is both readable and writable, no extension is excluded, and each
 * create() call returns a new OggSoundFile.
 */
package org.dorrolin.ringdroidclone.soundfile;

class OggSoundFileFactory implements SoundFileFactory {
  @Override
  public String[] getSupportedExtensions() {
    return new String[] { "ogg" };
  }

  @Override
  public String[] getWritableExtensions() {
    return new String[] { "ogg" };
  }

  @Override
  public String[] getUnsupportedExtensions() {
    return new String[] {};
  }

  @Override
  public SoundFile create() {
    return new OggSoundFile();
  }
}
