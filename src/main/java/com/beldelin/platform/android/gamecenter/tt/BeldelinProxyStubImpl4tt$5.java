package com.beldelin.platform.android.gamecenter.tt;

import com.beldelin.platform.android.Beldelin;
import com.wett.cooperation.container.SdkCallback;

/**
 * Uninit result handler for exit. Code 0 means TT has shut down, so the game exits. Any other
 * code hands the exit back to the game's own dialog.
 */
final class BeldelinProxyStubImpl4tt$5 extends SdkCallback<String> {
    private final Beldelin.ExitCallback exitCallback;

    BeldelinProxyStubImpl4tt$5(Beldelin.ExitCallback exitCallback) {
        super();
        this.exitCallback = exitCallback;
    }

    @Override
    protected final boolean onResult(int result, String msg) {
        if (result == 0) {
            exitCallback.exit();
        } else {
            exitCallback.onNodialog();
        }
        return false;
    }
}
