/* Stand-in for the WNS client SDK: an account known to the client. */
package com.tencent.wns.data;

public class AccountInfo {
    private final String nameAccount;

    public AccountInfo(String nameAccount) {
        this.nameAccount = nameAccount;
    }

    public String getNameAccount() {
        return nameAccount;
    }
}
