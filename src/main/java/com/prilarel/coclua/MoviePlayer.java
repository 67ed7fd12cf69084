/*
 * Keeps one VideoView for the whole process, built with the context passed to the first
 * getInstance call; contexts passed later are ignored. stop does nothing before an instance
 * exists.
 */
package com.prilarel.coclua;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

/**
 * The game's one movie view, hidden until a movie plays.
 */
public class MoviePlayer extends VideoView {
	private static MoviePlayer instance;

	private MoviePlayer(Context context) {
		super(context);
	}

	public static MoviePlayer getInstance(Context context) {
		if (instance == null) {
			instance = new MoviePlayer(context);
		}
		return instance;
	}

	public static void stop() {
		if (instance != null) {
			instance.stopPlayback();
			instance.setVisibility(View.INVISIBLE);
		}
	}
}
