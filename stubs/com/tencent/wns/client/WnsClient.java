/* Stand-in for the WNS client SDK: signs in and carries each command to the app's server replacement.
 * Wire format: a command is an HTTP POST to <server>/wns/<command> (e.g. /wns/picshow.getresource) whose
 * body is the bytes the task packed (for picshow.* commands the JCE CommInterfaceReq around the JSON
 * params), with headers "Wns-Qua: <QUA>" and, when signed in and the command is not anonymous,
 * "Wns-Uin: <uin>". A 200 reply's body is the reply bytes (the JCE CommInterfaceRsp); any other status is
 * a WNS error whose code is the reply header "Wns-Code", else the status.
 * <server> is the system property wns.server, else the address given to setDebugIp, else
 * http://127.0.0.1:18080. Sign-in is local: an account with a non-empty password signs in with fresh
 * random tickets kept in the "wns_client" preferences; an empty password, or another password than the one the
 * account first signed in with on this device, fails with Error.PASSWORD; after that other one, the account's next
 * sign-in asks for a verification code (Error.NEED_VERIFY_CODE), drawn in a PNG, and completes when verify gets it. */
package com.tencent.wns.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.Client;
import com.tencent.wns.data.Error;

import java.io.ByteArrayOutputStream;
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
    /** The password of the sign-in waiting for its verification code. */
    private String pendingPassword;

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
        if (password == null || password.length() == 0) {
            return Error.PASSWORD;
        }
        if (!prefs.getString("pwd_" + account, password).equals(password)) {
            newVerifyCode(account);
            return Error.PASSWORD;
        }
        if (prefs.contains("code_" + account)) {
            pendingPassword = password;
            return Error.NEED_VERIFY_CODE;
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

    /** Checks the code asked for: right, it finishes the waiting sign-in; wrong, it asks for a new one. */
    public synchronized int verify(String account, String code) {
        String asked = prefs.getString("code_" + account, null);
        if (asked == null || pendingPassword == null) {
            return Error.NO_VERIFY_CODE;
        }
        if (!asked.equalsIgnoreCase(code.trim())) {
            newVerifyCode(account);
            return Error.NEED_VERIFY_CODE;
        }
        prefs.edit().remove("code_" + account).commit();
        return login(account, pendingPassword);
    }

    /** Asks the account for a new four-digit code. */
    public synchronized void newVerifyCode(String account) {
        prefs.edit().putString("code_" + account, String.valueOf(1000 + new SecureRandom().nextInt(9000))).commit();
    }

    /** The code asked of the account, drawn in a PNG; null if none is asked. */
    public synchronized byte[] getVerifyPicture(String account) {
        String code = prefs.getString("code_" + account, null);
        if (code == null) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(28);
        c.drawText(code, 20, 30, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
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
