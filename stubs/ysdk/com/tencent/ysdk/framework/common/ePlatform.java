// Stand-in for the YSDK's ePlatform (called members only).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ,
    WX
}
