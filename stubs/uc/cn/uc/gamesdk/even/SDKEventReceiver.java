// Stand-in for the UC game SDK's SDKEventReceiver (called members only).
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver {
}
