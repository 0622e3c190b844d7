/*
 * Stand-in for Cordova's audio plugin: it holds the game's players by id and can pause all of
 * them. The current plugin is s_Instance.
 */
package org.apache.cordova;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class AudioHandler {
	public static AudioHandler s_Instance = null;

	public final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

	public AudioHandler() {
		s_Instance = this;
	}

	public void pauseAllPlayingAudio() {
		for (MediaPlayer player : players.values()) {
			if (player.isPlaying()) {
				player.pause();
			}
		}
	}
}
