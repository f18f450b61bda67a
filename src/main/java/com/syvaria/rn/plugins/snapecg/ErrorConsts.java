/*
 * Defines negative integer codes grouped by their leading digits. The -1xxxx codes are system
 * errors, -2xxxx device states, -3xxxx recording states and -4xxxx discovery states. Despite the
 * class name, several are plain statuses rather than errors, such as DEVICE_CONNECTED,
 * RECORD_STARTED and DISCOVERY_FINISHED. Each value is distinct, so the group can be read from the
 * number alone.
 */
package com.syvaria.rn.plugins.snapecg;

public class ErrorConsts {

    //system error
    public static final int ERROR_ALREADY_INITED = -10001;
    public static final int ERROR_UNSUPPORTED_BLUETOOTH = -10002;

    public static final int ERROR_DATA_EMPTY = -10003;

    // device status/error
    public static final int DEVICE_INTERRUPTED = -20001;
    public static final int DEVICE_CONNECTED= -20002;
    public static final int DEVICE_PLUGIN_IN = -20003;
    public static final int DEVICE_PLUGIN_OUT = -20004;
    public static final int DEVICE_READY = -20005;
    public static final int DEVICE_NOT_READY = -20006;


    // record status/error
    public static final int RECORD_START_FAILED = -30001;
    public static final int RECORD_HEART_RATE= -30002;
    public static final int RECORD_BATTERY = -30003;
    public static final int RECORD_ENDED = -30004;
    public static final int RECORD_STARTED = -30005;


    // discovery status/error
    public static final int DISCOVERY_STARTED = -40001;
    public static final int DISCOVERY_FOUND_NEW_DEVICE = -40002;
    public static final int DISCOVERY_FINISHED = -40003;

}
