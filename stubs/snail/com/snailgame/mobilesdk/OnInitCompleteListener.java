// Stand-in for the Snail SDK's init callback (called members only).
package com.snailgame.mobilesdk;

public interface OnInitCompleteListener {
    void onComplete(int initCode);
}
