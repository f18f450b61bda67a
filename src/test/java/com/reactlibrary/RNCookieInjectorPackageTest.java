/*
 * Checks that syncCookies on the RNCookieInjector module, called with no arguments through a
 * Bridge holding only its package, resolves with null.
 */
package com.reactlibrary;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvaria.testing.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNCookieInjectorPackageTest {

    @Test
    public void syncCookiesResolvesNull() throws Exception {
        Bridge bridge = new Bridge(new RNCookieInjectorPackage());
        Bridge.Result result = bridge.call("RNCookieInjector", "syncCookies");
        assertTrue(result.resolved);
        assertNull(result.value);
    }
}
