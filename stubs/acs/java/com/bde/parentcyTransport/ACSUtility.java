/* Stand-in for the BLE serial module library (com.bde.parentcyTransport), which is not served, and for the device
 * behind it: a simulated pulse oximeter. Once its port is open it sends the bytes of the file that the system
 * property acs.device names (hex bytes, '#' starts a comment) in BLE-sized packets, and records what it is sent.
 * It holds no readings of its own. Only the members this project calls. */
package com.bde.parentcyTransport;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ACSUtility {
    /** Bytes in one BLE notification. */
    private static final int PACKET = 20;

    public interface IACSUtilityCallback {
        void didClosePort(blePort port);

        void didFinishedEnumPorts();

        void didFoundPort(blePort port);

        void didOpenPort(blePort port, Boolean success);

        void didPackageReceived(blePort port, byte[] data);

        void didPackageSended(boolean success);

        void heartbeatDebug();

        void utilReadyForUse();
    }

    /** A serial port of the module: one BLE device, by address. */
    public static class blePort {
        public final String address;

        public blePort(String address) {
            this.address = address;
        }
    }

    /** Each packet written to the open port, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final IACSUtilityCallback callback;
    private volatile blePort opened;

    public ACSUtility(Context context, IACSUtilityCallback callback) {
        this.callback = callback;
    }

    /** There is no radio here: a scan finds no ports. */
    public void enumAllPorts(float seconds) {
        callback.didFinishedEnumPorts();
    }

    public void stopEnum() {
    }

    public void openPort(String address) {
        openPort(new blePort(address));
    }

    /** Opens the port to the simulated oximeter, which then sends its file's bytes. */
    public void openPort(blePort port) {
        byte[] bytes;
        try {
            bytes = deviceBytes();
        } catch (IOException e) {
            bytes = null;
        }
        if (bytes == null || !BluetoothAdapter.checkBluetoothAddress(port.address)) {
            callback.didOpenPort(port, false);
            return;
        }
        opened = port;
        callback.didOpenPort(port, true);
        for (int i = 0; i < bytes.length && opened == port; i += PACKET) {
            callback.didPackageReceived(port, Arrays.copyOfRange(bytes, i, Math.min(i + PACKET, bytes.length)));
        }
    }

    public boolean isPortOpened(blePort port) {
        return port != null && opened == port;
    }

    public void writePort(byte[] value) {
        boolean open = opened != null;
        if (open) {
            received.add(value.clone());
        }
        callback.didPackageSended(open);
    }

    public void closePort() {
        blePort port = opened;
        opened = null;
        if (port != null) {
            callback.didClosePort(port);
        }
    }

    public void closeACSUtility() {
        closePort();
    }

    /** The bytes the device sends: the file that acs.device names, hex pairs separated by white space. */
    private static byte[] deviceBytes() throws IOException {
        String file = System.getProperty("acs.device");
        if (file == null) {
            return new byte[0];
        }
        List<Byte> bytes = new ArrayList<Byte>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            int comment = line.indexOf('#');
            for (String hex : (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+")) {
                if (!hex.isEmpty()) {
                    bytes.add((byte) Integer.parseInt(hex, 16));
                }
            }
        }
        byte[] result = new byte[bytes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }
}
