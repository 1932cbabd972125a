/*
 * Encrypts and decrypts strings with one AES key, derived once from a secret and a salt. Both
 * directions build their cipher through the private helper, so decrypt only recovers text that
 * encrypt produced in an Encryptor made with the same secret and salt.
 */
package ml.jadss.jadproxyjoin.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// AES-GCM; a text is Base64 of a random 12-byte IV and the cipher text.
public class Encryptor {

    private final SecretKeySpec key;

    public Encryptor(String secretKey, String salt) {
        try {
            // PBKDF2 with 65536 iterations stretches the secret into 256 bits, so construction is
            // costly, while the key it yields serves every later call.
            PBEKeySpec spec = new PBEKeySpec(secretKey.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 65536, 256);
            key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        try {
            byte[] iv = new byte[12];
            // A fresh random IV on each call makes the same text encrypt to a different string
            // every time, and GCM must never reuse an IV under one key.
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // null for a text not encrypted with this key and salt
    public String decrypt(String text) {
        try {
            byte[] data = Base64.getDecoder().decode(text);
            // Bytes 0 to 11 are the IV and the rest is the cipher text with its tag; bad Base64, a
            // wrong key or altered bytes make this throw, which gives null.
            return new String(cipher(Cipher.DECRYPT_MODE, data).doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag is checked on decrypt, and only the first 12 bytes of the array are read
        // as the IV, which lets decrypt pass the whole decoded buffer.
        cipher.init(mode, key, new GCMParameterSpec(128, iv, 0, 12));
        return cipher;
    }
}
