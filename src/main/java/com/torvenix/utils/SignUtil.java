package com.torvenix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksums of downloaded files.
 */
public class SignUtil {

    /** The file's MD5 in lower-case hex. */
    public static String getFileMD5ToString(File file) throws IOException, NoSuchAlgorithmException {
        // Every Java platform must provide MD5, so NoSuchAlgorithmException is not expected in
        // practice.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // A missing or unreadable file fails here with an IOException before any byte is hashed.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks so large downloads are hashed without being held in memory;
            // only the first len bytes of each read are valid.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps the leading zero, so each byte gives two digits and the result is always
            // 32 characters; e.g. byte 0x0a becomes 0a, not a.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
