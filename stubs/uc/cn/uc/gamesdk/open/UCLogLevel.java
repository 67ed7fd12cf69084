// Stand-in for the UC game SDK's UCLogLevel (called members only).
package cn.uc.gamesdk.open;

public enum UCLogLevel {
    DEBUG, ERROR
}
