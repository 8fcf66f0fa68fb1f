/*
 * Encodes a package name with AesHexCipher under a fixed seed, and returns the name unchanged if
 * encryption throws.
 */
package com.soldedor.residual;

public final class PackageNameCodec {
    public static String encodePackageName(String packageName) {
        try {
            return AesHexCipher.encryptToHex("CIPHER_SEED_PLACEHOLDER", packageName);
        }
        catch(Exception e) {
            e.printStackTrace();
            return packageName;
        }
    }
}
