/*
 * Copies three keyboard options from shared preferences into public fields that other classes read
 * directly, so load must run again before later changes are seen.
 */
package com.ixlefen.androidl.keyboard;

import android.content.SharedPreferences;

/**
 * Keyboard options read from the default shared preferences: the number row ("useExtension"), the
 * slide-key flags and the long-press delay in ms that KeyboardSettings stores.
 */
public class ExtensionSettings {
	public boolean useExtension;
	public int slideKeyFlags;
	public int longPressDelay;

	void load(SharedPreferences prefs) {
		useExtension = prefs.getBoolean("useExtension", false);
		// Both values are stored as strings and parsed here; a non-numeric string throws
		// NumberFormatException.
		slideKeyFlags = Integer.parseInt(prefs.getString("pref_slide_keys", "0"));
		// Parsed as a float, then truncated: "300.0" gives 300 and "12.5" gives 12.
		longPressDelay = (int) Float.parseFloat(prefs.getString("pref_long_press_delay", "400"));
	}
}
