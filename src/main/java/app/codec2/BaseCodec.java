/*
 * Shared buffering for byte decoders: a subclass's decode(byte[], int, int) writes into buffer,
 * growing it through ensureCapacity, and callers drain it with read. decode(byte[]) runs the whole
 * sequence: reset, one pass over the input, a call with length -1 to mark the end, then a copy of
 * bufferLength bytes out. The position fields live on the instance, so calls on one instance must
 * not overlap.
 */
package app.codec2;

import org.apache.commons.codec.binary.StringUtils;

import codec.Encodable;
import codec.Encoder;

public abstract class BaseCodec implements Encoder, Encodable
{

    public byte[] buffer;
    public int readPos;
    public int pending;
    public boolean eof;


    public int bufferLength;




    public BaseCodec(final int unencodedBlockSize,
            final int encodedBlockSize,
            final int lineLength,
            final int lineSeparatorLength
                    ) {

        final int lineLen = lineLength > 0 && lineSeparatorLength > 0 ? lineLength / encodedBlockSize : 0;

    }


    /**
     * Counts bytes written but not yet read, and is 0 once read has dropped the buffer.
     */
    public int available() {
        return buffer != null ? bufferLength - readPos : 0;
    }


    public boolean containsAlphabetOrPadding(byte[] octetString) {
        if (octetString == null) {
            return false;
        }
        for (final byte b : octetString) {
            // Returns at the first byte that equals 61 or is in the subclass alphabet.
            if (61 == b || this.isInAlphabet(b)) {
                return true;
            }
        }
        return false;
    }


    public abstract boolean isInAlphabet(final byte octet);




    public byte[] decodeString(String txt){


        return decode(StringUtils.getBytesUtf8(txt));

    }




    public byte[] decode(final byte[] input) {
        reset();
        // Null or empty input is returned as is, without calling the subclass.
        if (input == null || input.length == 0) {
            return input;
        }
        decode(input, 0, input.length);
        decode(input, 0, -1);// Notify decoder of EOF.
        // Sized from bufferLength, which relies on readPos still being 0 after the two passes.
        final byte[] result = new byte[bufferLength];
        read(result, 0, result.length);
        return result;
    }


    public void ensureCapacity(final int minCapacity) {
        // Grows only when the buffer is missing or has fewer than minCapacity free bytes past
        // bufferLength.
        if (buffer == null || buffer.length < bufferLength + minCapacity) {
            expandBuffer();
        }
    }

    public abstract void decode(final byte[] pArray, int i, int length);

    public int read(final byte[] b, final int bOffset, final int bLen) {
        if (buffer != null) {
            final int len = Math.min(available(), bLen);
            System.arraycopy(buffer, readPos, b, bOffset, len);
            readPos += len;
            // Dropping the drained buffer makes available return 0, and lets read report -1 once
            // eof is set.
            if (readPos >= bufferLength) {
                buffer = null; // everything buffered has been read
            }
            return len;
        }
        return eof ? -1 : 0;
    }


    public final void reset() {
        buffer = null;
        bufferLength = 0;
        readPos = 0;
        pending = 0;
        eof = false;
    }

    public final void expandBuffer() {
        if (buffer == null) {
            buffer = new byte[getDefaultBufferSize()];
            bufferLength = 0;
            readPos = 0;

        } else {
            // Doubling keeps the existing bytes and positions, e.g. 8192 grows to 16384.
            final byte[] b = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }


    public int getDefaultBufferSize() {
        return 8192;
    }


}
