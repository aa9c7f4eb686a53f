/*
 * Registers FfmpegSoundFile as the reader for the listed extensions, one new instance per create
 * call.
 */
package org.dorrolin.ringdroidclone.soundfile;

/**
 * Creates FfmpegSoundFile for the formats that the ffmpeg decoder reads; it writes none of them.
 */
class FfmpegSoundFileFactory implements SoundFileFactory {
  @Override
  public String[] getSupportedExtensions() {
    return new String[] { "wav", "m4a", "aac", "flac", "amr", "3gp", "mp4", "m4v", "mkv", "webm", "avi", "mov", "wma", "wmv", "flv" };
  }

  @Override
  public String[] getWritableExtensions() {
    // Both of the lists below are empty, so no extension is marked writable or unsupported.
    return new String[] {};
  }

  @Override
  public String[] getUnsupportedExtensions() {
    return new String[] {};
  }

  @Override
  public SoundFile create() {
    return new FfmpegSoundFile();
  }
}
