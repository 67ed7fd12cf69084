/*
 * GL surface view that reports menu and back key presses to the global Lua function onKeyDown, as
 * "menu" or "back", on the GL thread.
 */
package com.prilarel.coclua;

import android.view.KeyEvent;

import org.cocos2dx.lib.CCLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {
	public LuaGLSurfaceView(Coclua activity) {
		super(activity);
		this.activity = activity;
		android.util.Log.d( "Coclua", "new LuaGLSurfaceView" );
	}
	
	private Coclua activity = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(final int pKeyCode, KeyEvent event) {
		android.util.Log.d( "Coclua", "key pressed: " + pKeyCode );
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				switch(pKeyCode) {
				case KeyEvent.KEYCODE_MENU:
					CCLuaJavaBridge.callLuaGlobalFunctionWithString( "onKeyDown", "menu" );
					break;
				
				case KeyEvent.KEYCODE_BACK:
					CCLuaJavaBridge.callLuaGlobalFunctionWithString( "onKeyDown", "back" );
					break;
				}
			}
			
		});

		// Every key, including menu and back, still goes to the base class, so its handling runs
		// as well as the Lua call; other key codes reach only the base class.
		return super.onKeyDown(pKeyCode, event);
	}
	
}
