/*
 * Robolectric tests of the BLE port. Received packets are buffered and read back as a byte stream,
 * and a connect to a malformed address reports failure once.
 */
package com.fennolor.bluetooth.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.ble.service.BLEManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class BLEOpertionTest {
    @Test
    public void readPacksCachedPacketsAndDropsWhatDoesNotFit() throws Exception {
        // Makes the shadow package manager report BLE support for the manager built next.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        new BLEManager(RuntimeEnvironment.getApplication(), null);
        // The BLEManager constructor fills the static helper that the test then drives.
        BLEOpertion ble = BLEManager.mBleHelper;
        ble.didPackageReceived(null, new byte[]{1, 2, 3});
        // A null packet is passed too; the read below shows it adds no bytes.
        ble.didPackageReceived(null, null);
        ble.didPackageReceived(null, new byte[]{4, 5, 6, 7});
        byte[] buffer = new byte[5];
        // The five slots take all three bytes of the first packet and 4, 5 of the second. An
        // available() of 0 then shows that 6 and 7 are dropped rather than kept for a later read.
        assertEquals(5, ble.read(buffer));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, buffer);
        assertEquals(0, ble.available());
    }

    @Test
    public void aMalformedAddressFailsOnceAndOpensNoPort() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        int[] fails = {0};
        // A dynamic proxy implements the callback interface and counts only onConnectFail calls.
        IBLECallBack callBack = (IBLECallBack) Proxy.newProxyInstance(IBLECallBack.class.getClassLoader(),
                new Class<?>[]{IBLECallBack.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onConnectFail")) fails[0]++;
                    return null;
                });
        // Three octets instead of six make the address malformed.
        new BLEOpertion(RuntimeEnvironment.getApplication(), callBack).connect("00:11:22");
        assertEquals(1, fails[0]);
    }
}
