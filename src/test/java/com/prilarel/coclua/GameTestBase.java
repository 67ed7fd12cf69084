/*
 * Base for the Robolectric tests: before each test a PlatformServer is started with no release and
 * every route installed, a test may then launch Main through an ActivityController, and afterwards
 * closeMain pauses, stops and destroys it unless the test already cleared controller. The static
 * helpers read results through ShadowLog: lua() lists what the CCLuaJavaBridge tag received,
 * luaAnswer() waits for one callback's answer, and waitFor() drives the main looper while polling
 * a condition.
 */
package com.prilarel.coclua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;

/** Launches Main as the device would, with the platform server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected PlatformServer server;
    protected ActivityController<Main> controller;
    protected Main main;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        // release is reset on every start, so an update set by one test is not offered in the
        // next.
        server.release = null;
        server.routeAll();
    }

    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected Main launch() {
        // setup() runs create, start, resume and the visible step in order, as a device start
        // would.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        return main;
    }

    /** Sets a meta-data value of the installed app, as another build would have it. */
    protected static void setMeta(String key, Object value) {
        // Changes the package info held by the shadow package manager, so later meta-data reads
        // see the value; an Integer is stored as an int, anything else as its string form.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (value instanceof Integer) {
            info.applicationInfo.metaData.putInt(key, (Integer) value);
        } else {
            info.applicationInfo.metaData.putString(key, String.valueOf(value));
        }
    }

    /** Runs the main looper until the condition holds (ten seconds at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass idles the looper before checking, so queued main-thread work runs; the 20 ms
        // sleep lets background threads move on, and the assertion fails the test once ten seconds
        // pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** What the Lua side has received so far, one line a call. */
    protected static List<String> lua() {
        List<String> calls = new ArrayList<>();
        // Every call to Lua is logged under this tag, so the list is in call order for the whole
        // test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CCLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Waits for Lua function id's answer and returns it. */
    protected static String luaAnswer(int id) throws Exception {
        // Answers are logged as "function id <- value" and the part after the prefix is returned:
        // "function 6 <- true" gives "true". The first matching line wins, so an earlier answer to
        // the same id would be returned.
        final String prefix = "function " + id + " <- ";
        waitFor(() -> lua().stream().anyMatch(c -> c.startsWith(prefix)));
        for (String call : lua()) {
            if (call.startsWith(prefix)) {
                return call.substring(prefix.length());
            }
        }
        return null;
    }

    protected static boolean logged(String tag, String msg) {
        // Matches on substring, so any message under the tag that contains msg counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(msg));
    }
}
