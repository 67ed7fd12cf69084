// Stand-in for the Snail SDK's payment callback (called members only).
package com.snailgame.mobilesdk;

public interface OnPayProcessListener {
    void finishPayProcess(int payErrCode);
}
