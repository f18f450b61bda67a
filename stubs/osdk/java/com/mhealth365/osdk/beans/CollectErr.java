/* Stand-in for the ECG recorder SDK (com.mhealth365.osdk), which no registry serves: only the members this project calls. */
package com.mhealth365.osdk.beans;

/** Why a record could not start or the device is not ready. */
public class CollectErr {
    public int code;

    public CollectErr(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
