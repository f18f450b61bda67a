/* Stand-in for the ECG recorder SDK (com.mhealth365.osdk), which no registry serves: only the members this project calls. */
package com.mhealth365.osdk.beans;

/** The account to register; userName and password are required. */
public class RegisterInfo {
    /** checkParams' code for a missing user name or password. */
    public static final int ERROR_PARAMS = 30002;

    public String userName;
    public String password;
    public int age;
    public String sex;
    public String phone;
    public String email;

    /** 0 when the required fields are there, else ERROR_PARAMS. */
    public int checkParams() {
        return isEmpty(userName) || isEmpty(password) ? ERROR_PARAMS : 0;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
