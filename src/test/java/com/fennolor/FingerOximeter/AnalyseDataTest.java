/*
 * Loads byte frames into the shared receive buffer and runs the oximeter analyser over them,
 * recording each callback's arguments in call order. These tests check how parameter, wave and
 * version frames decode. A heartbeat frame produces no callback, so the call counts cover only the
 * other frames. The last test runs the analyser as its own thread and checks that, while idle, it
 * does not keep the receiving side off the buffer lock.
 */
package com.fennolor.FingerOximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.base.BaseDate;
import com.fennolor.base.Receive;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AnalyseDataTest {
    /**
     * One Object[] per callback, in call order; connection-loss calls are not recorded.
     */
    private final List<Object[]> calls = new ArrayList<>();

    private final IFingerOximeterCallBack callBack = new IFingerOximeterCallBack() {
        @Override public void OnGetSpO2Param(int nSpO2, int nPR, float fPI, boolean nStatus, int nMode, float nPower) {
            calls.add(new Object[]{nSpO2, nPR, fPI, nStatus, nMode, nPower});
        }
        @Override public void OnGetSpO2Wave(List<BaseDate.Wave> waveQueue) { calls.add(new Object[]{waveQueue}); }
        @Override public void OnConnectLose() { }
        @Override public void OnGetDeviceVer(int nHWMajor, int nHWMinor, int nSWMajor, int nSWMinor) {
            calls.add(new Object[]{nHWMajor, nHWMinor, nSWMajor, nSWMinor});
        }
    };

    private void analyse(int[]... frames) throws Exception {
        // Holding the receiver's lock keeps the buffer exactly as set up for the whole synchronous
        // analyse call.
        synchronized (Receive.lock) {
            Receive.originalData.clear();
            Receive.originalData.addAll(VerifierTest.bytes(frames));
            new AnalyseData(callBack).analyse();
            // Every byte must be consumed, including the bytes of frames that produce no callback.
            assertTrue(Receive.originalData.isEmpty());
        }
    }

    @Test
    public void decodesParametersAndWaveAfterAHeartbeat() throws Exception {
        // SpO2 96, PR 0x012C low byte first, PI 15, status C2: sensor bit set, unit 3; battery 1F
        int[] param = {0xAA, 0x55, 0x0F, 0x08, 0x01, 0x60, 0x2C, 0x01, 0x0F, 0xC2, 0x1F, 0x6F};
        // Each wave byte keeps its top bit as the flag and its low seven bits as the value. So
        // 0xFF gives 127 with flag 1, and 0x80 gives 0 with flag 1.
        int[] wave = {0xAA, 0x55, 0x0F, 0x05, 0x02, 0x05, 0xFF, 0x80, 0xAA};
        analyse(VerifierTest.HEARTBEAT, param, wave);
        assertEquals(2, calls.size());
        Object[] p = calls.get(0);
        assertEquals(96, p[0]);
        // PR bytes 2C 01, read low byte first, give 0x012C = 300. PI 0x0F = 15 is read as 1.5, and
        // battery 0x1F = 31 as 3.1.
        assertEquals(300, p[1]);
        assertEquals(1.5f, (float) p[2], 1e-6);
        assertFalse((boolean) p[3]);
        assertEquals(3, p[4]);
        assertEquals(3.1f, (float) p[5], 1e-6);
        @SuppressWarnings("unchecked")
        List<BaseDate.Wave> samples = (List<BaseDate.Wave>) calls.get(1)[0];
        assertEquals(3, samples.size());
        assertEquals(5, samples.get(0).data);
        assertEquals(0, samples.get(0).flag);
        assertEquals(127, samples.get(1).data);
        assertEquals(1, samples.get(1).flag);
        assertEquals(0, samples.get(2).data);
        assertEquals(1, samples.get(2).flag);
    }

    @Test
    public void decodesVersionNibblesAndTheFrameAfterThem() throws Exception {
        // software A2, hardware 13, then one byte of name; a heartbeat and a wave frame follow
        analyse(new int[]{0xAA, 0x55, 0x0F, 0x05, 0x03, 0xA2, 0x13, 0x07, 0x9E}, VerifierTest.HEARTBEAT,
                new int[]{0xAA, 0x55, 0x0F, 0x03, 0x02, 0x05, 0x04});
        // Nibbles split 0x13 into hardware 1 and 3, and 0xA2 into software 10 and 2.
        assertEquals(List.of(1, 3, 10, 2), List.of(calls.get(0)));
        assertTrue(BaseDate.isReadVer);
        assertEquals("7", StatusMsg.rDeviceName);
        assertEquals(2, calls.size());
    }

    @Test
    public void anIdleAnalyserLeavesTheBufferToTheReceiver() throws Exception {
        synchronized (Receive.lock) {
            Receive.originalData.clear();
        }
        AnalyseData analyser = new AnalyseData(callBack);
        analyser.start();
        try {
            // Gives the analyser time to reach its idle state on an empty buffer before timing
            // starts.
            Thread.sleep(20);
            long start = System.nanoTime();
            // As the receive thread appends: ten times, 5 ms apart
            for (int i = 0; i < 10; i++) {
                synchronized (Receive.lock) {
                    Receive.originalData.clear();
                }
                Thread.sleep(5);
            }
            long millis = (System.nanoTime() - start) / 1_000_000;
            // Ten 5 ms sleeps take about 50 ms, so the 200 ms bound fails only when waiting for
            // the lock stalls the loop.
            assertTrue(millis + " ms", millis < 200);
        } finally {
            // Stopped and joined in finally, so the thread does not outlive a failing assertion.
            analyser.Stop();
            analyser.join();
        }
    }
}
