/*
 * Computes MD5 digests from a string, a byte array or a file. Each path hands the raw 16-byte
 * digest to HexDump.toHex and returns its result. The string path encodes as UTF-8 and then calls
 * getMD5. The file path streams the file through its own digest.
 */
package com.lorvinor.plugin.im.conversation.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {
    
    /**
     * encode to <code>UTF-8</code>
     */
    public static String getStringMD5(String src) {
        String result = null;
        // Null, empty or whitespace-only input returns null and is not hashed. Other input is
        // hashed untrimmed, so " a" and "a" give different digests.
        if (src != null && src.trim().length() >= 1) {
            try {
                result = getMD5(src.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every JVM must support, so this wrap is not expected to fire.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return result;
    }
    
    /**
     * 对字节数组进行MD5处理
     */
    public static String getMD5(byte[] source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexDump.toHex(md.digest(source));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
    
    /**
     * Reads the file in 4096-byte chunks so it is never held in memory whole. A missing file or
     * read error is printed, and the method returns null.
     */
    public static String getStreamMD5(String path) {
        MessageDigest messageDigest = null;
        String value = null;
        BufferedInputStream in = null;
        byte[] buffer = new byte[4096];
        
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(path));
            int read = 0;
            
            // read returns -1 at end of stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, read);
            }
            
            in.close();
            value = HexDump.toHex(messageDigest.digest());
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        return value;
    }
    
}
