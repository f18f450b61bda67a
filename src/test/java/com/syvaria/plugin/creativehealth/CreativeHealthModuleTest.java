/*
 * Drives the CreativeHealth native module for a Bluetooth LE oximeter through the bridge: init,
 * connect, isConnected and disConnect. It checks both the promise results and the
 * DeviceInfoUpdateEvent events the module emits. Setup enables the BLE system feature and writes
 * two hex frame lines to a file whose path goes into the acs.device property. tearDown disconnects
 * and clears that property after every test. Link state is read from the newest
 * ConnectStatusUpdate event, and readings from OxygenUpdate events.
 */
package com.syvaria.plugin.creativehealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.ble.service.BLEManager;
import com.facebook.react.bridge.ReadableMap;
import com.syvaria.android.RNReactNativeAndroidPackage;
import com.syvaria.testing.Bridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The oximeter's jobs, through the app's package as the host joins it, with the acs stand-in's oximeter. */
@RunWith(RobolectricTestRunner.class)
public class CreativeHealthModuleTest {
    /**
     * The only field connect needs. An empty object is rejected with 10001.
     */
    private static final JSONObject ADDRESS = new JSONObject(Map.of("address", "00:11:22:33:44:55"));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        // Enables the BLE feature on Robolectric's package manager before the Bridge is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        File frames = folder.newFile("frames");
        // SpO2 98, PR 66, PI 3.0, battery 2.9; then SpO2 94, PR 80, PI 1.0
        Files.write(frames.toPath(), ("AA 55 0F 08 01 62 42 00 1E 00 1D 45\n"
                + "AA 55 0F 08 01 5E 50 00 0A 00 1D FE\n").getBytes());
        // Set before the Bridge exists, so it is in place for every module call.
        System.setProperty("acs.device", frames.getPath());
        bridge = new Bridge(new RNReactNativeAndroidPackage());
    }

    @After
    public void tearDown() throws Exception {
        // Stops the oximeter's threads
        bridge.call("CreativeHealth", "disConnect");
        System.clearProperty("acs.device");
    }

    private boolean connected() throws Exception {
        return bridge.call("CreativeHealth", "isConnected").map().getBoolean("connected");
    }

    private String lastStatus() {
        List<ReadableMap> status = bridge.events("DeviceInfoUpdateEvent", "ConnectStatusUpdate");
        // Takes the status from the newest ConnectStatusUpdate payload, and throws if none was
        // emitted.
        return status.get(status.size() - 1).getMap("payload").getString("status");
    }

    @Test
    public void initResolvesAndRejectsWithoutAnAdapter() throws Exception {
        assertTrue(bridge.call("CreativeHealth", "init").map().getBoolean("success"));
        // With Bluetooth reported unsupported, init rejects with 10000.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("10000", bridge.call("CreativeHealth", "init").code);
    }

    @Test
    public void connectReportsConnectedThenEachParameterFrame() throws Exception {
        bridge.call("CreativeHealth", "init");
        assertEquals("10001", bridge.call("CreativeHealth", "connect", new JSONObject()).code);
        assertTrue(bridge.call("CreativeHealth", "connect", ADDRESS).map().getBoolean("success"));
        // Half a second of real and looper time passes for the frames to be read in the
        // background.
        bridge.waitFor(500);
        assertEquals("connected", lastStatus());
        List<ReadableMap> readings = bridge.events("DeviceInfoUpdateEvent", "OxygenUpdate");
        // One OxygenUpdate per frame line in the file, so two here.
        assertEquals(2, readings.size());
        ReadableMap first = readings.get(0).getMap("payload");
        assertEquals(98, first.getInt("nSpO2"));
        assertEquals(66, first.getInt("nPR"));
        assertEquals(3.0, first.getDouble("fPI"), 1e-6);
        assertEquals(2.9, first.getDouble("nPower"), 1e-6);
        assertEquals(94, readings.get(1).getMap("payload").getInt("nSpO2"));
        // The oximeter was asked for its parameters
        byte[] paramOn = {(byte) 0xAA, 0x55, 0x0F, 0x03, (byte) 0x84, 0x01, (byte) 0xE0};
        // The exact command bytes must appear among those recorded as written to the device.
        assertTrue(BLEManager.mBleHelper.acsUtility.received.stream().anyMatch(sent -> Arrays.equals(sent, paramOn)));
    }

    @Test
    public void isConnectedFollowsTheLink() throws Exception {
        bridge.call("CreativeHealth", "init");
        assertFalse(connected());
        bridge.call("CreativeHealth", "connect", ADDRESS);
        // connected is already true right after connect returns, without any waiting.
        assertTrue(connected());
    }

    @Test
    public void disConnectRejectsUntilConnectedThenReportsDisconnected() throws Exception {
        bridge.call("CreativeHealth", "init");
        // disConnect before any connection rejects with 10002.
        assertEquals("10002", bridge.call("CreativeHealth", "disConnect").code);
        bridge.call("CreativeHealth", "connect", ADDRESS);
        assertTrue(bridge.call("CreativeHealth", "disConnect").map().getBoolean("success"));
        assertEquals("disconnected", lastStatus());
        assertFalse(connected());
    }

    @Test
    public void aDestroyedInstanceStopsListening() throws Exception {
        bridge.call("CreativeHealth", "init");
        // Calls the teardown hook directly, as React would when the instance is destroyed.
        bridge.context.getNativeModule(CreativeHealthModule.class).onCatalystInstanceDestroy();
        // A GATT-connected broadcast run by idle afterwards yields no ConnectStatusUpdate, so the
        // module no longer reacts to it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BLEManager.ACTION_GATT_CONNECTED));
        bridge.idle();
        assertTrue(bridge.events("DeviceInfoUpdateEvent", "ConnectStatusUpdate").isEmpty());
    }
}
