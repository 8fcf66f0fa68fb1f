/*
 * Hashes names with a caller-supplied MessageDigest and resets it after each use, so one instance
 * can serve many calls on one thread.
 */
package com.soldedor.cache;

import android.text.TextUtils;

import common.support.logging.util.LogMessageBuilder;

import java.security.MessageDigest;

public final class HashUtils
{
	
    /**
     * Folds only ASCII A to Z, adding 32 to each, so the result does not depend on the default
     * locale; for example "DCIM" becomes "dcim". Null or empty input is returned as is.
     */
    public static String normalizeCase(String text)
    {
        if(!TextUtils.isEmpty(text)) {
			char[] chars = text.toCharArray();
			if(chars != null) {
				int i = 0;
				while(i < chars.length)  {
					if('A' <= chars[i] && chars[i] <= 'Z') {			
						chars[i] = (char)((chars[i] + 'a') - 65);
					}				
					i++;
				}
				text = String.valueOf(chars);
			}
		}
        return  text;
    }


    /**
     * Packs the first 8 digest bytes big-endian into a long; any other digest length, null text or
     * an exception gives 0.
     */
    public static long hashToLong(MessageDigest messagedigest, String text)
    {
        long value = 0L;
        if(text != null)
            try
            {
                messagedigest.update(text.getBytes());
                byte digest[] = messagedigest.digest();
                if(digest != null && digest.length == 16) {
                    long result = 0L;
                    int k = 0;
                    while(k < 8)  {
                        result = (digest[k] & 255) | (result << 8);
                        k++;
                    }
                    value = result;
                }
            }
            catch(Exception exception)
            {
            }
        messagedigest.reset();
        return  value;
    }

    /**
     * Surrounds the case-folded name with two fixed strings before hashing, so "DCIM" and "dcim"
     * give the same key; the digest is encoded by HexUtils.toHex.
     */
    public static String hashPath(MessageDigest messagedigest, String name)
    {
        StringBuilder stringbuilder = LogMessageBuilder.begin("ha");
        name = normalizeCase(name);
        stringbuilder.append(name);
        stringbuilder.append("wk");
        messagedigest.update(stringbuilder.toString().getBytes());
        byte digest[] = messagedigest.digest();
        String hash = HexUtils.toHex(digest);
        messagedigest.reset();
        return  hash;
    }

    public static MessageDigest newMd5Digest()
    {
        try {
			// Returns null when no MD5 provider is available.
			return  MessageDigest.getInstance("MD5");
		} catch(Exception exception) {
            return  null;
        }
    }


}
