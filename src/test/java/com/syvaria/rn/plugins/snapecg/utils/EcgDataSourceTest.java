/*
 * Checks EcgDataSource windowing over packages of 3 and 4 samples; the results fit two samples per
 * second. getInterceptEcgData(1, 2) starts at index 2 and takes four samples, (2, 5) stops at the
 * last sample, and (4, 1) starts past the end and gives an empty array.
 */
package com.syvaria.rn.plugins.snapecg.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EcgDataSourceTest {

    @Test
    public void interceptWindowStartsAtItsSecondAndStopsAtTheEnd() {
        EcgDataSource source = new EcgDataSource(0, 2);
        source.addPackage(new int[]{1, 2, 3});
        source.addPackage(new int[]{4, 5, 6, 7});
        assertArrayEquals(new int[]{3, 4, 5, 6}, source.getInterceptEcgData(1, 2));
        assertArrayEquals(new int[]{5, 6, 7}, source.getInterceptEcgData(2, 5));
        assertArrayEquals(new int[0], source.getInterceptEcgData(4, 1));
    }
}
