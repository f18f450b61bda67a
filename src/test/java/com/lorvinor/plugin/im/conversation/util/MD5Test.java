/*
 * Checks that MD5's string, byte-array and file-stream digests are lowercase hex and agree for the
 * same bytes, that empty input still yields a digest, and that a whitespace-only string gives
 * null.
 */
package com.lorvinor.plugin.im.conversation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class MD5Test {

    @Test
    public void digestsAreLowercaseHex() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getStringMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(new byte[0]));
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getStreamMD5(file.getPath()));
        assertNull(MD5.getStringMD5("  "));
    }
}
