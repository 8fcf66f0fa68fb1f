/*
 * Encrypts a string with AES under a key derived from a seed and returns the ciphertext as
 * uppercase hex. encryptToHex passes the seed bytes to generateKey, which seeds a SecureRandom and
 * asks a KeyGenerator for a 256-bit key. It then hands that key and the text bytes to aesEncrypt
 * and hex-encodes the result.
 */
package com.soldedor.residual;

import android.annotation.SuppressLint;
import android.os.Build;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesHexCipher {
    public static final String TAG = "C2326b";

    /**
     * Returns an empty string when aesEncrypt returns null. Both seed and plainText are turned
     * into bytes with the platform default charset.
     */
    public static String encryptToHex(String seed, String plainText) {
        byte[] encrypted = AesHexCipher.aesEncrypt(AesHexCipher.generateKey(seed.getBytes()), plainText.getBytes());
        if (encrypted == null) {
            return "";
        }

        StringBuffer hex = new StringBuffer(encrypted.length * 2);
        int length = encrypted.length;
        int index = 0;
        while(index < length) {
            byte value = encrypted[index];
            // Each byte yields two digits, high nibble first. The & 15 mask drops the sign
            // extension of >>, so byte 0xAB (-85) gives -85 >> 4 & 15 = 10 and -85 & 15 = 11,
            // written "AB".
            hex.append("0123456789ABCDEF".charAt(value >> 4 & 15));
            hex.append("0123456789ABCDEF".charAt(value & 15));
            ++index;
        }

        return hex.toString();
    }

    @SuppressLint(value = {"DeletedProvider"}) public static byte[] generateKey(byte[] seed) {
        KeyGenerator keyGenerator;
        SecureRandom random = new SecureRandom();
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            keyGenerator = null;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            random.setSeed(seed);
            keyGenerator.init(256, random);
            return keyGenerator.generateKey().getEncoded();
        }

        random.setSeed(seed);
        keyGenerator.init(256, random);
        return keyGenerator.generateKey().getEncoded();
    }

    public static byte[] aesEncrypt(byte[] key, byte[] data) {
        Cipher cipher;
        // The key length decides the AES variant; generateKey supplies 256 bits, that is 32 bytes.
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        try {
            cipher = Cipher.getInstance("AES");
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new NullPointerException();
        }
        catch(NoSuchPaddingException e) {
            e.printStackTrace();
            throw new NullPointerException();
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        }
        catch(InvalidKeyException e) {
            e.printStackTrace();
        }

        // Padding or block-size failures yield null, which encryptToHex turns into an empty
        // string.
        try {
            return cipher.doFinal(data);
        }
        catch(IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        }
        catch(BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
