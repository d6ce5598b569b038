package mpeg;

import ddf.minim.javax.sound.sampled.AudioFormat;
import ddf.minim.javax.sound.sampled.PropertiedAudioFormat;

import java.util.Map;

/**
 * An MPEG audio format class.
 */
public class MpegAudioFormat extends PropertiedAudioFormat {

  /**
   * Adds no state of its own; every value, including the properties map, goes unchanged to
   * PropertiedAudioFormat.
   */
  public MpegAudioFormat(AudioFormat.Encoding encoding,
                          float sampleRate,
                          int sampleSizeInBits,
                          int channels,
                          int frameSize,
                          float frameRate,
                          boolean bigEndian,
                          Map properties) {
    super(encoding, sampleRate, sampleSizeInBits, channels, frameSize, frameRate, bigEndian, properties);
  }
}
