/*
 * Supplies the two ingredients of password-based AES: random byte arrays from SecureRandom, and a
 * 256-bit AES key stretched from a password and salt by PBKDF2 with HMAC-SHA256.
 */
package net.ixlavan.expatvpn;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Random nonces and password-derived AES keys for AESHelper.
 */
public class CryptoUtils {

    /**
     * The number of PBKDF2 rounds; changing it gives a different key for the same password and
     * salt.
     */
    private static final int ITERATION_COUNT = 65536;
    private static final int KEY_LENGTH_BIT = 256;

    public static byte[] getRandomNonce(int numBytes) {
        byte[] nonce = new byte[numBytes];
        // Each call uses a fresh SecureRandom; a numBytes of zero gives an empty array, and a
        // negative one throws NegativeArraySizeException.
        new SecureRandom().nextBytes(nonce);
        return nonce;
    }

    // the same password and salt always give the same key
    public static SecretKey getAESKeyFromPassword(char[] password, byte[] salt)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        KeySpec spec = new PBEKeySpec(password, salt, ITERATION_COUNT, KEY_LENGTH_BIT);
        return new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    }
}
