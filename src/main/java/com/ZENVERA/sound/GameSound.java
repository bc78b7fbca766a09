/*
 * Keeps one static MediaPlayer for the whole app: PlayBG plays a raw sound once, PlayLoopBG
 * repeats it, and StopBG stops and releases whatever is playing. Every public entry is
 * synchronized on the class, and the completion listener takes the same lock, so the field only
 * changes under it.
 */
package com.ZENVERA.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one sound at a time; starting a sound stops the one before it.
 */
public class GameSound {
	
	private static MediaPlayer mPlayer;
	
	public static synchronized void PlayBG(Context context, int rawId) {
		play(context, rawId, false);
	}
	
	public static synchronized void PlayLoopBG(Context context, int rawId) {
		play(context, rawId, true);
	}
	
	public static synchronized void StopBG() {
		if(mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	private static void play(Context context, int rawId, boolean loop) {
		StopBG();
		// The application context keeps the player from holding on to the screen that asked for
		// the sound.
		final MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), rawId);
		// create returns null when the sound cannot be opened; the screen goes on silently.
		if(player == null) {
			Log.d("GameSound", "cannot play " + rawId);
			return;
		}
		player.setLooping(loop);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized(GameSound.class) {
					// The field is cleared only while it still holds this player, so a newer sound
					// started meanwhile is kept; the finished player is released either way.
					if(mPlayer == mp)
						mPlayer = null;
				}
				mp.release();
			}
		});
		mPlayer = player;
		player.start();
	}
}
