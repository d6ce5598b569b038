/*
 * Audio format type that adds nothing of its own; every argument, the property map included, goes
 * straight to the TAudioFormat constructor.
 */
package mpeg;

import javax.sound.sampled.AudioFormat;
import org.tritonus.share.sampled.TAudioFormat;

import java.util.Map;

/**
 * An MPEG audio format class.
 */
public class MpegAudioFormat extends TAudioFormat {

  /**
   * frameSize and frameRate describe whole frames, while sampleSizeInBits and sampleRate describe
   * single samples.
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
