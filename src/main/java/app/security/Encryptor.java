/*
 * Derives AES-128 key and IV from a key string via SHA-256 for encrypt and decrypt. The raw key
 * string serves as the HMAC-SHA256 key for a Base64 MAC and a six-digit code. Each public method
 * logs a crypto failure and returns "" instead of throwing, so callers must treat "" as failure.
 */
package app.security;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.Logger;

/**
 * Encrypts and authenticates short secrets (PIN, access token, codes) with a certificate's charade as the key.
 */
public class Encryptor {

    // AES key and IV are the two halves of the SHA-256 of the charade, so the same charade always gives the same cipher
    private Cipher createCipher(int mode, String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher;
    }

    public String encrypt(String plain, String key) {
        try {
            // The output is Base64 without line breaks; a null plain or key throws
            // NullPointerException, which is not caught.
            byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.error(e.getMessage());
            return "";
        }
    }

    public String decrypt(String encrypted, String key) {
        try {
            // IllegalArgumentException is caught because Base64.decode throws it for text that is
            // not Base64. A wrong key usually fails on padding, a GeneralSecurityException. Both
            // give "", as does an empty plaintext.
            byte[] plain = createCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.error(e.getMessage());
            return "";
        }
    }

    private byte[] hmac(String data, String key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Unlike the cipher, which hashes the key first, the MAC uses the key string's UTF-8 bytes
        // directly.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    public String computeHmac(String data, String key) {
        try {
            return Base64.encodeToString(hmac(data, key), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.error(e.getMessage());
            return "";
        }
    }

    // six digits taken from the HMAC of the token by dynamic truncation (RFC 4226)
    public String generateOtp(String tokenAuth, String key) {
        try {
            byte[] mac = hmac(tokenAuth, key);
            // The low four bits of the last of the 32 MAC bytes pick an offset from 0 to 15; for
            // example, 0x5B gives 11, so bytes 11 to 14 are read big-endian. Masking the top bit
            // keeps the int non-negative, so the modulo below cannot go negative.
            int code = ByteBuffer.wrap(mac, mac[mac.length - 1] & 0x0f, 4).getInt() & 0x7fffffff;
            // The code is zero-padded to six digits, so 4321 gives "004321".
            return String.format("%06d", code % 1000000);
        } catch (GeneralSecurityException e) {
            Logger.error(e.getMessage());
            return "";
        }
    }
}
