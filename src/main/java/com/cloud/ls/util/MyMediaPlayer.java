package com.cloud.ls.util;

import android.media.MediaPlayer;

/**
 * Plays voice records on a player that the caller keeps.
 */
public class MyMediaPlayer {

	/**
	 * Whatever the player was doing is dropped, then path is played from the start. Blocks while
	 * the file is prepared; a file that cannot be played leaves the player idle.
	 */
	public static void playRecord(MediaPlayer mediaPlayer, String path) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.reset();
		}
	}

	/**
	 * Stops a playing player; the next playRecord resets it.
	 */
	public static void stop(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}
}
