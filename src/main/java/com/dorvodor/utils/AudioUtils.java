package com.dorvodor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.speech.RecognizerIntent;

import java.util.HashMap;

public class AudioUtils {
	private static MediaPlayer[] mPlayers; 
    private static HashMap<Integer, Integer> mPlayersLookup = new HashMap<Integer, Integer>();
    
	/**
	 * Array slot k matches the position in resourceIds. A duplicate id maps to its last slot. Each
	 * call releases the players of the call before and replaces both the array and the map.
	 */
	public static void loadSounds(Context context, int[] resourceIds) {
		if (mPlayers != null) {
			for (MediaPlayer player : mPlayers) {
				if (player != null) {
					player.release();
				}
			}
		}
		mPlayersLookup.clear();
		mPlayers = new MediaPlayer[resourceIds.length];
		int k = 0;
	    for (int id : resourceIds) {
	    	mPlayers[k] = MediaUtils.createMediaPlayer(context, id);
	    	mPlayersLookup.put(id, k);
	    	k++;
	    }       
	}

	public static void playNotification(int resourceId) {
		try {
			if (mPlayersLookup != null) {
				// An unknown id gives null, and unboxing throws; the catch swallows it, so nothing
				// plays.
				int index = mPlayersLookup.get(resourceId);
				if (index>=0) {
					if (mPlayers != null && index < mPlayers.length && mPlayers[index] != null) {
						mPlayers[index].start();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	// invoke voice recognition
	public static void voiceRecognition(Activity activity, String prompt, int reqCode) {
		// The recognizer result comes back through onActivityResult with reqCode.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		// Display an hint to the user about what he should say.
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);

		// Given an hint to the recognizer about what the user is going to say
		//There are two form of language model available
		//1.LANGUAGE_MODEL_WEB_SEARCH : For short phrases
		//2.LANGUAGE_MODEL_FREE_FORM  : If not sure about the words or phrases and its domain.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		//Start the Voice recognizer activity for the result.
		activity.startActivityForResult(intent, reqCode);
	}
	
}
