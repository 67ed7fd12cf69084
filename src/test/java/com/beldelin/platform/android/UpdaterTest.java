/*
 * Checks that after the player puts off an optional update offered during init, a manual check
 * through BeldelinUpdater offers it again and reports the choice to its listener. The release
 * served by PlatformServer is set before launch, so init already sees version 1.0.1 with
 * force_update false.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.prilarel.coclua.GameTestBase;
import com.prilarel.coclua.SDKBeldelin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check that the platform SDK runs again by hand. */
public class UpdaterTest extends GameTestBase {

    /**
     * Waits until the latest alert dialog is neither shown nor a ProgressDialog, so a progress
     * dialog during the check is skipped and the offer already handled is not returned again; null
     * accepts any dialog.
     */
    private static AlertDialog updateDialogOtherThan(Dialog shown) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != shown
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void manualCheckAfterAPutOffUpdateOffersItAgainAndAnswers() throws Exception {
        server.release = new JSONObject().put("last_version", "1.0.1").put("force_update", false)
                .put("update_type", 0).put("update_url", "http://127.0.0.1/store").put("update_notice", "Bigger maps");
        launch();
        SDKBeldelin.init("game", "key", "", "p", "a", 0f);
        // The first offer comes from init itself; its negative button puts the update off.
        AlertDialog offered = updateDialogOtherThan(null);
        offered.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> answers = new ArrayList<>();
        BeldelinUpdater.getInstance().checkUpdateManually(main, (code, msg) -> answers.add(code));
        // Putting off the second offer answers the manual listener with code 1.
        updateDialogOtherThan(offered).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> answers.size() == 1);
        assertEquals(1, (int) answers.get(0));
    }
}
