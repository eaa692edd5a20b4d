/*
 * Keeps key-value settings in one private SharedPreferences file, committing each write at once
 * and reading with fixed defaults ("", 0, false). The prefs and editor fields are static, so every
 * Preferences object shares whichever file the latest constructor opened, and one must be
 * constructed before any method runs.
 */
package com.obmetra.crazymusic.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	
	private int mode;
	private final String prefsName;
	
	public static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	
	public Preferences(Context context) {
		prefsName = "CRAZY";
		mode = Context.MODE_PRIVATE;
		
		prefs = context.getSharedPreferences(prefsName, mode);
		editor = prefs.edit();
	}
	
	public void putInt(String keyName, int value) {
		editor.putInt(keyName, value);
		// commit() writes to disk synchronously on the calling thread before returning.
		editor.commit();
	}
	
	public void putString(String keyName, String value) {
		editor.putString(keyName, value);
		editor.commit();
	}
	
	public void putBoolean(String keyName, boolean value) {
		editor.putBoolean(keyName, value);
		editor.commit();
	}
	
	public boolean contains(String keyName) {
		return prefs.contains(keyName);
	}
	
	public String getString(String keyName) {
		return prefs.getString(keyName, "");
	}
	
	public int getInt(String keyName) {
		return prefs.getInt(keyName, 0);
	}
	
	public boolean getBoolean(String keyName) {
		return prefs.getBoolean(keyName, false);
	}
}
