package com.microchip.mplab.ipe.login.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Encrypts and decrypts short strings (the IPE password and its hint) with password-based DES
 * keyed by a pass phrase; the cipher text is Base64, so it can be stored as text.
 */
public class DesEncrypter {

    /**
     * The salt and ITERATIONS are part of the key derivation, so changing either makes text
     * encrypted before unreadable.
     */
    private static final byte[] SALT = {
        (byte) 0x3C, (byte) 0x91, (byte) 0x5E, (byte) 0x07,
        (byte) 0xB2, (byte) 0x48, (byte) 0xD6, (byte) 0x1F
    };
    private static final int ITERATIONS = 19;
    private static final String ALGORITHM = "PBEWithMD5AndDES";

    private final Cipher ecipher;
    private final Cipher dcipher;

    public DesEncrypter(String passPhrase) throws GeneralSecurityException {
        // The key comes from the pass phrase alone; the salt and iteration count are applied
        // through params when the ciphers are set up.
        SecretKey key = SecretKeyFactory.getInstance(ALGORITHM)
                .generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
        PBEParameterSpec params = new PBEParameterSpec(SALT, ITERATIONS);
        // One cipher per direction, each set up once; doFinal leaves it ready for the next call
        // with the same key and parameters.
        ecipher = Cipher.getInstance(ALGORITHM);
        dcipher = Cipher.getInstance(ALGORITHM);
        ecipher.init(Cipher.ENCRYPT_MODE, key, params);
        dcipher.init(Cipher.DECRYPT_MODE, key, params);
    }

    /**
     * The UTF-8 bytes of str, encrypted and Base64 encoded.
     */
    public String encrypt(String str) throws GeneralSecurityException {
        byte[] enc = ecipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(enc);
    }

    /**
     * The reverse of encrypt.
     */
    public String decrypt(String str) throws GeneralSecurityException {
        // Surrounding whitespace, such as a trailing newline, is trimmed before decoding. Text
        // that is not valid Base64 throws IllegalArgumentException rather than
        // GeneralSecurityException.
        byte[] dec = dcipher.doFinal(Base64.getDecoder().decode(str.trim()));
        return new String(dec, StandardCharsets.UTF_8);
    }
}
