// Stand-in for the Jugame SDK's SDKOrientation (called members only).
package cn.jugame.sdk;

public enum SDKOrientation {
    PORTRAIT, LANDSCAPE
}
