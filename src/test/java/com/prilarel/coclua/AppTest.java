/*
 * Drives Main and SplashScreen through Robolectric to check start-up, the view layout, how
 * lifecycle and key events are passed on, and finishing. Each test launches Main through
 * GameTestBase, whose closeMain tears the controller down afterwards unless a test has already
 * cleared it. Results are read from Coclua's static fields, the view tree, and ShadowLog tags
 * written by SdkController, SDKBeldelin, the plug-in and Lua.
 */
package com.prilarel.coclua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Start, splash, lifecycle, keys, finishing and the game view. */
public class AppTest extends GameTestBase {

    @Test
    public void startBuildsTheGameViewAndHandsMainOn() {
        launch();
        // The content frame's first child holds the game views in a fixed order: an invisible
        // MoviePlayer, the Cocos2dxEditText, then the GL surface view.
        ViewGroup frame = (ViewGroup) main.findViewById(android.R.id.content);
        ViewGroup game = (ViewGroup) frame.getChildAt(0);
        assertTrue(game.getChildAt(0) instanceof MoviePlayer);
        assertEquals(View.INVISIBLE, game.getChildAt(0).getVisibility());
        assertTrue(game.getChildAt(1) instanceof Cocos2dxEditText);
        assertSame(main.getGLSurfaceView(), game.getChildAt(2));
        // Launch fills Coclua's static context and app facts and installs SdkController's
        // singleton as the advertiser handler.
        assertSame(main, Coclua.context);
        assertEquals("1.0.0", Coclua.versionName);
        assertEquals("com.dp.tech.ggplay.dhjhtw", Coclua.packageId);
        assertEquals("Coclua", Coclua.appName);
        assertNotEquals(-1, Coclua.appIconId);
        assertSame(SdkController.getInstance(), Coclua.getAdvertiserHandler());
        // The plug-in's onCreate line shows the application class has reached it by the time Main
        // is up.
        assertTrue("MainApplication reaches the plug-in", logged("KunlunProxyStubImpl4aligames", "onCreate"));
    }

    @Test
    public void splashStartsCocluaAfterTwoSeconds() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash finishes between 1.9 and 2.1 seconds of looper time: after 1900 ms it still
        // runs, after 200 ms more it has finished and started Coclua.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.get().isFinishing());
        assertEquals(Coclua.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lifecycleReachesTheSdkAndPauseStopsTheMovie() {
        launch();
        // The movie is made visible first so pausing can be seen to hide it.
        MoviePlayer.getInstance(main).setVisibility(View.VISIBLE);
        controller.newIntent(new Intent("game.NEW_INTENT"));
        Intent pick = new Intent(Intent.ACTION_PICK);
        main.startActivityForResult(pick, 1);
        shadowOf(main).receiveResult(pick, 0, null);
        controller.pause();
        assertEquals(View.INVISIBLE, MoviePlayer.getInstance(main).getVisibility());
        // onBackPressed leaves Main running.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        controller.stop().restart().stop().destroy();
        // Cleared so closeMain does not pause and destroy an activity already destroyed here.
        controller = null;
        // SdkController must log every step; SDKBeldelin and the plug-in are checked for smaller
        // sets of steps.
        for (String step : new String[] {"onStart", "onResume", "onNewIntent", "onActivityResult", "onPause", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(step, logged(SdkController.class.getCanonicalName(), step));
        }
        for (String step : new String[] {"onStart", "onResume", "onPause", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(step, logged("SDKBeldelin", step));
        }
        for (String step : new String[] {"onResume", "onPause", "onRestart", "onDestroy"}) {
            assertTrue(step, logged("KunlunProxyStubImpl4aligames", step));
        }
    }

    @Test
    public void menuAndBackKeysCallLuaOnKeyDown() {
        launch();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Only MENU and BACK reach Lua; KEYCODE_A adds no line, so exactly two are expected.
        assertEquals(2, lua().size());
        assertTrue(lua().contains("global onKeyDown <- menu"));
        assertTrue(lua().contains("global onKeyDown <- back"));
    }

    @Test
    public void finishActivitiesFinishesEveryRegisteredActivity() {
        launch();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        // Finishes Main and also a SplashScreen that was only created, never started.
        Coclua.finishActivities();
        assertTrue(main.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void hideShowAndReinitTheGameView() {
        launch();
        main.hideViews();
        assertEquals(View.INVISIBLE, main.getGLSurfaceView().getVisibility());
        main.showViews();
        assertEquals(View.VISIBLE, main.getGLSurfaceView().getVisibility());
        // reinit logs through Cocos2dxRenderer and leaves the GL surface view inside the content
        // frame's first child.
        main.reinit();
        assertTrue(logged("Cocos2dxRenderer", "reinit"));
        assertSame(main.getGLSurfaceView().getParent(), ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
    }
}
