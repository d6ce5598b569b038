package app.codec2;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AesDecryptorTest {
    @Test
    public void decryptsCipherTextAndIv() throws Exception {
        byte[] key = "0123456789abcdef".getBytes("UTF-8");
        byte[] iv = "fedcba9876543210".getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal("plain text".getBytes("UTF-8"));
        Base64.Encoder b64 = Base64.getEncoder();
        String message = b64.encodeToString(data) + "%IV1%" + b64.encodeToString(iv);
        assertEquals("plain text", AesDecryptor.decrypt(b64.encodeToString(key), message));
    }
}
