package codec;

/**
 * Adds no members; everything comes from EncodableBase.
 */
public interface Encodable extends EncodableBase
{
}
