package com.lorvinor.plugin.im;

/**
 * The app build's client type, the CLIENT_TYPE of ImBasic's environment.
 */
public enum ClientType {

    INVALID_CLIENT(-1),

    PATIENT_CLIENT(0);

    private final int value;

    ClientType(int value) {
        this.value = value;
    }

    public static ClientType typeOfValue(int value) {
        for (ClientType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return INVALID_CLIENT;
    }
}
