// Stand-in for the UC game SDK's UCOrientation (called members only).
package cn.uc.gamesdk.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
