/*
 * Decrypts text of the form data%IV1%iv: the key and both halves are turned into bytes by
 * TextCodec.decode, and AES in CTR mode without padding recovers the plaintext.
 */
package app.codec2;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static String decrypt(String key, String encrypt) throws Exception {
        String[] dataVector = encrypt.split("%IV1%");
        byte[] Data = TextCodec.decode(dataVector[0]);
        byte[] iv = TextCodec.decode(dataVector[1]);
        final SecretKeySpec secretKeySpec = new SecretKeySpec(TextCodec.decode(key), "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        byte[] DataBytes = cipher.doFinal(Data);
        // Builds the string with the platform default charset.
        return new String(DataBytes);
    }

}
