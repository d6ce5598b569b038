package mpeg;

import javax.sound.sampled.AudioFileFormat;

/**
 * A class for MPEG file types.
 */
public class MpegFileType extends AudioFileFormat.Type {
  /**
   * Specifies an MP3 file.
   */
  public static final AudioFileFormat.Type MP3;

  static {
    // Built only for the constructor's effect; this instance is not kept in any field of this
    // class.
    new MpegFileType("MPEG", "mpeg");
    MP3 = new MpegFileType("MP3", "mp3");
  }

  public MpegFileType(String name, String extension) {
    super(name, extension);
  }
}
