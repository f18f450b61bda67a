/* Stand-in for the ECG recorder SDK (com.mhealth365.osdk), which no registry serves: only the members this project calls. */
package com.mhealth365.osdk.beans;

/** Why the account service refused a registration. */
public class RegisterErr {
    public int code;

    public RegisterErr(int code) {
        this.code = code;
    }
}
