// Stand-in for the Snail SDK's app info (called members only).
package com.snailgame.mobilesdk.entry;

public class SnailAppInfo {
    private int appId;
    private String appKey;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
