/* Stand-in for the WNS client SDK: the client's error codes and their messages. */
package com.tencent.wns.data;

public class Error {
    /** Wrong account or password (the app's ERROR_UIN_PASSWD_CHANGED). */
    public static final int PASSWORD = -103;
    public static final int NETWORK = 515;
    public static final int TIMEOUT = 516;
    public static final int NOT_LOGGED_IN = 533;
    public static final int NEED_VERIFY_CODE = 1001;
    public static final int NO_VERIFY_CODE = 1002;

    public static String getErrorMessage(int code) {
        switch (code) {
        case PASSWORD: return "Wrong account or password";
        case NETWORK: return "Network unavailable";
        case TIMEOUT: return "Request timed out";
        case NOT_LOGGED_IN: return "Not signed in";
        case NEED_VERIFY_CODE: return "Enter the verification code";
        case NO_VERIFY_CODE: return "No verification code was requested";
        default: return "WNS error " + code;
        }
    }
}
