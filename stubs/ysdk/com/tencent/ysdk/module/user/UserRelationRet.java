// Stand-in for the YSDK's UserRelationRet: the queried user's info (called members only).
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.ePlatform;

public class UserRelationRet {
    public final ePlatform platform;
    public final String nickName;
    public final String openId;

    public UserRelationRet(ePlatform platform, String nickName, String openId) {
        this.platform = platform;
        this.nickName = nickName;
        this.openId = openId;
    }
}
