package net.ixlavan.expatvpn;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypted layout is Base64 of IV (12 bytes), then salt (16 bytes), then GCM ciphertext with its
 * 16-byte tag appended; decrypt reads the same order, so changing any length breaks old data.
 */
public class AESHelper {
    private static final String ENCRYPT_ALGO = "AES/GCM/NoPadding";

    private static final int TAG_LENGTH_BIT = 128;
    private static final int IV_LENGTH_BYTE = 12;
    private static final int SALT_LENGTH_BYTE = 16;
    private static final Charset UTF_8 = StandardCharsets.UTF_8;


    // return a base64 encoded AES encrypted text
    public static String encrypt(byte[] pText, String password) throws Exception {

        // 16 bytes salt
        byte[] salt = CryptoUtils.getRandomNonce(SALT_LENGTH_BYTE);

        // 12 bytes iv
        byte[] iv = CryptoUtils.getRandomNonce(IV_LENGTH_BYTE);

        // secret key from password
        SecretKey aesKeyFromPassword = CryptoUtils.getAESKeyFromPassword(password.toCharArray(), salt);

        Cipher cipher = Cipher.getInstance(ENCRYPT_ALGO);

        // AES-GCM needs GCMParameterSpec
        cipher.init(Cipher.ENCRYPT_MODE, aesKeyFromPassword, new GCMParameterSpec(TAG_LENGTH_BIT, iv));

        // The 128-bit tag is appended to the output, so a 10-byte input yields 26 bytes here and
        // 54 before Base64.
        byte[] cipherText = cipher.doFinal(pText);

        // prefix IV and Salt to cipher text
        byte[] cipherTextWithIvSalt = ByteBuffer.allocate(iv.length + salt.length + cipherText.length)
                .put(iv)
                .put(salt)
                .put(cipherText)
                .array();

        // string representation, base64
        return Base64.encodeToString(cipherTextWithIvSalt, Base64.DEFAULT);

    }



    // we need the same password, salt and iv to decrypt it
    public static String decrypt(String cText, String password) throws Exception {

        // Input shorter than 28 bytes after decoding makes the fixed-size reads below throw
        // BufferUnderflowException.
        byte[] decode = Base64.decode(cText, Base64.DEFAULT);

        // get back the iv and salt from the cipher text
        ByteBuffer bb = ByteBuffer.wrap(decode);

        byte[] iv = new byte[IV_LENGTH_BYTE];
        bb.get(iv);

        byte[] salt = new byte[SALT_LENGTH_BYTE];
        bb.get(salt);

        // Everything after IV and salt, including the tag, is handed to GCM as one block.
        byte[] cipherText = new byte[bb.remaining()];
        bb.get(cipherText);

        // get back the aes key from the same password and salt
        SecretKey aesKeyFromPassword = CryptoUtils.getAESKeyFromPassword(password.toCharArray(), salt);

        Cipher cipher = Cipher.getInstance(ENCRYPT_ALGO);

        cipher.init(Cipher.DECRYPT_MODE, aesKeyFromPassword, new GCMParameterSpec(TAG_LENGTH_BIT, iv));

        // Throws if the password, salt, IV or data differ from encryption, since the tag check
        // fails.
        byte[] plainText = cipher.doFinal(cipherText);

        // Bytes are read back as UTF-8, so encrypt input must be UTF-8 text for a round trip.
        return new String(plainText, UTF_8);

    }

}
