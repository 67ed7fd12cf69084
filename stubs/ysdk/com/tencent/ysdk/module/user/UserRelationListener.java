// Stand-in for the YSDK's user relation listener (called members only).
package com.tencent.ysdk.module.user;

public interface UserRelationListener {
    void OnRelationNotify(UserRelationRet ret);
}
