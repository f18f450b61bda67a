/*
 * Checks that two command threads sharing one sender do not undo each other. Stopping the older
 * thread leaves the static status flag and the open sender to the newer one, which closes the
 * sender when it stops in turn.
 */
package com.fennolor.FingerOximeter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.base.Isender;

import org.junit.Test;

import java.io.IOException;

public class FOSendCMDThreadTest {
    private boolean closed;

    private final Isender sender = new Isender() {
        @Override public void send(byte[] data) throws IOException {
            if (closed) throw new IOException("closed");
        }
        @Override public void close() { closed = true; }
    };

    @Test
    public void anEndingThreadLeavesTheNewerOnesSenderAndStatus() throws Exception {
        FOSendCMDThread old = new FOSendCMDThread(sender);
        old.start();
        FOSendCMDThread restarted = new FOSendCMDThread(sender);
        restarted.start();
        // Set after both threads have started; the older thread's shutdown must leave it true.
        StatusMsg.isEnablePARA = true;
        old.Stop();
        old.interrupt();
        old.join();
        assertTrue(StatusMsg.isEnablePARA);
        FOSendCMDThread.SendCMDEnablePARA();
        assertFalse(closed);
        restarted.Stop();
        restarted.interrupt();
        restarted.join();
        assertTrue(closed);
    }
}
