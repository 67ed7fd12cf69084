// Stand-in for the Snail SDK's login callback (called members only).
package com.snailgame.mobilesdk;

public interface OnLoginProcessListener {
    void finishLoginProcess(int loginCode);
}
