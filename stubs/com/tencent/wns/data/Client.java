/* Stand-in for the WNS client SDK: the app's identity (app id, QUA, build, release, version) given to the client. */
package com.tencent.wns.data;

public class Client {
    private int appId;
    private String qua;
    private String build;
    private int release;
    private String version;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setQUA(String qua) {
        this.qua = qua;
    }

    public String getQUA() {
        return qua;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setRelease(int release) {
        this.release = release;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
