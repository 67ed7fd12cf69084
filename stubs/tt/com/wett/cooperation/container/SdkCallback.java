// Stand-in for the TT SDK's SdkCallback (called members only).
package com.wett.cooperation.container;

public abstract class SdkCallback<T> {
    protected abstract boolean onResult(int result, T msg);
}
