/* Stand-in for the ECG recorder SDK (com.mhealth365.osdk), which no registry serves: only the members this project calls. */
package com.mhealth365.osdk.beans;

/** Why the account service refused a login. */
public class LoginErr {
    public int code;

    public LoginErr(int code) {
        this.code = code;
    }
}
