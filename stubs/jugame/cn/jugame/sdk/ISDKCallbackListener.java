// Stand-in for the Jugame SDK's ISDKCallbackListener (called members only).
package cn.jugame.sdk;

public interface ISDKCallbackListener<T> {
    void callback(int status, T data);
}
