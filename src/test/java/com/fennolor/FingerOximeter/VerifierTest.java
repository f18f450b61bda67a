/*
 * Checks how the frame verifier trims the byte list in place and counts complete frames.
 */
package com.fennolor.FingerOximeter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class VerifierTest {
    /**
     * Smallest frame used here: the header AA 55 0F, then a length byte counting the three bytes
     * that follow it.
     */
    static final int[] HEARTBEAT = {0xAA, 0x55, 0x0F, 0x03, 0x00, 0x00, 0xAA};

    static List<Byte> bytes(int[]... parts) {
        List<Byte> data = new ArrayList<>();
        for (int[] part : parts) {
            for (int b : part) data.add((byte) b);
        }
        return data;
    }

    @Test
    public void dropsJunkBeforeFramesAndCountsOnlyWholeOnes() {
        int[] partial = {0xAA, 0x55, 0x0F, 0x08, 0x01, 0x61};
        // The leading 01 AA 55 02 and the lone 0F are not valid frame starts and are removed. The
        // partial frame, whose length byte claims eight more bytes, is kept for later but not
        // counted.
        List<Byte> data = bytes(new int[]{0x01, 0xAA, 0x55, 0x02}, HEARTBEAT, new int[]{0x0F}, HEARTBEAT, partial);
        assertEquals(2, new Verifier().checkIntactCnt(data));
        assertEquals(bytes(HEARTBEAT, HEARTBEAT, partial), data);
    }

    @Test
    public void dropsAFrameWhoseCheckByteIsWrong() {
        int[] bad = {0xAA, 0x55, 0x0F, 0x03, 0x00, 0x00, 0xAB};
        List<Byte> data = bytes(bad, HEARTBEAT);
        assertEquals(1, new Verifier().checkIntactCnt(data));
        assertEquals(bytes(HEARTBEAT), data);
    }
}
