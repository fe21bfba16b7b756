/* Stand-in for the WNS client SDK: signs in and carries each command to the app's server replacement.
 * Wire format: a command is an HTTP POST to <server>/wns/<command> (e.g. /wns/picshow.getresource) whose
 * body is the bytes the task packed (for picshow.* commands the JCE CommInterfaceReq around the JSON
 * params), with headers "Wns-Qua: <QUA>" and, when signed in and the command is not anonymous,
 * "Wns-Uin: <uin>". A 200 reply's body is the reply bytes (the JCE CommInterfaceRsp); any other status is
 * a WNS error whose code is the reply header "Wns-Code", else the status.
 * <server> is the system property wns.server, else the address given to setDebugIp, else
 * http://127.0.0.1:18080. Sign-in is local: an account with a non-empty password signs in with fresh
 * random tickets kept in the "wns_client" preferences; an empty password, or another password than the one the
 * account first signed in with on this device, fails with Error.PASSWORD. */
package com.tencent.wns.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Error;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;

public class WnsClient {
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080";

    private static Context sContext;
    private final SharedPreferences prefs;
    private final Client client;
    private volatile String debugServer;

    /** A failed command: its WNS error code, with the code's message. */
    public static class WnsException extends Exception {
        public final int code;

        public WnsException(int code) {
            super(Error.getErrorMessage(code));
            this.code = code;
        }
    }

    public WnsClient(Context context, Client client) {
        sContext = context.getApplicationContext();
        prefs = sContext.getSharedPreferences("wns_client", Context.MODE_PRIVATE);
        this.client = client;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Sends commands to host:port unless the wns.server setting names the server. */
    public void setDebugIp(String hostPort) {
        debugServer = "http://" + hostPort;
    }

    private String server() {
        return System.getProperty("wns.server", debugServer != null ? debugServer : DEFAULT_SERVER);
    }

    /** Signs the account in; returns 0 or the error code. */
    public synchronized int login(String account, String password) {
        if (password == null || password.length() == 0 || !prefs.getString("pwd_" + account, password).equals(password)) {
            return Error.PASSWORD;
        }
        SharedPreferences.Editor e = prefs.edit().putString("uin", account).putString("last", account)
                .putString("pwd_" + account, password);
        for (String key : new String[] { "a2", "b2", "b2gt", "sid" }) {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            e.putString(key, Base64.encodeToString(b, Base64.NO_WRAP));
        }
        e.commit();
        return 0;
    }

    public synchronized void logout() {
        prefs.edit().remove("uin").remove("a2").remove("b2").remove("b2gt").remove("sid").commit();
    }

    /** The signed-in account, or null. */
    public String getUin() {
        return prefs.getString("uin", null);
    }

    /** The account that signed in last, signed out or not; null if none ever did. */
    public AccountInfo getLastAccount() {
        String last = prefs.getString("last", null);
        return last == null ? null : new AccountInfo(last);
    }

    private byte[] key(String name) {
        String v = prefs.getString(name, null);
        return v == null ? null : Base64.decode(v, Base64.NO_WRAP);
    }

    public A2Ticket getA2Ticket() {
        byte[] a2 = key("a2");
        return a2 == null ? null : new A2Ticket(a2);
    }

    public B2Ticket getB2Ticket() {
        byte[] b2 = key("b2");
        return b2 == null ? null : new B2Ticket(b2, key("b2gt"));
    }

    public String getSid() {
        return prefs.getString("sid", null);
    }

    /** Sends one command and returns the reply bytes; blocks up to timeoutMs for each of connect and read. */
    public byte[] send(String command, byte[] data, int timeoutMs, boolean anonymous) throws WnsException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server() + "/wns/" + command).openConnection();
            c.setConnectTimeout(timeoutMs);
            c.setReadTimeout(timeoutMs);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setRequestProperty("Wns-Qua", client.getQUA());
            String uin = getUin();
            if (uin != null && !anonymous) {
                c.setRequestProperty("Wns-Uin", uin);
            }
            OutputStream out = c.getOutputStream();
            out.write(data);
            out.close();
            int status = c.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                int code = c.getHeaderFieldInt("Wns-Code", status);
                c.disconnect();
                throw new WnsException(code);
            }
            InputStream in = c.getInputStream();
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        } catch (SocketTimeoutException e) {
            throw new WnsException(Error.TIMEOUT);
        } catch (IOException e) {
            WnsClientLog.w("WnsClient", command + " failed", e);
            throw new WnsException(Error.NETWORK);
        }
    }
}
