/*
 * Holds one oximeter reading, which the callback fills and fireDeviceInfoEvent reads.
 */
package com.syvaria.plugin.creativehealth;

public class DeviceInfo {
    int nSpO2;
    int nPR;
    float fPI;
    float nPower;
    boolean nStatus;
    int nMode;
}
