/*
 * Declares an interface that adds nothing to the Commons Codec BinaryEncoder contract.
 */
package codec;

public interface Encoder extends org.apache.commons.codec.BinaryEncoder
{
}
