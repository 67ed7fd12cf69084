/*
 * Calls the static methods Lua reaches on Coclua, OsCommon and LuaAdertiser and checks their
 * effects through Robolectric shadows: started intents, dialogs, the connectivity, download, alarm
 * and notification managers, and lines logged for Lua. A line "function N <- value" is the answer
 * to callback N and "release N" frees that callback; lua() and luaAnswer() read them. The download
 * tests add routes on the PlatformServer and remove them in a finally block.
 */
package com.prilarel.coclua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What Lua calls on Coclua, OsCommon and LuaAdertiser. */
public class LuaCallsTest extends GameTestBase {

    @Test
    public void openUdidIsOneIdOnEveryCall() {
        launch();
        // The id has 32 characters, and a second call returns the same string.
        String id = Coclua.getOpenUDID();
        assertEquals(32, id.length());
        assertEquals(id, Coclua.getOpenUDID());
    }

    @Test
    public void deviceFacts() {
        launch();
        // getDeviceModel joins manufacturer and model with |: ABC with X1 gives ABC|X1, while a
        // model already reading ABC X1 is returned unchanged, as is getModel.
        ShadowBuild.setManufacturer("ABC");
        ShadowBuild.setModel("X1");
        assertEquals("ABC|X1", OsCommon.getDeviceModel());
        ShadowBuild.setModel("ABC X1");
        assertEquals("ABC X1", OsCommon.getDeviceModel());
        assertEquals("ABC X1", Coclua.getModel());
        assertEquals(Build.PRODUCT, Coclua.getProduct());
        assertFalse(Coclua.isEmulator());
        assertEquals(TimeZone.getDefault().getID(), OsCommon.getTimezoneName());
        assertEquals("1.0.0", OsCommon.getVersionName());
        assertEquals("com.dp.tech.ggplay.dhjhtw", OsCommon.getPackageName());
        // getCurrentActivityName reads the top activity of the running task, so one task with Main
        // on top is set.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, Main.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertEquals(Main.class.getName(), Coclua.getCurrentActivityName());
    }

    @Test
    public void encodeAndDecodeStrings() {
        // Strings are joined with || after each one, so the empty last string leaves a trailing
        // ||; decodeStrings splits only on ||, keeping a single | inside b|c.
        assertEquals("a||b c||", Coclua.encodeStrings("a", "b c", ""));
        assertArrayEquals(new String[] {"a", "b|c", "d"}, Coclua.decodeStrings("a||b|c||d"));
    }

    @Test
    public void openUrlAndInstallApkStartViewIntents() {
        launch();
        // openUrl starts an ACTION_VIEW intent for the URL; installApk turns the path into a file
        // URI with the package-archive MIME type.
        Coclua.openUrl("http://example.invalid/news");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.invalid/news", view.getDataString());
        Coclua.installApk("/sdcard/game.apk");
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file:///sdcard/game.apk", install.getDataString());
    }

    @Test
    public void messageBoxButtonAnswersLua() {
        launch();
        // The message box's one button is the negative button; clicking it first sends an empty
        // answer to callback 5, then releases 5, and closes the dialog.
        Coclua.showMessageBox("Title", "Hello", "OK", 5, true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("function 5 <- "), lua().subList(0, 1));
        assertTrue(lua().contains("release 5"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogOkAndCancelAnswerTheirCallbackAndReleaseBoth() {
        launch();
        Coclua.showDialog("T", "Sure?", "Yes", "No", 1, 2, false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive calls callback 1, then 2 is released before 1; in the second dialog negative
        // calls 4, then 4 before 3, so the negative id is released first in both. Its lines start
        // at index 3, after the first dialog's three.
        assertEquals("[function 1 <- , release 2, release 1]", lua().toString());
        Coclua.showDialog("T", "Sure?", "Yes", "No", 3, 4, false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[function 4 <- , release 4, release 3]", lua().subList(3, 6).toString());
    }

    @Test
    public void connectionChecksFollowTheNetwork() {
        launch();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both checks are true with a connected Wi-Fi network active and false once Wi-Fi is
        // disconnected and no network is active.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        assertTrue(Coclua.isInternetConnectionAvailable());
        assertTrue(Coclua.isLocalWifiAvailable());
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(Coclua.isInternetConnectionAvailable());
        assertFalse(Coclua.isLocalWifiAvailable());
    }

    @Test
    public void downloadFileEnqueuesTellsLuaAndInstallsWhenComplete() throws Exception {
        launch();
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // With no resolvable download UI activity, downloadFile enqueues nothing and sends Lua
        // nothing.
        Coclua.downloadFile("http://127.0.0.1/game.apk", "game.apk", "Game", "update", 8);
        assertEquals("no download UI, nothing happens", 0, shadowOf(manager).getRequestCount());
        assertTrue(lua().isEmpty());

        // Registering a launcher activity for the downloads UI package makes the same call enqueue
        // one request and answer callback 8 at once with an empty value.
        Intent list = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.providers.downloads.ui";
        info.activityInfo.name = "DownloadList";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(list, info);
        Coclua.downloadFile("http://127.0.0.1/game.apk", "game.apk", "Game", "update", 8);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals("function 8 <- ", lua().get(0));
        // Marking request 0 successful and broadcasting completion for id 0 makes the app start an
        // install intent for the file of that name in the public Downloads directory.
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertEquals(Uri.fromFile(downloaded), install.getData());
    }

    @Test
    public void httpDownloadFollowsRedirectsAndAnswersLua() throws Exception {
        // /files/moved answers 302 pointing to /files/game.bin, so downloadFileHttp must follow
        // the redirect to write the bytes.
        server.http.createContext("/files/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + standin.PlatformServer.PORT + "/files/game.bin");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.http.createContext("/files/game.bin", exchange -> {
            byte[] body = "game bytes".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        try {
            launch();
            String base = "http://127.0.0.1:" + standin.PlatformServer.PORT + "/files/";
            File target = new File(main.getCacheDir(), "game.bin");
            assertTrue(Coclua.downloadFileHttp(base + "moved", target.getPath()));
            assertEquals("game bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
            // A missing path returns false; asyncDownloadFile reports the same outcome to Lua as
            // the string true or false for its callback id.
            assertFalse(Coclua.downloadFileHttp(base + "missing", target.getPath() + ".2"));
            Coclua.asyncDownloadFile(base + "game.bin", new File(main.getCacheDir(), "again.bin").getPath(), 6);
            assertEquals("true", luaAnswer(6));
            Coclua.asyncDownloadFile(base + "missing", new File(main.getCacheDir(), "none.bin").getPath(), 7);
            assertEquals("false", luaAnswer(7));
        } finally {
            server.http.removeContext("/files/moved");
            server.http.removeContext("/files/game.bin");
        }
    }

    @Test
    public void trackEventAndPaymentReachTheAdvertiserHandler() {
        launch();
        // Both calls reach SdkController's advertiser methods, which Coclua holds as its
        // advertiser handler, and are checked by their log lines.
        LuaAdertiser.trackEvent("level_up", "{\"level\":3}");
        SDKBeldelin.trackPayment("gems", 6.0f, "order-1");
        assertTrue(logged(SdkController.class.getCanonicalName(), "advertiserTrackEvent"));
        assertTrue(logged(SdkController.class.getCanonicalName(), "advertiserTrackPayment"));
    }

    @Test
    public void noticeIsPostedAfterItsSeconds() {
        launch();
        long before = System.currentTimeMillis();
        // The delay is given in seconds as a string: 3 schedules the alarm 3000 ms after the call,
        // bounded by the times taken before and after it, and no notification exists yet.
        OsCommon.showNotice("3", "Your energy is full", 7, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 3000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3000);
        NotificationManager notices = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notices).getNotification(7));
        // Starting PollingService with the alarm's saved intent is what posts notification 7,
        // titled with the app name and carrying the notice text.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(PollingService.class, fired).create().startCommand(0, 1);
        Notification notice = shadowOf(notices).getNotification(7);
        assertEquals("Your energy is full", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Coclua", notice.extras.getString(Notification.EXTRA_TITLE));
    }
}
