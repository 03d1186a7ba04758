package com.dorvodor.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaUtils {
	/**
	 * A prepared player for the raw sound rawId, or null if it can't be played.
	 */
	public static MediaPlayer createMediaPlayer(Context context, int rawId) {
		return MediaPlayer.create(context, rawId);
	}
}
