/*
 * Shows the preference screen defined in the settings XML; its values land in the default shared
 * preferences, where ExtensionSettings.load reads them back.
 */
package com.ixlefen.androidl.keyboard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The keyboard's settings: long-press delay, slide keys, and links to How to, Help and Keyboard
 * extension.
 */
public class KeyboardSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
