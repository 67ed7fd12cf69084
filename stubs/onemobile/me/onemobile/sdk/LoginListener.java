// Stand-in for the OneMobile SDK's LoginListener (called members only).
package me.onemobile.sdk;

import me.onemobile.sdk.bean.AuthInfo;

public interface LoginListener {
    void onSucceeded(String uid, String token, AuthInfo authInfo);

    void onSucceeded(String uid, String token);

    void onFailed(int code);

    void onCanceled();
}
