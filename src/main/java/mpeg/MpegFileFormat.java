/*
 * File format type that hands all arguments to PropertiedFileFormat, which keeps its own copy of
 * the property map.
 */
package mpeg;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

import java.util.Map;

/**
 * An MPEG file format class.
 */
public class MpegFileFormat extends PropertiedFileFormat {

  public MpegFileFormat(AudioFileFormat.Type type, AudioFormat format,
                         int frameLength, int byteLength, Map properties) {
    super(type, format, frameLength, byteLength, properties);
  }
}
