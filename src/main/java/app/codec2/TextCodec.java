package app.codec2;

import org.apache.commons.codec.binary.Base64;

/**
 * Turns the Base64 text of a key, cipher text or IV into bytes (AesDecryptor).
 */
final class TextCodec {
    private TextCodec() {
    }

    static byte[] decode(String text) {
        return Base64.decodeBase64(text);
    }
}
