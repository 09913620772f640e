package com.lormetro.playground;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Checksum of an ADM message's data as ADM computes it: entries sorted by key, written key:value,
 * joined with commas, MD5 of the UTF-8 bytes, Base64 encoded.
 */
public class ADMMD5ChecksumCalculator {

    public String calculateChecksum(Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts the keys in String natural order, so the input map's own order
        // never matters. A null key throws here.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(data).entrySet()) {
            // Commas go only between entries. For example {b=2, a=1} gives "a:1,b:2", and an empty
            // map hashes the empty string.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen in practice.
            throw new IllegalStateException(e);
        }
    }
}
