/*
 * Initialises the Beldelin proxy with the application object at process start.
 */
package com.prilarel.coclua;

import android.app.Application;

import com.beldelin.platform.android.BeldelinProxy;

public class MainApplication extends Application
{
	@Override
	public void onCreate()
	{
		// This runs before the base Application onCreate.
		initApp();
		super.onCreate();
	}
	
	private void initApp()
	{
		BeldelinProxy.getInstance().onCreate(this);
	}
}
