package mpeg;

import javax.sound.sampled.AudioFormat;

/**
 * A class representing audio formats for MPEG audio.  Included are constants
 * extending the base encoding class.
 */
public class MpegEncoding extends AudioFormat.Encoding {

  /**
   * Specifies MPEG-1 Audio Layer 1 encoding.
   */
  public static final AudioFormat.Encoding MPEG1_LAYER1 = new MpegEncoding("MPEG1L1");

  /**
   * Specifies MPEG-1 Audio Layer 2 encoding.
   */
  public static final AudioFormat.Encoding MPEG1_LAYER2 = new MpegEncoding("MPEG1L2");

  /**
   * Specifies MPEG-1 Audio Layer 3 encoding.
   */
  public static final AudioFormat.Encoding MPEG1_LAYER3 = new MpegEncoding("MPEG1L3");

  /**
   * Specifies MPEG-2 Audio Layer 1 encoding.
   */
  public static final AudioFormat.Encoding MPEG2_LAYER1 = new MpegEncoding("MPEG2L1");

  /**
   * Specifies MPEG-2 Audio Layer 2 encoding.
   */
  public static final AudioFormat.Encoding MPEG2_LAYER2 = new MpegEncoding("MPEG2L2");

  /**
   * Specifies MPEG-2 Audio Layer 3 encoding.
   */
  public static final AudioFormat.Encoding MPEG2_LAYER3 = new MpegEncoding("MPEG2L3");

  /**
   * Specifies MPEG-2.5 Audio Layer 1 encoding.
   */
  public static final AudioFormat.Encoding MPEG2DOT5_LAYER1 = new MpegEncoding("MPEG2DOT5L1");

  /**
   * Specifies MPEG-2.5 Audio Layer 2 encoding.
   */
  public static final AudioFormat.Encoding MPEG2DOT5_LAYER2 = new MpegEncoding("MPEG2DOT5L2");

  /**
   * Specifies MPEG-2.5 Audio Layer 3 encoding.
   */
  public static final AudioFormat.Encoding MPEG2DOT5_LAYER3 = new MpegEncoding("MPEG2DOT5L3");

  /**
   * Public, so further MPEG encodings can be built. The constants above are the shared instances
   * for MPEG-1, MPEG-2 and MPEG-2.5, layers 1 to 3, each identified by a name string such as
   * "MPEG1L3".
   */
  public MpegEncoding(String name) {
    super(name);
  }
}
