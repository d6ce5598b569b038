package codec;

/**
 * Adds no members; everything comes from BinaryDecoder.
 */
public interface Encodable extends org.apache.commons.codec.BinaryDecoder
{
}
